package io.github.garnonor.lootlings.v26_3.entity;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.common.LootlingMotion;
import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v26_3.LootlingsConfig;
import io.github.garnonor.lootlings.v26_3.event.Awards;
import io.github.garnonor.lootlings.v26_3.event.Events;
import io.github.garnonor.lootlings.v26_3.item.KeyBinding;
import io.github.garnonor.lootlings.v26_3.item.LootlingChestItem;
import io.github.garnonor.lootlings.v26_3.item.LootlingKeyItem;
import io.github.garnonor.lootlings.v26_3.item.UpgradeItem;
import io.github.garnonor.lootlings.v26_3.menu.LootlingMenu;
import io.github.garnonor.lootlings.v26_3.registry.ModItems;
import io.github.garnonor.lootlings.v26_3.registry.ModParticles;
import io.github.garnonor.lootlings.v26_3.registry.ModSounds;
import io.github.garnonor.lootlings.v26_3.registry.ModTags;
import io.github.garnonor.lootlings.v26_3.world.LootlingIndex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.StringUtil;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A small living chest that collects items and can be upgraded. The inventory grows with its tier.
 */
public class Lootling extends TamableAnimal {

	/**
	 * Skin, tier and mode are synced as enum ordinals, so reordering those enums changes what
	 * clients see. Saves use the string ids instead and are not affected.
	 */
	private static final EntityDataAccessor<Integer> DATA_SKIN = SynchedEntityData.defineId(
			Lootling.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DATA_TIER = SynchedEntityData.defineId(
			Lootling.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.defineId(
			Lootling.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DATA_FLAGS = SynchedEntityData.defineId(
			Lootling.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DATA_VIEWERS = SynchedEntityData.defineId(
			Lootling.class, EntityDataSerializers.INT);
	/** Dye color id of the lock, or -1 while none is set. */
	private static final EntityDataAccessor<Integer> DATA_LOCK = SynchedEntityData.defineId(
			Lootling.class, EntityDataSerializers.INT);

	/** Whether the lootling picks up nearby items on its own. */
	public static final int FLAG_COLLECT = 1;
	/** Fights mobs that hit its owner, and the owner's own targets. */
	public static final int FLAG_GUARD = 2;
	/** Pulls items in from further away and sends nearby experience orbs to its owner. Granted by a magnet charm. */
	public static final int FLAG_MAGNET = 4;
	/** Granted by an ender link. */
	public static final int FLAG_ENDER = 8;
	/** Feral: attacks players until it is fed a treat while hiding. */
	public static final int FLAG_WILD = 16;
	/** Curled up and out of reach while it regains health. */
	public static final int FLAG_HIDING = 32;
	/** Holds its owner's things in a keepsake. */
	public static final int FLAG_KEEPSAKE = 64;
	/** Some item within reach did not fit. */
	public static final int FLAG_FULL = 128;

	/** Cosmetic visibility toggles. */
	public static final int FLAG_HIDE_BANDS = 256;
	public static final int FLAG_HIDE_MAGNET = 512;
	public static final int FLAG_HIDE_ENDER = 1024;
	public static final int FLAG_HIDE_LOCK = 2048;
	/** Shows its custom name. */
	public static final int FLAG_SHOW_NAME = 4096;
	/** Wound down and resting on the ground like a chest, with its AI switched off. */
	public static final int FLAG_DORMANT = 8192;

	/**
	 * Entity event ids handled in handleEntityEvent. Any other id goes to the superclass.
	 */
	public static final byte EVENT_CHOMP = 101;
	public static final byte EVENT_HAPPY = 102;
	public static final byte EVENT_WAKE = 103;
	public static final byte EVENT_SURPRISE = 104;
	public static final byte EVENT_UPGRADE = 105;
	public static final byte EVENT_KEEPSAKE = 106;
	public static final byte EVENT_REFUSE = 107;
	public static final byte EVENT_DOZE = 108;

	/** A wild one whose health drops to this fraction hides. */
	private static final float HIDE_BELOW = 0.30F;
	/** It comes back out once its health is back at this fraction. */
	private static final float UNHIDE_AT = 0.60F;

	/**
	 * Replaced, not resized, on every tier change and every load. A container obtained from
	 * getInventory earlier then no longer belongs to this lootling.
	 */
	private SimpleContainer inventory = new SimpleContainer(LootlingTier.WOODEN.slots());
	/** The keepsake, kept apart so collecting and auto-sorting never touch it. With its slots, so it comes back as it went. */
	private final List<ItemStackWithSlot> keepsake = new ArrayList<>();
	/** Anchor for wandering, set when switched to wander mode. */
	@Nullable
	private BlockPos home;
	/** Ticks with no player close by; a wild one eventually turns into a chest. */
	private int lonelyTicks;
	/**
	 * Total items ever picked up. The hoarder award checks it at 1000.
	 */
	private int collected;
	/** Lets health drop below one for damage that bypasses invulnerability. */
	private boolean lethalAllowed;
	/** Slot 0 holds the magnet charm, slot 1 the ender link. */
	private final SimpleContainer upgrades = new SimpleContainer(2) {
		@Override
		public void setChanged() {
			super.setChanged();
			syncUpgradeFlags();
		}
	};
	/** Serial of the last key handed out: issuing a fresh one strands every older key. */
	private int keySerial;
	/** Client-side animation state. */
	public final LootlingMotion motion = new LootlingMotion();
	private final LootlingMotion.Inputs motionInputs = new LootlingMotion.Inputs();

	/**
	 * Starts untamed without the side effects of taming.
	 */
	public Lootling(EntityType<? extends Lootling> type, Level level) {
		super(type, level);
		setTame(false, false);
	}

	/**
	 * Wooden-tier values. applyTierAttributes replaces them once a tier is set or loaded.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Animal.createAnimalAttributes()
				.add(Attributes.MAX_HEALTH, LootlingTier.WOODEN.health())
				.add(Attributes.MOVEMENT_SPEED, 0.30D)
				.add(Attributes.ATTACK_DAMAGE, LootlingTier.WOODEN.damage())
				// Armour comes from the tier.
				.add(Attributes.ARMOR, 0.0D)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.0D)
				.add(Attributes.FOLLOW_RANGE, 24.0D);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_SKIN, 0);
		builder.define(DATA_TIER, 0);
		builder.define(DATA_MODE, LootlingMode.FOLLOW.ordinal());
		// New lootlings collect and guard by default.
		builder.define(DATA_FLAGS, FLAG_COLLECT | FLAG_GUARD);
		builder.define(DATA_VIEWERS, 0);
		builder.define(DATA_LOCK, -1);
	}

	/**
	 * Gates a goal behind a condition, so goals can be registered once and still depend on state.
	 */
	private static final class When extends Goal {
		private final Goal goal;
		private final BooleanSupplier condition;

		When(Goal goal, BooleanSupplier condition) {
			this.goal = goal;
			this.condition = condition;
			// Takes over the wrapped goal's control flags, so the selector arbitrates the same
			// controls.
			setFlags(goal.getFlags().isEmpty()
					? EnumSet.noneOf(Flag.class)
					: EnumSet.copyOf(goal.getFlags()));
		}

		@Override
		public boolean canUse() {
			// The condition is checked first, so the wrapped goal is not asked while the state
			// rules it out.
			return condition.getAsBoolean() && goal.canUse();
		}

		@Override
		public boolean canContinueToUse() {
			// Re-checked every tick, so a running goal stops as soon as the state turns, for
			// example when it starts hiding.
			return condition.getAsBoolean() && goal.canContinueToUse();
		}

		@Override
		public boolean isInterruptable() {
			return goal.isInterruptable();
		}

		@Override
		public void start() {
			goal.start();
		}

		@Override
		public void stop() {
			goal.stop();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return goal.requiresUpdateEveryTick();
		}

		@Override
		public void tick() {
			goal.tick();
		}
	}

	/** Holds still while hiding: no moving, looking or jumping. */
	private final class HideGoal extends Goal {
		HideGoal() {
			// At priority 1 it holds movement, looking and jumping, so no lower goal can use them
			// while it hides.
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
		}

		@Override
		public boolean canUse() {
			return isHiding();
		}

		@Override
		public void start() {
			getNavigation().stop();
			setTarget(null);
		}
	}

	/** A random stroll that keeps tame ones near their home. */
	private final class HomeStrollGoal extends RandomStrollGoal {
		HomeStrollGoal() {
			super(Lootling.this, 0.8D, 80);
		}

		@Nullable
		@Override
		protected Vec3 getPosition() {
			Vec3 roam = LandRandomPos.getPos(Lootling.this, 8, 4);
			// Tame ones head back towards home when the stroll would take them more than ten blocks away.
			if (home != null && isTame() && (roam == null
					|| roam.distanceToSqr(Vec3.atBottomCenterOf(home)) > 100.0D)) {
				roam = LandRandomPos.getPosTowards(Lootling.this, 8, 4, Vec3.atBottomCenterOf(home));
			}
			return roam;
		}
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(1, new HideGoal());
		goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
		goalSelector.addGoal(3, new When(new LeapAtTargetGoal(this, 0.30F), () -> !isHiding()));
		goalSelector.addGoal(4, new When(new MeleeAttackGoal(this, 1.25D, true), () -> !isHiding()));
		goalSelector.addGoal(5, new When(new FollowOwnerGoal(this, 1.15D, 6.0F, 2.5F),
				() -> isTame() && getMode() == LootlingMode.FOLLOW));
		// Wild ones and tame ones in wander mode stroll around.
		goalSelector.addGoal(6, new When(new HomeStrollGoal(),
				() -> isWild() || (isTame() && getMode() == LootlingMode.WANDER)));
		goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
		goalSelector.addGoal(9, new RandomLookAroundGoal(this));

		// Picks up on attackers both of its owner and of its own.
		targetSelector.addGoal(1, new When(new OwnerHurtByTargetGoal(this), this::guards));
		targetSelector.addGoal(2, new When(new OwnerHurtTargetGoal(this), this::guards));
		targetSelector.addGoal(3, new When(new HurtByTargetGoal(this),
				() -> !isHiding() && (isWild() || guards())));
		// Wild ones go after players unless the difficulty is peaceful.
		targetSelector.addGoal(4, new When(
				new NearestAttackableTargetGoal<>(this, Player.class, true),
				() -> isWild() && !isHiding()
						&& level().getDifficulty() != Difficulty.PEACEFUL));
	}

	public boolean isOwnedBy(LivingEntity entity) {
		EntityReference<LivingEntity> owner = getOwnerReference();
		return owner != null && owner.getUUID().equals(entity.getUUID());
	}

	private boolean guards() {
		// Tame ones in stay mode never guard, even with guarding switched on.
		return isTame() && !isHiding() && hasFlag(FLAG_GUARD) && getMode() != LootlingMode.STAY;
	}

	public LootlingSkin getSkin() {
		return LootlingSkin.byId(entityData.get(DATA_SKIN));
	}

	public void setSkin(LootlingSkin skin) {
		entityData.set(DATA_SKIN, skin.ordinal());
	}

	public LootlingTier getTier() {
		return LootlingTier.byId(entityData.get(DATA_TIER));
	}

	public LootlingMode getMode() {
		return LootlingMode.byId(entityData.get(DATA_MODE));
	}

	public boolean hasFlag(int flag) {
		return (entityData.get(DATA_FLAGS) & flag) != 0;
	}

	public void setFlag(int flag, boolean on) {
		int flags = entityData.get(DATA_FLAGS);
		entityData.set(DATA_FLAGS, on ? (flags | flag) : (flags & ~flag));
	}

	public boolean isWild() {
		return hasFlag(FLAG_WILD);
	}

	public boolean isHiding() {
		return hasFlag(FLAG_HIDING);
	}

	public boolean hasKeepsake() {
		return hasFlag(FLAG_KEEPSAKE);
	}

	public boolean isViewed() {
		return entityData.get(DATA_VIEWERS) > 0;
	}

	public SimpleContainer getInventory() {
		return inventory;
	}

	public int getCollected() {
		return collected;
	}

	public List<ItemStackWithSlot> getKeepsake() {
		return keepsake;
	}

	/** The lock colour, or null while none is set. */
	@Nullable
	public DyeColor getLockColor() {
		int id = entityData.get(DATA_LOCK);
		return id < 0 ? null : DyeColor.byId(id);
	}

	public void setLockColor(@Nullable DyeColor color) {
		entityData.set(DATA_LOCK, color == null ? -1 : color.getId());
	}

	/** Re-dyes the lock — the dye is spent by the caller. */
	public void paintLock(DyeColor color) {
		if (color == getLockColor()) {
			return;
		}
		setLockColor(color);
		playSound(SoundEvents.DYE_USE, 1.0F, 1.0F);
		level().broadcastEntityEvent(this, EVENT_HAPPY);
		LootlingIndex.update(this);
	}

	public SimpleContainer getUpgrades() {
		return upgrades;
	}

	/** The capabilities granted by upgrades track the slot contents. */
	private void syncUpgradeFlags() {
		// Upgrade flags are synced data owned by the server. Client-side changes are ignored.
		if (level() == null || level().isClientSide()) {
			return;
		}
		setFlag(FLAG_MAGNET, !upgrades.getItem(0).isEmpty());
		setFlag(FLAG_ENDER, !upgrades.getItem(1).isEmpty());
		LootlingIndex.update(this);
	}

	public boolean isDormant() {
		return hasFlag(FLAG_DORMANT);
	}

	/** Owners manage tame ones; anyone may manage an unclaimed dormant one. */
	public boolean canBeManagedBy(Player player) {
		return isTame() ? isOwnedBy(player) : isDormant();
	}

	/**
	 * Goes dormant on the ground below it, keeping its inventory and keepsake.
	 */
	public void fallAsleep() {
		// Only runs on the server, and does nothing if already dormant, so the sound and event
		// fire once.
		if (isDormant() || !(level() instanceof ServerLevel level)) {
			return;
		}
		// Drop to the first bit of ground under its feet, so it never rests in mid-air.
		BlockPos at = blockPosition();
		// Sinks at most 16 blocks, and only through blocks without collision and without fluid. It
		// stops at the world's minimum height.
		for (int i = 0; i < 16 && at.getY() > level.getMinY()
				&& level.getBlockState(at.below()).getCollisionShape(level, at.below()).isEmpty()
				&& level.getFluidState(at.below()).isEmpty(); i++) {
			at = at.below();
		}
		// Square itself off to the world, so the rest sits the way a chest would.
		placeAsleep(at, Math.round(getYRot() / 90.0F) * 90.0F);
		playSound(SoundEvents.CHEST_CLOSE, 0.8F, 0.9F);
		level.broadcastEntityEvent(this, EVENT_DOZE);
		LootlingIndex.update(this);
	}

	/** Marks it dormant, stops its AI and sets it down at the given block with the given facing. */
	public void placeAsleep(BlockPos pos, float yaw) {
		setFlag(FLAG_DORMANT, true);
		// Dormancy also ends hiding, so a dormant one never counts as hiding.
		stopHiding();
		setNoAi(true);
		getNavigation().stop();
		setTarget(null);
		setDeltaMovement(Vec3.ZERO);
		snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yaw, 0.0F);
		setYHeadRot(yaw);
		setYBodyRot(yaw);
	}

	/** Leaves the dormant state. */
	public void wakeUp() {
		if (!isDormant()) {
			return;
		}
		setFlag(FLAG_DORMANT, false);
		setNoAi(false);
		playSound(ModSounds.WAKE.get(), 1.0F, 1.0F);
		level().broadcastEntityEvent(this, EVENT_WAKE);
		LootlingIndex.update(this);
	}

	private void faint() {
		fallAsleep();
		if (getOwner() instanceof ServerPlayer owner) {
			owner.sendSystemMessage(Component.translatable(
					"lootlings.message.fainted", getDisplayName()));
		}
	}

	/**
	 * Spills its contents and keepsake, drops itself as a chest item and leaves the world.
	 */
	private void breakOpen() {
		// Menus close first, so no viewer keeps a handle on the container that is about to be
		// emptied.
		closeMenus();
		if (level() instanceof ServerLevel level) {
			Containers.dropContents(level, this, inventory);
			for (ItemStackWithSlot entry : keepsake) {
				spawnAtLocation(level, entry.stack());
			}
			keepsake.clear();
			setFlag(FLAG_KEEPSAKE, false);
			setGlowingTag(false);
			LootlingIndex.update(this);
		}
		// Emptied before the chest item is built from this lootling, so the packed item carries no
		// inventory contents.
		inventory.clearContent();
		ItemStack chest = LootlingChestItem.of(this);
		ItemEntity item = new ItemEntity(level(), getX(), getY() + 0.3D, getZ(), chest);
		item.setDefaultPickUpDelay();
		level().addFreshEntity(item);
		playSound(SoundEvents.WOOD_BREAK, 1.0F, 0.9F);
		// Must be set before discard, because remove() reads it to decide whether the index entry
		// is deleted.
		keepIndexOnRemoval = true;
		LootlingIndex.pack(this);
		discard();
	}

	public boolean showsBands() {
		return getTier() != LootlingTier.WOODEN && !hasFlag(FLAG_HIDE_BANDS);
	}

	public boolean showsMagnet() {
		return hasFlag(FLAG_MAGNET) && !hasFlag(FLAG_HIDE_MAGNET) && !isDormant();
	}

	public boolean showsEnder() {
		return hasFlag(FLAG_ENDER) && !hasFlag(FLAG_HIDE_ENDER) && !isDormant();
	}

	@Nullable
	public DyeColor shownLock() {
		return hasFlag(FLAG_HIDE_LOCK) || isDormant() ? null : getLockColor();
	}

	public boolean showsName() {
		return hasFlag(FLAG_SHOW_NAME) && !isDormant();
	}

	/**
	 * 0 bands · 1 magnet · 2 ender · 3 lock · 4 name.
	 */
	public void toggleShown(int what) {
		// Index 0 to 4, per the order above. Any other value throws. Index 4 toggles showing the
		// name, while 0 to 3 toggle hiding.
		int flag = new int[] {FLAG_HIDE_BANDS, FLAG_HIDE_MAGNET, FLAG_HIDE_ENDER, FLAG_HIDE_LOCK, FLAG_SHOW_NAME}[what];
		setFlag(flag, !hasFlag(flag));
	}

	/** Current key serial: a claimed key matches it, and stops working the moment a newer one exists. */
	public int keySerial() {
		return keySerial;
	}

	/** Issues the current key: stamps the serial onto the given item and strands all older keys for it. */
	public void bindKey(ItemStack key) {
		// Bumped before stamping, so the new key carries the new serial and every key with a lower
		// serial no longer matches.
		keySerial++;
		DyeColor lock = getLockColor();
		KeyBinding.set(key, new KeyBinding(getUUID(), keySerial,
				hasCustomName() ? getCustomName().getString() : "",
				lock == null ? DyeColor.RED : lock, hasFlag(FLAG_ENDER)));
		LootlingIndex.update(this);
	}

	/**
	 * Picks a lock colour not yet taken among the owner's lootlings, if none is set.
	 */
	private void pickLockColor() {
		UUID owner = getOwnerReference() == null ? null : getOwnerReference().getUUID();
		if (getLockColor() == null && owner != null && level() instanceof ServerLevel level) {
			setLockColor(LootlingIndex.get(level.getServer()).freeColor(owner, getUUID()));
			LootlingIndex.update(this);
		}
	}

	public void setMode(LootlingMode mode) {
		entityData.set(DATA_MODE, mode.ordinal());
		// Stay sets both the order and the pose, and any other mode clears both.
		setOrderedToSit(mode == LootlingMode.STAY);
		setInSittingPose(mode == LootlingMode.STAY);
		// Wandering roams around the spot where the mode was set.
		if (mode == LootlingMode.WANDER) {
			home = blockPosition();
		}

		// Any mode but follow drops the current target.
		if (mode != LootlingMode.FOLLOW) {
			setTarget(null);
		}

		getNavigation().stop();
		jumping = false;
	}

	public void setWild(boolean wild) {
		setFlag(FLAG_WILD, wild);
	}

	/**
	 * Changes the tier, resizing the inventory and resetting attributes and health. Anything that
	 * no longer fits drops at the lootling's feet.
	 */
	public void setTier(LootlingTier tier) {
		entityData.set(DATA_TIER, tier.ordinal());
		resizeInventory(tier.slots());
		applyTierAttributes(true);
	}

	private void resizeInventory(int slots) {
		if (inventory.getContainerSize() == slots) {
			return;
		}
		SimpleContainer resized = new SimpleContainer(slots);
		List<ItemStack> overflow = new ArrayList<>();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (i < slots) {
				resized.setItem(i, stack);
			} else if (!stack.isEmpty()) {
				overflow.add(stack);
			}
		}

		// Swapped in before the overflow is re-inserted, because insert always targets the current
		// field. Overflow first tops up matching stacks and empty slots in the kept range, and
		// only the rest drops at its feet.
		inventory = resized;
		for (ItemStack stack : overflow) {
			ItemStack rest = insert(stack);
			if (!rest.isEmpty() && level() instanceof ServerLevel server) {
				spawnAtLocation(server, rest);
			}
		}
	}

	private void applyTierAttributes(boolean heal) {
		LootlingTier tier = getTier();
		getAttribute(Attributes.MAX_HEALTH).setBaseValue(tier.health());
		getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(tier.damage());
		getAttribute(Attributes.ARMOR).setBaseValue(tier.armor());
		getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(tier.knockbackResistance());
		if (heal) {
			// A tier change heals to the new maximum. Otherwise health is only cut down if it
			// exceeds the maximum.
			setHealth(getMaxHealth());
		} else if (getHealth() > getMaxHealth()) {
			setHealth(getMaxHealth());
		}
	}

	@Override
	public boolean fireImmune() {
		// Some tiers are fireproof.
		return getTier().fireproof() || super.fireImmune();
	}

	/**
	 * Places what fits and returns the remainder; items it cannot hold are returned whole.
	 * Never modifies the given stack.
	 */
	public ItemStack insert(ItemStack stack) {
		// An empty stack yields EMPTY, never a copy of the empty input.
		if (stack.isEmpty()) {
			return ItemStack.EMPTY;
		}

		// A held chest item is returned as a full copy and never inserted.
		if (!canHold(stack)) {
			return stack.copy();
		}

		ItemStack rest = stack.copy();
		// First top up existing stacks, then fill empty slots.
		for (int i = 0; i < inventory.getContainerSize() && !rest.isEmpty(); i++) {
			ItemStack slot = inventory.getItem(i);
			if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, rest)) {
				int max = Math.min(slot.getMaxStackSize(), inventory.getMaxStackSize());
				int move = Math.min(rest.getCount(), max - slot.getCount());
				if (move > 0) {
					slot.grow(move);
					rest.shrink(move);
				}
			}
		}

		for (int i = 0; i < inventory.getContainerSize() && !rest.isEmpty(); i++) {
			if (inventory.getItem(i).isEmpty()) {
				int move = Math.min(rest.getCount(), Math.min(rest.getMaxStackSize(),
						inventory.getMaxStackSize()));
				inventory.setItem(i, rest.split(move));
			}
		}

		inventory.setChanged();
		return rest;
	}

