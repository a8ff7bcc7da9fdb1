// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A player: inventory, menus, abilities, experience, and what it was told; the server does not move players. */
public abstract class Player extends LivingEntity {
	private final Inventory inventory = new Inventory(this);
	/** The menu open while no other is (the game's InventoryMenu, without the crafting grid). */
	public final AbstractContainerMenu inventoryMenu;
	public AbstractContainerMenu containerMenu;
	private final Abilities abilities = new Abilities();
	private final ItemCooldowns cooldowns = new ItemCooldowns();
	private final String name;
	private final List<Component> messages = new ArrayList<>();
	public int experienceLevel;
	public int totalExperience;
	public float experienceProgress;

	/** An offline player: the UUID comes from the name. */
	protected Player(Level level, String name) {
		super(EntityType.PLAYER, level);
		this.name = name;
		setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		inventoryMenu = new AbstractContainerMenu(null, 0) {
			@Override
			public ItemStack quickMoveStack(Player player, int index) {
				return ItemStack.EMPTY;
			}

			@Override
			public boolean stillValid(Player player) {
				return true;
			}
		};
		containerMenu = inventoryMenu;
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Only these two are added; the game's player also gets attack speed, luck and reach
		// attributes.
		return LivingEntity.createLivingAttributes()
				.add(Attributes.ATTACK_DAMAGE, 1.0)
				.add(Attributes.MOVEMENT_SPEED, 0.1);
	}

	public abstract boolean isSpectator();

	public abstract boolean isCreative();

	public Inventory getInventory() {
		return inventory;
	}

	public Abilities getAbilities() {
		return abilities;
	}

	@Override
	public boolean hasInfiniteMaterials() {
		return abilities.instabuild;
	}

	public ItemCooldowns getCooldowns() {
		return cooldowns;
	}

	@Override
	public Component getName() {
		return Component.literal(name);
	}

	public String getScoreboardName() {
		return name;
	}

	@Override
	public SoundSource getSoundSource() {
		return SoundSource.PLAYERS;
	}

	// ---- messages ----

	public void displayClientMessage(Component message, boolean actionBar) {
		// Only recorded for messages(): nothing is sent, and actionBar is ignored.
		messages.add(message);
	}

	/** 26.x: the action bar. */
	public void sendOverlayMessage(Component message) {
		messages.add(message);
	}

	public void sendSystemMessage(Component message) {
		messages.add(message);
	}

	/** Everything this player was told (chat and action bar), oldest first. */
	public List<Component> messages() {
		return messages;
	}

	// ---- menus ----

	public OptionalInt openMenu(@Nullable MenuProvider menu) {
		return OptionalInt.empty();
	}

	/** NeoForge: opens a menu whose client side is built from the extra data. */
	public OptionalInt openMenu(@Nullable MenuProvider menu, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
		return OptionalInt.empty();
	}

	public void closeContainer() {
		containerMenu = inventoryMenu;
	}

	// ---- hands ----

	@Override
	public ItemStack getItemInHand(InteractionHand hand) {
		return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
	}

	@Override
	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		if (hand == InteractionHand.MAIN_HAND) {
			inventory.items.set(inventory.selected, stack);
		} else {
			inventory.offhand.set(0, stack);
		}
	}

	/** Throws a stack ahead (or around, on death); it can be picked up again after 2 seconds. */
	@Nullable
	public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
		if (stack.isEmpty() || level().isClientSide()) {
			return null;
		}
		// includeThrowerName is ignored, so no thrower is set as the game does, and a forward
		// throw lacks the game's small random spread.
		ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
		item.setPickUpDelay(40);
		if (dropAround) {
			double speed = random.nextFloat() * 0.5;
			double angle = random.nextFloat() * Math.PI * 2;
			item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
		} else {
			double yaw = getYRot() * Math.PI / 180.0;
			double pitch = getXRot() * Math.PI / 180.0;
			item.setDeltaMovement(-Math.sin(yaw) * Math.cos(pitch) * 0.3, -Math.sin(pitch) * 0.3 + 0.1, Math.cos(yaw) * Math.cos(pitch) * 0.3);
		}
		level().addFreshEntity(item);
		return item;
	}

	// ---- fighting ----

	/** A melee attack by this player: the target may handle it itself (skipAttackInteraction), else it is hurt. */
	public void attack(Entity target) {
		if (!target.isAttackable() || target.skipAttackInteraction(this)) {
			return;
		}
		// Bare attack-damage hit: none of the game's cooldown scaling, critical hits, sweeps,
		// knockback or enchantment bonus.
		if (target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE))) {
			setLastHurtMob(target);
		}
	}

	/** Without teams, any player may harm any other. */
	public boolean canHarmPlayer(Player other) {
		return true;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			return false;
		}
		if (source.getEntity() instanceof LivingEntity && !(source.getEntity() instanceof Player)) {
			Difficulty difficulty = level().getDifficulty();
			if (difficulty == Difficulty.PEACEFUL) {
				amount = 0.0F;
			} else if (difficulty == Difficulty.EASY) {
				amount = Math.min(amount / 2.0F + 1.0F, amount);
			} else if (difficulty == Difficulty.HARD) {
				amount = amount * 3.0F / 2.0F;
			}
		}
		return amount != 0.0F && super.hurtServer(level, source, amount);
	}

	@Override
	public boolean canBeSeenAsEnemy() {
		return !abilities.invulnerable && super.canBeSeenAsEnemy();
	}

	@Override
	protected void dropEquipment(ServerLevel level) {
		super.dropEquipment(level);
		if (!level.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
			for (int i = 0; i < inventory.getContainerSize(); i++) {
				if (EnchantmentHelper.has(inventory.getItem(i), EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) {
					inventory.removeItemNoUpdate(i);
				}
			}
			inventory.dropAll();
		}
	}

	/** A dead player stays until the host respawns it. */
	@Override
	protected void tickDeath() {
		deathTime++;
	}

	// ---- experience ----

	public void giveExperiencePoints(int points) {
		experienceProgress += (float) points / getXpNeededForNextLevel();
		totalExperience = Math.max(0, totalExperience + points);
		// Only levels up: negative points leave experienceProgress below zero, where the game
		// removes levels; the game also adds the points to the score.
		while (experienceProgress >= 1.0F) {
			experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
			experienceLevel++;
			experienceProgress /= getXpNeededForNextLevel();
		}
	}

	public int getXpNeededForNextLevel() {
		return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9
				: experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
	}

	// ---- ticking ----

	@Override
	public void tick() {
		noPhysics = isSpectator();
		super.tick();
		cooldowns.tick();
	}

	/** Picks up what it touches (items, experience). */
	@Override
	public void aiStep() {
		super.aiStep();
		if (getHealth() > 0.0F && !isSpectator()) {
			// The box is not widened over a ridden vehicle, as in the game.
			for (Entity entity : level().getEntitiesOfClass(Entity.class, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> e != this)) {
				if (!entity.isRemoved()) {
					entity.playerTouch(this);
				}
			}
		}
	}

	@Override
	public boolean isControlledByLocalInstance() {
		return false;
	}

	// ---- saving ----

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// Unlike the game, inventory contents, abilities and score are not saved; only the
		// selected slot and experience are.
		output.putInt("SelectedItemSlot", inventory.selected);
		output.putFloat("XpP", experienceProgress);
		output.putInt("XpLevel", experienceLevel);
		output.putInt("XpTotal", totalExperience);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		inventory.selected = input.getIntOr("SelectedItemSlot", 0);
		experienceProgress = input.getFloatOr("XpP", 0.0F);
		experienceLevel = input.getIntOr("XpLevel", 0);
		totalExperience = input.getIntOr("XpTotal", 0);
	}
}