	public static boolean canHold(ItemStack stack) {
		// Packed lootlings cannot be stored inside another one.
		return !(stack.getItem() instanceof LootlingChestItem);
	}

	/**
	 * True as soon as one item of the stack could fit anywhere, not the whole stack.
	 */
	private boolean hasSpaceFor(ItemStack stack) {
		if (!canHold(stack)) {
			return false;
		}
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack slot = inventory.getItem(i);
			if (slot.isEmpty()) {
				return true;
			}
			if (ItemStack.isSameItemSameComponents(slot, stack)
					&& slot.getCount() < Math.min(slot.getMaxStackSize(), inventory.getMaxStackSize())) {
				return true;
			}
		}
		return false;
	}

	/** The tidy-up: stacks merged, then ordered by item id, biggest stacks first. Returns the stack count. */
	public int sortInventory() {
		List<ItemStack> stacks = new ArrayList<>();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.isEmpty()) {
				continue;
			}
			// Merge into compatible earlier stacks.
			for (ItemStack merged : stacks) {
				if (ItemStack.isSameItemSameComponents(merged, stack)
						&& merged.getCount() < merged.getMaxStackSize()) {
					int move = Math.min(stack.getCount(), merged.getMaxStackSize() - merged.getCount());
					merged.grow(move);
					stack.shrink(move);
					if (stack.isEmpty()) {
						break;
					}
				}
			}
			if (!stack.isEmpty()) {
				stacks.add(stack.copy());
			}
		}
		
		// Sorted by numeric registry id ascending, then by count descending. Example: 64 and 10
		// stone stay in that order ahead of any item with a higher id.
		stacks.sort(Comparator.comparingInt(
						(ItemStack s) -> BuiltInRegistries.ITEM.getId(s.getItem()))
				.thenComparing(s -> -s.getCount()));
		// The whole inventory is rewritten, and slots past the merged stacks are emptied.
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			inventory.setItem(i, i < stacks.size() ? stacks.get(i) : ItemStack.EMPTY);
		}

		inventory.setChanged();
		return stacks.size();
	}

	/** Moves stacks from the player's storage into the lootling; matching-only sends only items it already holds. */
	public int deposit(Player player, boolean matchingOnly) {
		Inventory inv = player.getInventory();
		int moved = 0;
		// Starts at 9, so the hotbar is never emptied into the lootling. Only main storage slots 9
		// to 35 are deposited.
		for (int i = 9; i < Inventory.INVENTORY_SIZE; i++) {
			ItemStack stack = inv.getItem(i);
			if (stack.isEmpty()) {
				continue;
			}
			if (matchingOnly && !containsItem(stack)) {
				continue;
			}
			int before = stack.getCount();
			ItemStack rest = insert(stack);
			inv.setItem(i, rest);
			moved += before - rest.getCount();
		}

		return moved;
	}

	/** Pours the whole inventory into the player's storage: merge-first, then everything else. */
	public int takeAll(Player player) {
		Inventory inv = player.getInventory();
		int moved = 0;
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.isEmpty()) {
				continue;
			}
			int before = stack.getCount();
			// Prefer topping up what the player already carries, before touching the hotbar.
			give(inv, stack, 0, Inventory.INVENTORY_SIZE, true);
			give(inv, stack, 9, Inventory.INVENTORY_SIZE, false);
			give(inv, stack, 0, 9, false);
			moved += before - stack.getCount();
			// The slot is written back even when partly emptied, so the container sees the new
			// count.
			inventory.setItem(i, stack.isEmpty() ? ItemStack.EMPTY : stack);
		}

		inv.setChanged();
		inventory.setChanged();
		return moved;
	}

	private static void give(Inventory inv, ItemStack stack, int from, int to, boolean ontoStacks) {
		// Example: ender pearls stack to 16, so no slot receives more than 16 of them here.
		int max = Math.min(stack.getMaxStackSize(), inv.getMaxStackSize());
		for (int j = from; j < to && !stack.isEmpty(); j++) {
			ItemStack slot = inv.getItem(j);
			if (ontoStacks && !slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)
					&& slot.getCount() < max) {
				int move = Math.min(stack.getCount(), max - slot.getCount());
				slot.grow(move);
				stack.shrink(move);
			} else if (!ontoStacks && slot.isEmpty()) {
				inv.setItem(j, stack.split(Math.min(stack.getCount(), max)));
			}
		}
	}

	/** Plays the happy sound and animation. */
	public void cheer() {
		playSound(ModSounds.HAPPY.get(), 0.7F, 1.0F);
		level().broadcastEntityEvent(this, EVENT_HAPPY);
	}

	/** Plays the chomp sound and animation. */
	public void gulp() {
		playSound(ModSounds.CHOMP.get(), 0.7F, 1.15F);
		level().broadcastEntityEvent(this, EVENT_CHOMP);
	}

	private boolean containsItem(ItemStack stack) {
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			if (ItemStack.isSameItemSameComponents(inventory.getItem(i), stack)) {
				return true;
			}
		}

		return false;
	}

	public void addViewer() {
		int viewers = entityData.get(DATA_VIEWERS);
		entityData.set(DATA_VIEWERS, viewers + 1);
		// The open sound plays only for the first viewer, and the close sound only when the last
		// one leaves.
		if (viewers == 0) {
			playSound(ModSounds.OPEN.get(), 0.6F, 1.0F + (random.nextFloat() - 0.5F) * 0.1F);
		}
	}

	public void removeViewer() {
		// Never goes below zero, so an extra close is harmless.
		int viewers = Math.max(0, entityData.get(DATA_VIEWERS) - 1);
		entityData.set(DATA_VIEWERS, viewers);
		if (viewers == 0) {
			playSound(ModSounds.CLOSE.get(), 0.6F, 1.0F + (random.nextFloat() - 0.5F) * 0.1F);
			// Full means no empty slot and no stick stack with room. Checked only when the last
			// viewer leaves.
			setFlag(FLAG_FULL, !hasSpaceFor(new ItemStack(Items.STICK)) && !hasAnySpace());
		}
	}

	private boolean hasAnySpace() {
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			if (inventory.getItem(i).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public boolean stillValidFor(Player player) {
		// 64 is eight blocks squared.
		return isAlive() && !isHiding() && player.distanceToSqr(this) <= 64.0D;
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);

		// A wild one only responds to a treat while it is hiding. Everything else passes.
		if (isWild()) {
			if (isHiding() && stack.is(ModTags.TREATS)) {
				if (!level().isClientSide()) {
					usePlayerItem(player, hand, stack);
					tameWild(player);
				}
				return InteractionResult.SUCCESS;
			}
			return InteractionResult.PASS;
		}

		if (!isTame()) {
			if (stack.getItem() instanceof LootlingKeyItem) {
				if (!level().isClientSide()) {
					claim(player, stack);
				}
				return InteractionResult.SUCCESS;
			}

			// An unclaimed dormant lootling can be dressed and opened by anyone.
			if (isDormant()) {
				return dressOrOpen(player, hand, stack);
			}

			if (stack.isEmpty() && !level().isClientSide()) {
				player.sendOverlayMessage(
						Component.translatable("lootlings.message.unclaimed", getDisplayName()));
			}
			return InteractionResult.PASS;
		}

		boolean owner = isOwnedBy(player);

		if (stack.is(ModTags.TREATS)) {
			if (!level().isClientSide()) {
				feed(player, hand, stack);
			}
			return InteractionResult.SUCCESS;
		}

		// Strangers may at most open the inventory with an empty hand, if the config allows it.
		if (!owner) {
			if (!LootlingsConfig.get(LootlingsConfig.OWNER_ONLY) && !isHiding() && stack.isEmpty()
					&& player instanceof ServerPlayer serverPlayer) {
				openInventory(serverPlayer);
				return InteractionResult.SUCCESS;
			}
			if (!level().isClientSide()) {
				refuse(player);
			}
			// A refused stranger's click is still consumed.
			return InteractionResult.SUCCESS;
		}

		// The owner wakes a dormant one with a key.
		if (isDormant() && stack.getItem() instanceof LootlingKeyItem && !player.isSecondaryUseActive()) {
			if (!level().isClientSide()) {
				wakeUp();
			}
			return InteractionResult.SUCCESS;
		}

		// A pending keepsake is returned before any other use, whatever the owner holds.
		if (hasKeepsake() && player instanceof ServerPlayer serverPlayer) {
			restoreKeepsake(serverPlayer);
			return InteractionResult.SUCCESS;
		}

		// Sneak-using a key binds it to this lootling.
		if (stack.getItem() instanceof LootlingKeyItem && player.isSecondaryUseActive()) {
			if (!level().isClientSide()) {
				takeKey(player, stack);
			}
			return InteractionResult.SUCCESS;
		}

		return dressOrOpen(player, hand, stack);
	}

	/** Dye, upgrades, planks, mode toggle, name tags and leads; otherwise opens the inventory. */
	private InteractionResult dressOrOpen(Player player, InteractionHand hand, ItemStack stack) {
		// A dye recolours the lock.
		DyeColor dye = stack.get(DataComponents.DYE);
		if (dye != null) {
			// The same colour passes, so no dye is spent.
			if (dye == getLockColor()) {
				return InteractionResult.PASS;
			}
			if (!level().isClientSide()) {
				paintLock(dye);
				stack.consume(1, player);
			}
			return InteractionResult.SUCCESS;
		}

		// Upgrade items are applied on use.
		if (stack.getItem() instanceof UpgradeItem upgrade) {
			if (!level().isClientSide()) {
				applyUpgrade(player, stack, upgrade);
			}
			return InteractionResult.SUCCESS;
		}

		// Planks change the skin.
		LootlingSkin skin = LootlingSkin.byPlanks(
				BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
		if (skin != null) {
			if (skin == getSkin()) {
				return InteractionResult.PASS;
			}
			if (!level().isClientSide()) {
				setSkin(skin);
				stack.consume(1, player);
				playSound(SoundEvents.WOOD_PLACE, 1.0F, 1.2F);
				level().broadcastEntityEvent(this, EVENT_UPGRADE);
				if (player instanceof ServerPlayer serverPlayer) {
					Awards.award(serverPlayer, "new_coat");
				}
			}
			return InteractionResult.SUCCESS;
		}

		// Sneak right-clicks switch between follow and stay.
		if (stack.isEmpty() && player.isSecondaryUseActive() && !isDormant()) {
			if (!level().isClientSide()) {
				LootlingMode next = getMode() == LootlingMode.STAY ? LootlingMode.FOLLOW : LootlingMode.STAY;
				setMode(next);
				player.sendOverlayMessage(Component.translatable(
						"lootlings.message.mode." + next.id(), getDisplayName()));
			}
			return InteractionResult.SUCCESS;
		}

		// Name tags and leads keep their vanilla jobs.
		if (!stack.isEmpty() && (stack.is(Items.NAME_TAG) || stack.is(Items.LEAD))) {
			return super.mobInteract(player, hand);
		}

		// A hiding lootling does not open.
		if (isHiding()) {
			if (!level().isClientSide()) {
				player.sendOverlayMessage(Component.translatable(
						"lootlings.message.hiding", getDisplayName()));
			}
			return InteractionResult.SUCCESS;
		}

		if (player instanceof ServerPlayer serverPlayer) {
			openInventory(serverPlayer);
		}

		return InteractionResult.SUCCESS;
	}

	public void openInventory(ServerPlayer player) {
		LootlingTier tier = getTier();
		// The entity id and row count go along with the menu open request.
		player.openMenu(new SimpleMenuProvider((id, inv,
				p) -> new LootlingMenu(id, inv, this), getDisplayName()), buf -> {
			buf.writeVarInt(getId());
			buf.writeVarInt(tier.rows());
		});
	}

	/** The rebuff: a shake, a puff of smoke and a locked-chest sound. */
	public void refuse(Player player) {
		level().broadcastEntityEvent(this, EVENT_REFUSE);
		playSound(SoundEvents.CHEST_LOCKED, 0.8F, 1.3F);
		player.sendOverlayMessage(Component.translatable(
				"lootlings.message.not_yours", getDisplayName()));
	}

	private void feed(Player player, InteractionHand hand, ItemStack stack) {
		// Golden apples heal fully; other treats heal by their nutrition.
		FoodProperties food = stack.get(DataComponents.FOOD);
		boolean golden = stack.is(Items.GOLDEN_APPLE) || stack.is(Items.ENCHANTED_GOLDEN_APPLE);
		// Golden apples heal to full. Other treats heal nutrition × 1.5, but at least 2, or 4 if
		// the stack has no food component. Example: nutrition 4 heals 6, and nutrition 1 heals 2.
		float heal = golden ? getMaxHealth() : Math.max(2.0F, 
				(food != null ? food.nutrition() * 1.5F : 4.0F));

		usePlayerItem(player, hand, stack);
		heal(heal);
		playSound(SoundEvents.GENERIC_EAT.value(), 0.8F, 1.3F);
		playSound(ModSounds.HAPPY.get(), 0.7F, 1.0F);
		level().broadcastEntityEvent(this, EVENT_HAPPY);

		if (golden && player instanceof ServerPlayer serverPlayer) {
			Awards.award(serverPlayer, "golden_treat");
		}
	}

	/**
	 * Claims an unclaimed lootling with an unbound key, if the player has room for another one.
	 */
	private void claim(Player player, ItemStack stack) {
		KeyBinding bound = KeyBinding.of(stack);
		if (bound != null) {
			player.sendOverlayMessage(Component.translatable("lootlings.key.taken", bound.displayName()));
			return;
		}

		if (level() instanceof ServerLevel level && Events.roomForAnother(level, player)) {
			// awaken tames first, so pickLockColor already has an owner and the key bound below
			// carries the chosen lock colour.
			awaken(player);
			if (isDormant()) {
				// Clears the dormant state directly rather than through wakeUp, so claiming plays
				// its own wake sound and event once.
				setFlag(FLAG_DORMANT, false);
				setNoAi(false);
			}
			// Only one key of a stack gets bound; it goes back to the player separately.
			ItemStack key = stack.getCount() > 1 ? stack.split(1) : stack;
			bindKey(key);
			if (key != stack && !player.getInventory().add(key)) {
				level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY(), player.getZ(), key));
			}
			playSound(ModSounds.WAKE.get(), 1.0F, 1.0F);
			level.broadcastEntityEvent(this, EVENT_WAKE);
			if (player instanceof ServerPlayer serverPlayer) {
				Awards.award(serverPlayer, "its_alive");
			}
		}
	}

	/**
	 * Sets the custom name; an empty name clears it.
	 */
	public void rename(Player player, String name) {
		if (!canBeManagedBy(player)) {
			refuse(player);
			return;
		}
		// Filtered, trimmed, then cut to MAX_NAME characters. A name that is blank after trimming
		// removes the custom name.
		String clean = StringUtil.filterText(name).strip();
		if (clean.length() > MAX_NAME) {
			clean = clean.substring(0, MAX_NAME);
		}
		setCustomName(clean.isEmpty() ? null : Component.literal(clean));
		LootlingIndex.update(this);
	}

	public static final int MAX_NAME = 32;

	/**
	 * Binds the held key to this lootling, unless it already is its current key.
	 */
	private void takeKey(Player player, ItemStack stack) {
		KeyBinding old = KeyBinding.of(stack);
		// A key already holding this lootling's current serial is left untouched, so its serial is
		// not bumped and other keys are not stranded.
		if (old != null && old.lootling().equals(getUUID()) && old.serial() == keySerial) {
			player.sendOverlayMessage(Component.translatable("lootlings.key.already", getDisplayName()));
			return;
		}

		ItemStack key = stack.getCount() > 1 ? stack.split(1) : stack;
		bindKey(key);
		if (key != stack && !player.getInventory().add(key)) {
			level().addFreshEntity(new ItemEntity(level(), player.getX(), player.getY(),
					player.getZ(), key));
		}

		playSound(ModSounds.UPGRADE.get(), 0.8F, 1.4F);
		level().broadcastEntityEvent(this, EVENT_HAPPY);
		// Uses the plain "bound" message for a blank key or a re-issue of this lootling's key. It
		// names the previous owner of the key only when the key was bound to another lootling.
		player.sendOverlayMessage(old == null || old.lootling().equals(getUUID())
				? Component.translatable("lootlings.key.bound", getDisplayName())
				: Component.translatable("lootlings.key.rebound", getDisplayName(), old.displayName()));
	}

	/** Tames a wild lootling that was fed a treat. */
	private void tameWild(Player player) {
		setWild(false);
		tame(player);
		setMode(LootlingMode.FOLLOW);
		setFlag(FLAG_COLLECT, true);
		setFlag(FLAG_GUARD, true);
		setTarget(null);
		setLastHurtByMob(null);
		navigation.stop();
		// Taming a wild one restores 40% of its maximum health.
		heal(getMaxHealth() * 0.4F);
		stopHiding();
		playSound(ModSounds.HAPPY.get(), 1.0F, 1.0F);
		level().broadcastEntityEvent(this, EVENT_HAPPY);
		if (player instanceof ServerPlayer serverPlayer) {
			Awards.award(serverPlayer, "treat_diplomacy");
			// Runs after tame, because picking a lock colour needs an owner.
			pickLockColor();
			LootlingIndex.update(this);
			serverPlayer.sendOverlayMessage(Component.translatable("lootlings.key.hint", getDisplayName()));
		}
	}

	/**
	 * Applies an upgrade item. Tier upgrades must come in order; an upgrade that is already
	 * present consumes nothing.
	 */
	private void applyUpgrade(Player player, ItemStack stack, UpgradeItem upgrade) {
		UpgradeItem.Kind kind = upgrade.kind();
		Component name = getDisplayName();

		if (kind.tier() != null) {
			LootlingTier current = getTier();
			// Tiers compare by ordinal. Asking for the current or a lower tier is refused without
			// consuming anything.
			if (current.ordinal() >= kind.tier().ordinal()) {
				player.sendOverlayMessage(Component.translatable("lootlings.message.upgrade.already", name));
				return;
			}
			// Tiers cannot be skipped. The message names the upgrade for the very next tier.
			if (current.next() != kind.tier()) {
				player.sendOverlayMessage(Component.translatable("lootlings.message.upgrade.order",
						Component.translatable("item.lootlings." + UpgradeItem.Kind.forTier(current.next()).id())));
				return;
			}
			// Closed before the tier changes, because the inventory container is swapped out from
			// under any open menu.
			closeMenus(); // slot indices are about to change beneath any open view.
			setTier(kind.tier());
		} else {
			// The magnet charm goes in slot 0, and every other non-tier upgrade in slot 1.
			int slot = kind == UpgradeItem.Kind.MAGNET_CHARM ? 0 : 1;
			if (!upgrades.getItem(slot).isEmpty()) {
				player.sendOverlayMessage(Component.translatable("lootlings.message.upgrade.already", name));
				return;
			}

			// setItem triggers the container's setChanged, which refreshes the matching capability
			// flag.
			upgrades.setItem(slot, stack.copyWithCount(1));
		}

		stack.consume(1, player);
		playSound(ModSounds.UPGRADE.get(), 1.0F, 1.0F);
		level().broadcastEntityEvent(this, EVENT_UPGRADE);
		player.sendOverlayMessage(Component.translatable("lootlings.message.upgrade.done", name,
				Component.translatable("item.lootlings." + kind.id())));

		if (player instanceof ServerPlayer serverPlayer) {
			Awards.award(serverPlayer, switch (kind) {
				case IRON_BANDS -> "iron_bands";
				case GOLDEN_BANDS -> "golden_bands";
				case DIAMOND_BANDS -> "bigger_inside";
				case NETHERITE_PLATING -> "forged_in_fire";
				case MAGNET_CHARM -> "magnetic";
				case ENDER_LINK -> "ender_link";
			});
			LootlingIndex.update(this);
		}
	}

	/** Closes every open menu on this lootling. */
	public void closeMenus() {
		if (!(level() instanceof ServerLevel server)) {
			return;
		}

		for (ServerPlayer player : server.players()) {
			if (player.containerMenu instanceof LootlingMenu menu && menu.lootling() == this) {
				player.closeContainer();
			}
		}
	}

	/** Takes the player's whole inventory into the keepsake and stays put. Returns the number of stacks kept. */
	public int storeKeepsake(ServerPlayer player) {
		Inventory inv = player.getInventory();
		int kept = 0;
		// Walks every slot the player's inventory exposes as a container. Each slot index is
		// recorded so restoring can put items back in place.
		for (int i = 0; i < inv.getContainerSize(); i++) {
			ItemStack stack = inv.getItem(i);
			if (stack.isEmpty()) {
				continue;
			}

			// Items with curse of vanishing are cleared from the inventory but not kept.
			inv.setItem(i, ItemStack.EMPTY);
			if (EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) {
				continue;
			}

			keepsake.add(new ItemStackWithSlot(i, stack));
			kept++;
		}

		if (kept > 0) {
			setFlag(FLAG_KEEPSAKE, true);
			// Glows so it can be found from afar.
			setGlowingTag(true);
			setMode(LootlingMode.STAY);
			stopHiding();
			playSound(ModSounds.KEEPSAKE.get(), 1.0F, 1.0F);
			level().broadcastEntityEvent(this, EVENT_KEEPSAKE);
			LootlingIndex.update(this);
		}

		return kept;
	}

	/** The owner is back: everything goes back into the same slots, and the glow fades. */
	public void restoreKeepsake(ServerPlayer player) {
		Inventory inv = player.getInventory();
		int count = 0;
		List<ItemStack> leftovers = new ArrayList<>();
		for (ItemStackWithSlot entry : keepsake) {
			ItemStack stack = entry.stack();
			int slot = entry.slot();
			// Back where it came from, as long as that slot is still empty — and only then.
			if (slot >= 0 && slot < inv.getContainerSize() && inv.getItem(slot).isEmpty()) {
				inv.setItem(slot, stack);
			} else {
				leftovers.add(stack);
			}
			// Counts every restored entry, including leftovers that were dropped.
			count++;
		}

		for (ItemStack stack : leftovers) {
			// Inventory.add may place only part of a stack. Whatever it refuses or leaves over is
			// dropped at the player.
			if (!inv.add(stack) || !stack.isEmpty()) {
				player.spawnAtLocation(player.level(), stack);
			}
		}

		// Cleared only after every entry was placed or dropped, so nothing is held twice.
		keepsake.clear();
		setFlag(FLAG_KEEPSAKE, false);
		setGlowingTag(false);
		setMode(LootlingMode.FOLLOW);
		// Sync the returned items to the player's open menu.
		player.containerMenu.broadcastChanges();
		playSound(ModSounds.HAPPY.get(), 1.0F, 1.0F);
		level().broadcastEntityEvent(this, EVENT_HAPPY);
		player.sendSystemMessage(Component.translatable(
				"lootlings.message.keepsake.restored", getDisplayName(), count));
		Awards.award(player, "safe_and_sound");
		LootlingIndex.update(this);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		// Damage that bypasses invulnerability always gets through.
		boolean bypass = source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
		if (!bypass) {
			// Dormant and hiding ones take no damage, nor does anyone from falling or drowning.
			if (isDormant() || isHiding() || source.is(DamageTypeTags.IS_FALL)
					|| source.is(DamageTypeTags.IS_DROWNING)) {
				return false;
			}
			// The owner cannot hurt it outside creative mode.
			if (source.getEntity() instanceof Player player
					&& (isOwnedBy(player) && !player.isCreative())) {
				return false;
			}
		}

		// Only bypassing damage may take health below one.
		lethalAllowed = bypass;
		boolean hurt;
		try {
			// Re-applies the sit order from the mode just before the superclass handles the
			// damage. This keeps a lootling in stay mode ordered to sit.
			setOrderedToSit(getMode() == LootlingMode.STAY);
			hurt = super.hurtServer(level, source, damage);
		} finally {
			lethalAllowed = false;
		}
		// Hiding and fainting react only to ordinary damage. A bypassing hit that leaves it alive
		// changes neither.
		if (hurt && isAlive() && !bypass) {
			// A wild one hides when badly hurt; a tame one faints at one health.
			if (isWild()) {
				// Example: with 20 max health it hides at 6 or less, because 20 × 0.30 = 6.
				if (getHealth() <= getMaxHealth() * HIDE_BELOW) {
					startHiding();
				}
			} else if (getHealth() <= 1.0F) {
				faint();
			}
		}
		return hurt;
	}

	@Override
	public void setHealth(float health) {
		// On the server, once in the world, health stays at least one unless lethal damage is allowed.
		if (!lethalAllowed && health < 1.0F && level() != null && !level().isClientSide()
				&& isAddedToLevel()) {
			health = 1.0F;
		}
		super.setHealth(health);
	}

	private void startHiding() {
		if (isHiding()) {
			return;
		}
		setFlag(FLAG_HIDING, true);
		getNavigation().stop();
		setTarget(null);
		playSound(ModSounds.HIDE.get(), 1.0F, 1.0F);
		// Open menus close when it hides, and stillValidFor keeps refusing them until it comes
		// out.
		closeMenus();
	}

	private void stopHiding() {
		setFlag(FLAG_HIDING, false);
	}

	/** Dormant and hiding ones are not seen as enemies. */
	@Override
	public boolean canBeSeenAsEnemy() {
		return !isDormant() && !isHiding() && super.canBeSeenAsEnemy();
	}

	@Override
	public boolean isPushable() {
		return !isDormant() && super.isPushable();
	}

	/** A dormant one is solid. */
	@Override
	public boolean canBeCollidedWith(@Nullable Entity other) {
		return isDormant() || super.canBeCollidedWith(other);
	}

	/** Hitting a dormant one breaks it open if it is unclaimed or the attacker's own. */
	@Override
	public boolean skipAttackInteraction(Entity attacker) {
		// A dormant one is never damaged by a melee hit: true skips the attack entirely. An
		// eligible player's hit breaks it open instead.
		if (isDormant()) {
			if (attacker instanceof Player player && !level().isClientSide()
					&& (!isTame() || isOwnedBy(player))) {
				breakOpen();
			}
			return true;
		}
		return super.skipAttackInteraction(attacker);
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		boolean hit = super.doHurtTarget(level, target);
		// Chomps even on a miss.
		level().broadcastEntityEvent(this, EVENT_CHOMP);
		playSound(ModSounds.CHOMP.get(), 1.0F, isWild() ? 0.8F : 1.0F);

		if (hit && target instanceof Enemy && getOwner() instanceof ServerPlayer owner) {
			Awards.award(owner, "chomp");
		}
		return hit;
	}

	/** Creepers, ghasts and armour stands are never attacked. */
	public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
		// Also used by the owner-target goals, so these targets are never taken up even on the
		// owner's command.
		if (target instanceof Creeper || target instanceof Ghast
				|| target instanceof ArmorStand) {
			return false;
		}

		// Pets of the same owner are left alone.
		if (target instanceof TamableAnimal tamable
				&& tamable.isTame() && tamable.getOwner() == owner) {
			return false;
		}

		// Players the owner may not harm are left alone.
		if (target instanceof Player targetPlayer && owner instanceof Player ownerPlayer
				&& !ownerPlayer.canHarmPlayer(targetPlayer)) {
			return false;
		}

		return !(target instanceof Lootling other && other.isTame() && other.getOwner() == owner);
	}

	/**
	 * A tame lootling that falls out of the world is rescued: to its owner if they are around,
	 * otherwise to the surface above it or at the world spawn.
	 */
	@Override
	public void onBelowWorld() {
		if (rescue()) {
			return;
		}
		super.onBelowWorld();
	}

	private boolean rescue() {
		// Wild and unclaimed ones are not rescued.
		if (!(level() instanceof ServerLevel server) || !isTame()) {
			return false;
		}
		// Straight to the owner, in whatever dimension they are.
		if (getOwner() instanceof ServerPlayer owner && owner.isAlive()) {
			// Crosses dimensions to reach the owner. If the teleport returns null, the rescue
			// fails and the usual below-world handling runs.
			return LootlingTravel.teleportTo(this, owner.level(), owner.position()) != null;
		}

		int x = Mth.floor(getX());
		int z = Mth.floor(getZ());

		// No ground at this x/z — fall back to the respawn point.
		int y = server.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
		// A motion-blocking height at the minimum means this column has no blocks at all.
		if (y <= server.getMinY()) {
			BlockPos spawn = server.getRespawnData().pos();
			x = spawn.getX();
			z = spawn.getZ();
			y = server.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
		}

		setDeltaMovement(Vec3.ZERO);
		snapTo(x + 0.5D, y, z + 0.5D, getYRot(), getXRot());
		// Clears the fall distance built up while dropping through the void.
		fallDistance = 0.0D;
		return true;
	}

	@Override
	public void tick() {
		super.tick();

		if (level().isClientSide()) {
			clientTick();
		} else if (isDormant()) {
			// A dormant one heals one point every 20 ticks and refreshes its index entry every 40
			// ticks while tame.
			if (tickCount % 20 == 0 && getHealth() < getMaxHealth()) {
				heal(1.0F); // heals while dormant.
			}
			if (tickCount % 40 == 0 && isTame()) {
				LootlingIndex.update(this);
			}
		}
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);

		// Hiding heals quickly until it is ready to come out.
		if (isHiding()) {
			// Heals one point a second while hiding. Example: with 20 max health it hides at 6 and
			// comes out at 12, about six seconds later.
			if (tickCount % 20 == 0) {
				heal(1.0F);
			}
			if (getHealth() >= getMaxHealth() * UNHIDE_AT) {
				stopHiding();
				playSound(ModSounds.OPEN.get(), 0.6F, 1.3F);
			}
		} else if (tickCount % 100 == 0 && getHealth() < getMaxHealth()) {
			heal(1.0F); // slow regeneration.
		}

		// Wild ones return early, so none of the tame-only steps below ever run for them.
		if (isWild()) {
			wildTick(level);
			return;
		}

		if (!isTame()) {
			return;
		}

		// Escape lava to the owner unless fireproof.
		if (isInLava() && !fireImmune() && getOwner() != null) {
			tryToTeleportToOwner();
		}

		// Collecting pauses while hiding, dormant or holding a keepsake.
		if (hasFlag(FLAG_COLLECT) && !isHiding() && !isDormant() && !hasKeepsake()) {
			collect(level);
		}

		// Every 40 ticks it refreshes its index entry, picking a lock colour first if it still has
		// none.
		if (tickCount % 40 == 0) {
			if (getLockColor() == null) {
				pickLockColor();
			}
			LootlingIndex.update(this);
		}
	}

	private void collect(ServerLevel level) {
		boolean magnet = hasFlag(FLAG_MAGNET);
		double radius = magnet ? LootlingsConfig.get(LootlingsConfig.MAGNET_RADIUS)
				: LootlingsConfig.get(LootlingsConfig.COLLECT_RADIUS);
		AABB area = getBoundingBox().inflate(radius);
		Vec3 mouth = position().add(0.0D, 0.6D, 0.0D);
		boolean full = false;

		for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, area,
				entity -> entity.isAlive() && !entity.hasPickUpDelay() && canHold(entity.getItem())) ) {
			ItemStack stack = item.getItem();

			// Skipped items count as not fitting, and FLAG_FULL is recomputed from scratch on
			// every collecting tick.
			if (!hasSpaceFor(stack)) {
				full = true;
				continue;
			}

			double dist = item.position().distanceTo(mouth);
			// With a magnet, distant items are pulled towards the mouth first.
			if (dist > 1.4D && magnet) {
				Vec3 pull = mouth.subtract(item.position()).normalize()
						.scale(0.26D + 0.6D / Math.max(1.0D, dist));
				item.setDeltaMovement(pull.x, pull.y + 0.11D, pull.z);
				continue;
			}
			// The search box is a cube, so its corners reach farther than the radius. Items past
			// radius + 0.5 are skipped.
			if (dist > radius + 0.5D) {
				continue;
			}

			int before = stack.getCount();
			ItemStack rest = insert(stack);
			int taken = before - rest.getCount();
			if (taken > 0) {
				// Only the amount actually inserted is taken. A partial pickup leaves the
				// remainder on the ground as the same item entity.
				take(item, taken);
				collected += taken;
				if (rest.isEmpty()) {
					item.discard();
				} else {
					item.setItem(rest);
				}

				// Counts items, not stacks. The award check runs on every pickup once the total
				// reaches 1000.
				if (collected >= 1000 && getOwner() instanceof ServerPlayer owner) {
					Awards.award(owner, "hoarder");
				}
			}
		}

		setFlag(FLAG_FULL, full);

		// The magnet sends nearby experience orbs to the owner, if they are in the same level and within 32 blocks.
		if (magnet && getOwner() instanceof ServerPlayer owner
				&& owner.level() == level && owner.distanceToSqr(this) < 32.0D * 32.0D) {
			for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, area,
					Entity::isAlive)) {
				orb.setPos(owner.getX(), owner.getY() + 0.5D, owner.getZ());
			}
		}
	}

	/** A stray left to its own devices eventually settles down into a chest. */
	private void wildTick(ServerLevel level) {
		Player near = level.getNearestPlayer(this, 24.0D);
		if (near != null && !near.isSpectator()) {
			lonelyTicks = 0;
			return;
		}

		// 600 ticks, about 30 seconds, with no non-spectator player within 24 blocks turns it into
		// a chest. Any such player resets the count.
		if (++lonelyTicks > 600) {
			settle(level);
		}
	}

	private void settle(ServerLevel level) {
		BlockPos pos = blockPosition();
		BlockState here = level.getBlockState(pos);
		if (!here.canBeReplaced() || !level.getFluidState(pos).isEmpty()) {
			// If the spot is blocked or has fluid, the next attempt comes after 300 more ticks
			// instead of the full 600.
			lonelyTicks = 300;
			return;
		}

		BlockState chest = Blocks.CHEST.defaultBlockState()
				.setValue(ChestBlock.FACING, getDirection().getOpposite());
		level.setBlockAndUpdate(pos, chest);
		if (level.getBlockEntity(pos) instanceof ChestBlockEntity be) {
			// Copies as many slots as both containers have, in order.
			for (int i = 0; i < Math.min(be.getContainerSize(), inventory.getContainerSize()); i++) {
				be.setItem(i, inventory.getItem(i).copy());
			}
			be.setChanged();
			inventory.clearContent();
		}
		discard();
	}

	/** Client side: feeds the position delta and the world state into the animation. */
	private void clientTick() {
		LootlingMotion.Inputs in = motionInputs;
		in.dx = getX() - xo;
		in.dz = getZ() - zo;
		in.inWater = isInWater();
		in.sitting = (isInSittingPose() || isDormant()) && !isHiding();
		in.hiding = isHiding();
		in.viewed = isViewed();
		in.wild = isWild();
		// True when sitting asleep at night, or dormant with no viewer.
		in.asleep = isAsleep() || isDormant() && !isViewed();
		in.seed = getId();
		motion.tick(in);

		if (hasKeepsake() && tickCount % 8 == 0) {
			particle(ParticleTypes.SOUL_FIRE_FLAME, 1, 0.02D);
		}
		// About one tick in fourteen shows a portal particle.
		if (showsEnder() && random.nextInt(14) == 0) {
			particle(ParticleTypes.PORTAL, 1, 0.3D);
		}
		if (isAsleep() && tickCount % 40 == 0) {
			level().addParticle(ModParticles.SNOOZE.get(), getX(), getY() + 0.9D, getZ(),
					0.0D, 0.03D, 0.0D);
		}
		// Smokes while full.
		if (hasFlag(FLAG_FULL) && tickCount % 30 == 0 && isTame() && !isDormant()) {
			particle(ParticleTypes.SMOKE, 2, 0.02D);
		}
	}

	private void particle(ParticleOptions type, int count, double speed) {
		for (int i = 0; i < count; i++) {
			level().addParticle(type, getRandomX(0.6D), getY() + 0.5D + random.nextDouble() * 0.5D,
					getRandomZ(0.6D), (random.nextDouble() - 0.5D) * speed, random.nextDouble() * speed,
					(random.nextDouble() - 0.5D) * speed);
		}
	}

	/**
	 * Sleeps when tame, sitting and unwatched at night, unless it holds a keepsake or is dormant.
	 */
	public boolean isAsleep() {
		return isTame() && isInSittingPose() && !isViewed() && !hasKeepsake() && !isDormant()
				&& level().isDarkOutside();
	}

	@Override
	public void handleEntityEvent(byte id) {
		switch (id) {
			case EVENT_HAPPY -> {
				motion.happy();
				particle(ParticleTypes.HEART, 5, 0.05D);
			}
			case EVENT_CHOMP -> motion.chomp();
			case EVENT_SURPRISE -> {
				motion.chomp();
				particle(ParticleTypes.ANGRY_VILLAGER, 4, 0.05D);
				particle(ParticleTypes.POOF, 14, 0.10D);
			}
			case EVENT_UPGRADE -> {
				motion.happy();
				particle(ParticleTypes.END_ROD, 12, 0.12D);
				particle(ParticleTypes.HAPPY_VILLAGER, 6, 0.1D);
			}
			case EVENT_WAKE -> {
				motion.happy();
				particle(ParticleTypes.POOF, 12, 0.08D);
				particle(ParticleTypes.HAPPY_VILLAGER, 10, 0.1D);
			}
			case EVENT_KEEPSAKE -> particle(ParticleTypes.SOUL, 16, 0.10D);
			case EVENT_REFUSE -> {
				motion.shake();
				particle(ParticleTypes.SMOKE, 6, 0.04D);
			}
			case EVENT_DOZE -> particle(ParticleTypes.POOF, 10, 0.05D);
			default -> super.handleEntityEvent(id);
		}
	}

	@Override
	@Nullable
	protected SoundEvent getAmbientSound() {
		// Hiding, sleeping and dormant lootlings stay quiet.
		return isHiding() || isAsleep() || isDormant() ? null : ModSounds.AMBIENT.get();
	}

	@Override
	public int getAmbientSoundInterval() {
		// At least 200 ticks, about ten seconds, between ambient sounds.
		return 200;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return ModSounds.HURT.get();
	}

	@Override
	protected SoundEvent getDeathSound() {
		return ModSounds.HURT.get();
	}

	/**
	 * Wild voices pitch 0.8 to 0.9, tame ones 0.95 to 1.10.
	 */
	public float getVoicePitch() {
		// Wild ones sound lower.
		return isWild()
				? 0.8F + random.nextFloat() * 0.1F
				: 0.95F + random.nextFloat() * 0.15F;
	}

	@Override
	protected void playStepSound(BlockPos pos, BlockState state) {
		playSound(SoundEvents.WOOD_STEP, 0.15F, 1.5F);
	}

	@Override
	public boolean isFood(ItemStack stack) {
		return false;
	}

	@Override
	@Nullable
	public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
		return null;
	}

	@Override
	public boolean canMate(Animal other) {
		return false;
	}

	@Override
	public boolean removeWhenFarAway(double distance) {
		// Never despawns.
		return false;
	}

	@Override
	protected void dropEquipment(ServerLevel level) {
		super.dropEquipment(level);
		// On death the inventory, upgrades and keepsake all drop.
		Containers.dropContents(level, this, inventory);
		Containers.dropContents(level, this, upgrades);
		// If the lootling perishes, its keepsake is dropped too.
		for (ItemStackWithSlot entry : keepsake) {
			spawnAtLocation(level, entry.stack());
		}
		keepsake.clear();
	}

	/**
	 * Set when it is packed into a chest item, so its index entry survives the removal.
	 */
	private boolean keepIndexOnRemoval;

	@Override
	public void remove(Entity.RemovalReason reason) {
		// Only removals that destroy the entity drop its index entry, so unloading keeps it. A
		// lootling packed into a chest item keeps its entry too.
		if (reason.shouldDestroy() && !keepIndexOnRemoval && !level().isClientSide()) {
			LootlingIndex.remove(this);
		}
		super.remove(reason);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putString("Skin", getSkin().id());
		output.putString("Tier", getTier().id());
		output.putString("Mode", getMode().id());
		output.putBoolean("Collect", hasFlag(FLAG_COLLECT));
		output.putBoolean("Guard", hasFlag(FLAG_GUARD));
		output.putBoolean("Wild", isWild());
		output.putBoolean("Hiding", isHiding());
		output.putInt("Collected", collected);
		DyeColor lock = getLockColor();
		// An empty string stands for no lock, and DyeColor.byName's null fallback restores that on
		// load.
		output.putString("Lock", lock == null ? "" : lock.getSerializedName());
		output.putInt("KeySerial", keySerial);
		output.putBoolean("ShowBands", !hasFlag(FLAG_HIDE_BANDS));
		output.putBoolean("ShowMagnet", !hasFlag(FLAG_HIDE_MAGNET));
		output.putBoolean("ShowEnder", !hasFlag(FLAG_HIDE_ENDER));
		output.putBoolean("ShowLock", !hasFlag(FLAG_HIDE_LOCK));
		output.putBoolean("ShowName", hasFlag(FLAG_SHOW_NAME));
		output.putBoolean("Dormant", isDormant());
		ContainerHelper.saveAllItems(output.child("Upgrades"), upgrades.getItems(), false);
		output.storeNullable("Home", BlockPos.CODEC, home);
		// The main inventory items are written straight into the entity's own output, next to the
		// other keys.
		ContainerHelper.saveAllItems(output, nonNullItems(), false);

		ValueOutput.TypedOutputList<ItemStackWithSlot> kept = output.list("Keepsake",
				ItemStackWithSlot.CODEC);
		for (ItemStackWithSlot entry : keepsake) {
			kept.add(entry);
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		setSkin(byName(LootlingSkin.values(), input.getStringOr("Skin", "oak"), LootlingSkin.OAK));

		LootlingTier tier = byName(LootlingTier.values(), input.getStringOr("Tier", "wooden"),
				LootlingTier.WOODEN);
		entityData.set(DATA_TIER, tier.ordinal());
		// Rebuilt at the saved tier's size before loadAllItems below, so every saved slot index
		// has a slot to land in. The tier must be read before the items.
		inventory = new SimpleContainer(tier.slots());
		LootlingMode mode = byName(LootlingMode.values(), input.getStringOr("Mode", "follow"),
				LootlingMode.FOLLOW);
		entityData.set(DATA_MODE, mode.ordinal());
		int flags = 0;
		flags |= input.getBooleanOr("Collect", true) ? FLAG_COLLECT : 0;
		flags |= input.getBooleanOr("Guard", true) ? FLAG_GUARD : 0;
		flags |= input.getBooleanOr("Magnet", false) ? FLAG_MAGNET : 0;
		flags |= input.getBooleanOr("EnderLink", false) ? FLAG_ENDER : 0;
		flags |= input.getBooleanOr("Wild", false) ? FLAG_WILD : 0;
		flags |= input.getBooleanOr("Hiding", false) ? FLAG_HIDING : 0;
		flags |= input.getBooleanOr("ShowBands", true) ? 0 : FLAG_HIDE_BANDS;
		flags |= input.getBooleanOr("ShowMagnet", true) ? 0 : FLAG_HIDE_MAGNET;
		flags |= input.getBooleanOr("ShowEnder", true) ? 0 : FLAG_HIDE_ENDER;
		flags |= input.getBooleanOr("ShowLock", true) ? 0 : FLAG_HIDE_LOCK;
		flags |= input.getBooleanOr("ShowName", false) ? FLAG_SHOW_NAME : 0;
		flags |= input.getBooleanOr("Dormant", false) ? FLAG_DORMANT : 0;

		// Cleared first so slots missing from the save come back empty instead of keeping earlier
		// contents.
		upgrades.getItems().clear();
		ContainerHelper.loadAllItems(input.childOrEmpty("Upgrades"), upgrades.getItems());

		// Saves with the old "Magnet" and "EnderLink" switches get the matching item in the empty upgrade slot.
		if (input.getBooleanOr("Magnet", false) && upgrades.getItem(0).isEmpty()) {
			upgrades.getItems().set(0, new ItemStack(ModItems.MAGNET_CHARM.get()));
		}
		if (input.getBooleanOr("EnderLink", false) && upgrades.getItem(1).isEmpty()) {
			upgrades.getItems().set(1, new ItemStack(ModItems.ENDER_LINK.get()));
		}

		// The upgrade slots decide the magnet and ender flags, overriding the saved booleans.
		// getItems().set does not call setChanged, so syncUpgradeFlags never runs during loading
		// and the flags must be derived here.
		flags = !upgrades.getItem(0).isEmpty() ? flags | FLAG_MAGNET : flags & ~FLAG_MAGNET;
		flags = !upgrades.getItem(1).isEmpty() ? flags | FLAG_ENDER : flags & ~FLAG_ENDER;
		collected = input.getIntOr("Collected", 0);
		setLockColor(DyeColor.byName(input.getStringOr("Lock", ""), null));

		keySerial = input.getIntOr("KeySerial", 0);
		home = input.read("Home", BlockPos.CODEC).orElse(null);
		ContainerHelper.loadAllItems(input, nonNullItems());

		keepsake.clear();
		input.listOrEmpty("Keepsake", ItemStackWithSlot.CODEC).forEach(keepsake::add);
		if (!keepsake.isEmpty()) {
			flags |= FLAG_KEEPSAKE;
		}

		// All flags are written in one go. hasFlag reads the synced value, and the bits built
		// above are not visible until this line.
		entityData.set(DATA_FLAGS, flags);
		// Loading only clamps health to the tier's maximum. Unlike setTier, it never heals.
		applyTierAttributes(false);
	}

	private NonNullList<ItemStack> nonNullItems() {
		return inventory.getItems();
	}

	private static <E extends Enum<E>> E byName(E[] values, String id, E fallback) {
		for (E value : values) {
			// The mod's enums match on their id(), and any other enum on its constant name.
			String valueId = value instanceof LootlingSkin s ? s.id()
					: value instanceof LootlingTier t ? t.id()
					: value instanceof LootlingMode m ? m.id()
					: value.name();
			if (valueId.equals(id)) {
				return value;
			}
		}

		return fallback;
	}

	public void awaken(Player owner) {
		tame(owner);
		pickLockColor();
		setWild(false);
		setMode(LootlingMode.FOLLOW);
		setPersistenceRequired();
		setHealth(getMaxHealth());
	}

	/** Turns it wild and sets it on the victim. */
	public void ambush(Player victim) {
		setWild(true);
		setPersistenceRequired();

		setTarget(victim);
	}

}
