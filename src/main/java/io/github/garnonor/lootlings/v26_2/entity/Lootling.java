/*
 * Implements a tameable, chest-like mob that follows, guards, wanders and hoovers up nearby items
 * into its own tier-sized inventory, and can fall dormant as an inert chest until its owner's key
 * wakes it. Skin, tier, mode, a bitfield of flags, the viewer count and the lock colour live in
 * synced entity data, so the client renders and animates from the state the server writes. Player
 * clicks enter mobInteract, branch on wild, unclaimed and owned states, and end in dressOrOpen,
 * which applies dyes, upgrades, planks, mode toggles and name tags or else opens the menu. Damage
 * passes through hurtServer and setHealth, which keep health at 1 or more for non-bypassing
 * sources, so a wild lootling hides and any other faints into dormancy instead of dying. Server
 * ticks heal, collect items, refresh LootlingIndex and let lonely wild ones settle into a chest
 * block, while client ticks feed LootlingMotion and particles and handleEntityEvent plays the byte
 * events the server broadcasts.
 */
package io.github.garnonor.lootlings.v26_2.entity;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.common.LootlingMotion;
import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v26_2.LootlingsConfig;
import io.github.garnonor.lootlings.v26_2.event.Awards;
import io.github.garnonor.lootlings.v26_2.event.Events;
import io.github.garnonor.lootlings.v26_2.item.KeyBinding;
import io.github.garnonor.lootlings.v26_2.item.LootlingChestItem;
import io.github.garnonor.lootlings.v26_2.item.LootlingKeyItem;
import io.github.garnonor.lootlings.v26_2.item.UpgradeItem;
import io.github.garnonor.lootlings.v26_2.menu.LootlingMenu;
import io.github.garnonor.lootlings.v26_2.registry.ModItems;
import io.github.garnonor.lootlings.v26_2.registry.ModParticles;
import io.github.garnonor.lootlings.v26_2.registry.ModSounds;
import io.github.garnonor.lootlings.v26_2.registry.ModTags;
import io.github.garnonor.lootlings.v26_2.world.LootlingIndex;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class Lootling extends TamableAnimal {

	/**
	 * Skin, tier and mode are synced as enum ordinals and decoded with byId; saves use the string
	 * ids instead, so enum order only matters for the live synced value.
	 */
	private static final EntityDataAccessor<Integer> DATA_SKIN = SynchedEntityData.defineId(Lootling.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DATA_TIER = SynchedEntityData.defineId(Lootling.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.defineId(Lootling.class, EntityDataSerializers.INT);
	/**
	 * Bitfield of the FLAG_ constants, defaulting to collect and guard on; setFlag rewrites the
	 * whole int, and loading rebuilds it from scratch rather than merging into the default.
	 */
	private static final EntityDataAccessor<Integer> DATA_FLAGS = SynchedEntityData.defineId(Lootling.class, EntityDataSerializers.INT);
	/** Active inventory viewers; drives the lid animation. */
	private static final EntityDataAccessor<Integer> DATA_VIEWERS = SynchedEntityData.defineId(Lootling.class, EntityDataSerializers.INT);
	/** Lock ribbon colour, DyeColor id, or -1 for none. */
	private static final EntityDataAccessor<Integer> DATA_LOCK = SynchedEntityData.defineId(Lootling.class, EntityDataSerializers.INT);

	/**
	 * Each FLAG_ is one bit of DATA_FLAGS; bits 0 through 13 are taken, so a new flag needs the
	 * next free bit.
	 */
	public static final int FLAG_COLLECT = 1;
	public static final int FLAG_GUARD = 1 << 1;
	/** Magnet charm installed: wider pickup radius, pulls items in. */
	public static final int FLAG_MAGNET = 1 << 2;
	/** Ender link upgrade installed. */
	public static final int FLAG_ENDER = 1 << 3;
	/**
	 * Wild lootlings stroll freely, hunt players outside Peaceful and hide when badly hurt; a
	 * treat tames one only while it is hiding.
	 */
	public static final int FLAG_WILD = 1 << 4;
	/**
	 * Set by startHiding and cleared by stopHiding; while set, HideGoal holds still, hurtServer
	 * ignores non-bypassing damage and the menu cannot stay open.
	 */
	public static final int FLAG_HIDING = 1 << 5;
	/**
	 * Mirrors a non-empty keepsake list: set by storeKeepsake and on load, cleared by
	 * restoreKeepsake and breakOpen.
	 */
	public static final int FLAG_KEEPSAKE = 1 << 6;
	/**
	 * Recomputed by collect on each pass and by removeViewer when the last viewer leaves; the
	 * client shows smoke while it is set on a tame, awake lootling.
	 */
	public static final int FLAG_FULL = 1 << 7;
	/** Display toggles for worn parts, synced through the flags field. */
	public static final int FLAG_HIDE_BANDS = 1 << 8;
	public static final int FLAG_HIDE_MAGNET = 1 << 9;
	public static final int FLAG_HIDE_ENDER = 1 << 10;
	public static final int FLAG_HIDE_LOCK = 1 << 11;
	/** Shows the custom name as a nametag. Off by default. */
	public static final int FLAG_SHOW_NAME = 1 << 12;

	/** Asleep in chest form: no AI until woken. */
	public static final int FLAG_DORMANT = 1 << 13;

	/** Entity events broadcast by the server and animated on the client. */
	public static final byte EVENT_CHOMP = 101;
	/**
	 * Every id here is handled in handleEntityEvent; any other byte falls through to the
	 * superclass handler.
	 */
	public static final byte EVENT_HAPPY = 102;
	public static final byte EVENT_WAKE = 103;
	public static final byte EVENT_SURPRISE = 104;
	public static final byte EVENT_UPGRADE = 105;
	public static final byte EVENT_KEEPSAKE = 106;
	public static final byte EVENT_REFUSE = 107;
	/** Fell asleep in place. */
	public static final byte EVENT_DOZE = 108;

	/** Below 30% health, a wild lootling tucks in until it heals to 60%. */
	private static final float HIDE_BELOW = 0.3F;
	/**
	 * Example with 20 max health: hurtServer starts hiding at 6 or below, and customServerAiStep
	 * stops it at 12 or above; at 1 health per 20 ticks, climbing from 6 to 12 takes 120 ticks of
	 * hiding.
	 */
	private static final float UNHIDE_AT = 0.6F;

	/**
	 * Gates a goal behind a condition. The base goal-selector has no disable
	 * switch, so goals are wrapped to honor Stay mode, wild state, and hiding.
	 */
	private static final class When extends Goal {
		/**
		 * The wrapped goal does all the real work; this wrapper only adds the condition in front
		 * of canUse and canContinueToUse and forwards every other call unchanged.
		 */
		private final Goal goal;
		private final java.util.function.BooleanSupplier condition;

		When(final Goal goal, final java.util.function.BooleanSupplier condition) {
			this.goal = goal;
			this.condition = condition;
			// Copies the wrapped goal's flags once, at construction, so the selector arbitrates
			// MOVE, LOOK, JUMP and TARGET claims exactly as for the bare goal.
			this.setFlags(goal.getFlags().isEmpty() ? java.util.EnumSet.noneOf(Flag.class) : java.util.EnumSet.copyOf(goal.getFlags()));
		}

		@Override
		public boolean canUse() {
			// The condition is tested first, so the wrapped canUse, which for target goals may
			// search for a target, only runs when the condition allows it.
			return this.condition.getAsBoolean() && this.goal.canUse();
		}

		@Override
		public boolean canContinueToUse() {
			// Re-checked while the goal runs; once the condition turns false the selector stops
			// the goal, which forwards to the wrapped stop.
			return this.condition.getAsBoolean() && this.goal.canContinueToUse();
		}

		@Override
		public boolean isInterruptable() {
			return this.goal.isInterruptable();
		}

		@Override
		public void start() {
			this.goal.start();
		}

		@Override
		public void stop() {
			this.goal.stop();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return this.goal.requiresUpdateEveryTick();
		}

		@Override
		public void tick() {
			this.goal.tick();
		}
	}

	/** Holds still while hiding. */
	private final class HideGoal extends Goal {
		/**
		 * Claims move, look and jump so lower-priority goals needing those controls cannot run
		 * alongside it.
		 */
		HideGoal() {
			this.setFlags(java.util.EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
		}

		@Override
		public boolean canUse() {
			return Lootling.this.isHiding();
		}

		@Override
		public void start() {
			// There is no tick; after clearing navigation and target, the goal just occupies its
			// controls until canUse, reused as canContinueToUse, sees hiding end.
			Lootling.this.getNavigation().stop();
			Lootling.this.setTarget(null);
		}
	}

	/** Wanders like the base game, but drifts home when a home is set. */
	private final class HomeStrollGoal extends RandomStrollGoal {
		HomeStrollGoal() {
			// Speed modifier 0.8 and interval 80 are handed to the base stroll goal, which uses
			// the interval to space out stroll attempts.
			super(Lootling.this, 0.8, 80);
		}

		@Override
		protected @Nullable Vec3 getPosition() {
			Vec3 pos = LandRandomPos.getPos(Lootling.this, 8, 4);
			// Home only applies while tame; example: a random point 12 blocks from home is 144 in
			// squared distance, above the 100 limit (10 blocks), so a point toward home is chosen
			// instead, and the same happens when no random point was found; the result may still
			// be null.
			if (home != null && isTame() && (pos == null || pos.distanceToSqr(Vec3.atBottomCenterOf(home)) > 100)) {
				pos = LandRandomPos.getPosTowards(Lootling.this, 8, 4, Vec3.atBottomCenterOf(home));
			}
			return pos;
		}
	}

	/**
	 * Replaced rather than resized in place by resizeInventory and on load, so any reference taken
	 * before those calls points at the old container.
	 */
	private SimpleContainer inventory = new SimpleContainer(LootlingTier.WOODEN.slots());
	/** Player items held for safe keeping, with their original slots. */
	private final java.util.List<net.minecraft.world.ItemStackWithSlot> keepsake = new java.util.ArrayList<>();

	/** Anchor for wandering, set when switched to Wander. */
	private @Nullable BlockPos home;
	/**
	 * Counts server ticks with no non-spectator player within 24 blocks while wild; reset to 0
	 * when one is near, and settle is tried once it passes 600.
	 */
	private int lonelyTicks;
	/**
	 * Running total of items picked up by collect, saved as Collected; the hoarder award is
	 * checked once it reaches 1000.
	 */
	private int collected;
	/** True only while a damage source that bypasses invulnerability is applied, so it may kill. */
	private boolean lethalAllowed;
	/** Upgrade slots: 0 magnet charm, 1 ender link. */
	private final SimpleContainer upgrades = new SimpleContainer(2) {
		@Override
		public void setChanged() {
			super.setChanged();
			// Keeps FLAG_MAGNET and FLAG_ENDER in step with the slots whenever setChanged fires;
			// readAdditionalSaveData edits the item list directly, so it sets those flags itself.
			syncUpgradeFlags();
		}
	};
	/** Set when breaking open packs the index entry, so removal leaves it alone. */
	private boolean keepIndexOnRemoval;
	/** Bumped when this lootling's key is made, so older keys fall through. */
	private int keySerial;

	/** Client-side procedural motion. Never read on the dedicated server. */
	public final LootlingMotion motion = new LootlingMotion();
	/**
	 * Reused every client tick; clientTick overwrites each field before handing it to motion.tick,
	 * so no state carries over from the previous tick.
	 */
	private final LootlingMotion.Inputs motionInputs = new LootlingMotion.Inputs();

	/**
	 * rename cuts names to this many characters after filtering and stripping.
	 */
	public static final int MAX_NAME = 32;

	public Lootling(final EntityType<? extends Lootling> type, final Level level) {
		super(type, level);
		// Starts untamed, with the taming side effects switched off.
		this.setTame(false, false);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Health, damage, armor and knockback resistance here equal the wooden tier's;
		// applyTierAttributes later overwrites those four from the current tier, so only speed and
		// follow range are fixed by this builder.
		return Animal.createAnimalAttributes()
				.add(Attributes.MAX_HEALTH, LootlingTier.WOODEN.health())
				.add(Attributes.MOVEMENT_SPEED, 0.30)
				.add(Attributes.ATTACK_DAMAGE, LootlingTier.WOODEN.damage())
				.add(Attributes.ARMOR, 0.0)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.0)
				.add(Attributes.FOLLOW_RANGE, 24.0);
	}

	@Override
	protected void defineSynchedData(final SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_SKIN, 0);
		builder.define(DATA_TIER, 0);
		builder.define(DATA_MODE, LootlingMode.FOLLOW.ordinal());
		// New lootlings collect and guard by default; the lock id -1 means no ribbon, matching
		// what setLockColor stores for null.
		builder.define(DATA_FLAGS, FLAG_COLLECT | FLAG_GUARD);
		builder.define(DATA_VIEWERS, 0);
		builder.define(DATA_LOCK, -1);
	}

	protected void registerGoals() {
		// Lower numbers win ties for the same controls; the When conditions are evaluated on each
		// canUse and canContinueToUse, so mode, wild and hiding changes take effect without
		// re-registering goals.
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(1, new HideGoal());
		this.goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
		this.goalSelector.addGoal(3, new When(new LeapAtTargetGoal(this, 0.3F), () -> !this.isHiding()));
		this.goalSelector.addGoal(4, new When(new MeleeAttackGoal(this, 1.25, true), () -> !this.isHiding()));
		// Follow speed 1.15; it starts following beyond 6 blocks from the owner and stops within
		// 2.5.
		this.goalSelector.addGoal(5, new When(new FollowOwnerGoal(this, 1.15, 6.0F, 2.5F),
				() -> this.isTame() && this.getMode() == LootlingMode.FOLLOW));
		// Wild lootlings stroll at any time; tame ones stroll only in WANDER, where HomeStrollGoal
		// pulls them back toward home.
		this.goalSelector.addGoal(6, new When(new HomeStrollGoal(),
				() -> this.isWild() || this.isTame() && this.getMode() == LootlingMode.WANDER));
		this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

		// Both owner-defence goals are gated on guards(), so STAY mode, hiding or a cleared guard
		// flag turns owner defence off.
		this.targetSelector.addGoal(1, new When(new OwnerHurtByTargetGoal(this), this::guards));
		this.targetSelector.addGoal(2, new When(new OwnerHurtTargetGoal(this), this::guards));
		this.targetSelector.addGoal(3, new When(new HurtByTargetGoal(this),
				() -> !this.isHiding() && (this.isWild() || this.guards())));
		// Wild lootlings hunt the nearest player they can see, but not on Peaceful and not while
		// hiding.
		this.targetSelector.addGoal(4, new When(new NearestAttackableTargetGoal<>(this, Player.class, true),
				() -> this.isWild() && !this.isHiding() && this.level().getDifficulty() != Difficulty.PEACEFUL));
	}

	/**
	 * Compares UUIDs through the owner reference without resolving the owner entity; returns false
	 * when there is no owner.
	 */
	public boolean isOwnedBy(final LivingEntity entity) {
		final EntityReference<LivingEntity> owner = this.getOwnerReference();
		return owner != null && owner.getUUID().equals(entity.getUUID());
	}

	/**
	 * Requires tame, not hiding, guard flag on and any mode but STAY; used by the owner-defence
	 * and retaliation target goals.
	 */
	private boolean guards() {
		return this.isTame() && !this.isHiding() && this.hasFlag(FLAG_GUARD) && this.getMode() != LootlingMode.STAY;
	}

	/* -------------------------------------------------------------------------
	 * Accessors
	 * ------------------------------------------------------------------------- */

	public LootlingSkin getSkin() {
		return LootlingSkin.byId(this.entityData.get(DATA_SKIN));
	}

	public void setSkin(final LootlingSkin skin) {
		this.entityData.set(DATA_SKIN, skin.ordinal());
	}

	public LootlingTier getTier() {
		return LootlingTier.byId(this.entityData.get(DATA_TIER));
	}

	public LootlingMode getMode() {
		return LootlingMode.byId(this.entityData.get(DATA_MODE));
	}

	public boolean hasFlag(final int flag) {
		// True when any bit of flag is set, so a mask of several flags tests whether at least one
		// of them is on.
		return (this.entityData.get(DATA_FLAGS) & flag) != 0;
	}

	public void setFlag(final int flag, final boolean on) {
		final int flags = this.entityData.get(DATA_FLAGS);
		// Read-modify-write of the whole int; passing several bits sets or clears them together.
		this.entityData.set(DATA_FLAGS, on ? flags | flag : flags & ~flag);
	}

	public boolean isWild() {
		return this.hasFlag(FLAG_WILD);
	}

	public boolean isHiding() {
		return this.hasFlag(FLAG_HIDING);
	}

	public boolean hasKeepsake() {
		return this.hasFlag(FLAG_KEEPSAKE);
	}

	public boolean isViewed() {
		// Any count above zero means at least one menu is open, which the client uses for the lid
		// and to keep dormant ones looking awake.
		return this.entityData.get(DATA_VIEWERS) > 0;
	}

	public SimpleContainer getInventory() {
		return this.inventory;
	}

	public int getCollected() {
		return this.collected;
	}

	public java.util.List<net.minecraft.world.ItemStackWithSlot> getKeepsake() {
		return this.keepsake;
	}

	/** Ribbon dye; null when plain. */
	public @Nullable DyeColor getLockColor() {
		final int id = this.entityData.get(DATA_LOCK);
		// Any id below zero decodes as no ribbon.
		return id < 0 ? null : DyeColor.byId(id);
	}

	public void setLockColor(final @Nullable DyeColor color) {
		this.entityData.set(DATA_LOCK, color == null ? -1 : color.getId());
	}

	/** Re-tie in a dye. */
	public void paintLock(final DyeColor color) {
		// Returns early for the current colour, so no sound, event or index write happens;
		// dressOrOpen checks the same thing before consuming a dye.
		if (color == this.getLockColor()) return;
		this.setLockColor(color);
		this.playSound(SoundEvents.DYE_USE, 1f, 1f);
		this.level().broadcastEntityEvent(this, EVENT_HAPPY);
		LootlingIndex.update(this);
	}

	public SimpleContainer getUpgrades() {
		return this.upgrades;
	}

	/** Mirrors the upgrade slots into synced flags; runs on every setChanged of the upgrade container. */
	private void syncUpgradeFlags() {
		// Skipped without a level or on the client, so flags and the index are only written
		// server-side.
		if (this.level() == null || this.level().isClientSide()) return;
		this.setFlag(FLAG_MAGNET, !this.upgrades.getItem(0).isEmpty());
		this.setFlag(FLAG_ENDER, !this.upgrades.getItem(1).isEmpty());
		LootlingIndex.update(this);
	}

	/** Chest form: inert until woken. */
	public boolean isDormant() {
		return this.hasFlag(FLAG_DORMANT);
	}

	/** Owners manage tame lootlings; an unclaimed one may be managed only while dormant. */
	public boolean canBeManagedBy(final Player player) {
		// Untamed lootlings may be managed by anyone, but only while dormant; tame ones only by
		// the owner.
		return this.isTame() ? this.isOwnedBy(player) : this.isDormant();
	}

	/** Settles onto the ground below (up to 16 blocks down) and goes dormant. */
	public void fallAsleep() {
		// No-op when already dormant or off the server.
		if (this.isDormant() || !(this.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
		BlockPos pos = this.blockPosition();
		// Steps down at most 16 blocks while the block below has no collision shape and no fluid
		// and the world floor is not reached; example: standing at y 67 over stone at y 63, the
		// loop moves to 66, 65, 64 and stops, so it rests on the stone.
		for (int i = 0; i < 16 && pos.getY() > level.getMinY()
				&& level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty()
				&& level.getFluidState(pos.below()).isEmpty(); i++) {
			pos = pos.below();
		}
		// Snap the yaw to the nearest quarter turn.
		this.placeAsleep(pos, Math.round(this.getYRot() / 90f) * 90f);
		this.playSound(SoundEvents.CHEST_CLOSE, 0.8f, 0.9f);
		level.broadcastEntityEvent(this, EVENT_DOZE);
		LootlingIndex.update(this);
	}

	/** Goes dormant at the given block, facing the given yaw. */
	public void placeAsleep(final BlockPos pos, final float yaw) {
		// Does not play sounds, broadcast or update the index; fallAsleep adds those, while other
		// callers place it silently.
		this.setFlag(FLAG_DORMANT, true);
		this.stopHiding();
		// NoAi stops goals and movement until wakeUp or claim clears it.
		this.setNoAi(true);
		this.navigation.stop();
		this.setTarget(null);
		// Motion is zeroed so leftover velocity cannot carry it off the snapped spot.
		this.setDeltaMovement(Vec3.ZERO);
		this.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0f);
		this.setYHeadRot(yaw);
		this.setYBodyRot(yaw);
	}

	/** Awakened by a key presented to the lootling itself. */
	public void wakeUp() {
		// No-op unless dormant; clearing NoAi lets the goals run again.
		if (!this.isDormant()) return;
		this.setFlag(FLAG_DORMANT, false);
		this.setNoAi(false);
		this.playSound(ModSounds.WAKE.get(), 1f, 1f);
		this.level().broadcastEntityEvent(this, EVENT_WAKE);
		LootlingIndex.update(this);
	}

	/** Near death: fall asleep instead of dying and tell the owner. */
	private void faint() {
		// Reached from hurtServer when a non-wild lootling drops to 1 health or less; setHealth
		// floors at 1, so it sleeps at 1 health and heals while dormant.
		this.fallAsleep();
		if (this.getOwner() instanceof ServerPlayer owner) {
			owner.sendSystemMessage(Component.translatable("lootlings.message.fainted", this.getDisplayName()));
		}
	}

	/** Spills contents and keepsake, then drops the lootling as a chest item. */
	private void breakOpen() {
		// Menus close first so no viewer is still editing the inventory while it is spilled and
		// cleared.
		this.closeMenus();
		if (this.level() instanceof net.minecraft.server.level.ServerLevel level) {
			// Inventory stacks spill into the world, then each keepsake stack drops separately;
			// the keepsake flag and glow are cleared with it.
			Containers.dropContents(level, this, this.inventory);
			for (final net.minecraft.world.ItemStackWithSlot entry : this.keepsake) {
				this.spawnAtLocation(level, entry.stack());
			}
			this.keepsake.clear();
			this.setFlag(FLAG_KEEPSAKE, false);
			this.setGlowingTag(false);
			LootlingIndex.update(this);
		}
		this.inventory.clearContent();
		final ItemStack item = LootlingChestItem.of(this);
		final ItemEntity drop = new ItemEntity(this.level(), this.getX(), this.getY() + 0.3, this.getZ(), item);
		drop.setDefaultPickUpDelay();
		this.level().addFreshEntity(drop);
		this.playSound(SoundEvents.WOOD_BREAK, 1f, 0.9f);
		// Removal must not drop the index entry that pack keeps.
		this.keepIndexOnRemoval = true;
		// Packing runs before discard; with keepIndexOnRemoval set, remove skips
		// LootlingIndex.remove and the packed entry survives.
		LootlingIndex.pack(this);
		this.discard();
	}

	/* -------------------------------------------------------------------------
	 * Display
	 * ------------------------------------------------------------------------- */

	/** Bands show above the wooden tier unless hidden. */
	public boolean showsBands() {
		// The wooden tier never shows bands, whatever the toggle says.
		return this.getTier() != LootlingTier.WOODEN && !this.hasFlag(FLAG_HIDE_BANDS);
	}

	public boolean showsMagnet() {
		// Hidden in dormant chest form as well as by its toggle; showsEnder follows the same rule.
		return this.hasFlag(FLAG_MAGNET) && !this.hasFlag(FLAG_HIDE_MAGNET) && !this.isDormant();
	}

	public boolean showsEnder() {
		return this.hasFlag(FLAG_ENDER) && !this.hasFlag(FLAG_HIDE_ENDER) && !this.isDormant();
	}

	/** Lock colour as worn; null when hidden, dormant or plain. */
	public @Nullable DyeColor shownLock() {
		// Dormant lootlings show no ribbon even when one is set.
		return this.hasFlag(FLAG_HIDE_LOCK) || this.isDormant() ? null : this.getLockColor();
	}

	public boolean showsName() {
		return this.hasFlag(FLAG_SHOW_NAME) && !this.isDormant();
	}

	public void toggleShown(final int what) {
		// what selects 0 bands, 1 magnet, 2 ender, 3 lock or 4 name; values outside 0 to 4 throw
		// ArrayIndexOutOfBoundsException. The first four hide a part while set, the last shows the
		// nametag while set.
		final int flag = new int[]{FLAG_HIDE_BANDS, FLAG_HIDE_MAGNET, FLAG_HIDE_ENDER, FLAG_HIDE_LOCK, FLAG_SHOW_NAME}[what];
		this.setFlag(flag, !this.hasFlag(flag));
	}

	/* -------------------------------------------------------------------------
	 * Keys
	 * ------------------------------------------------------------------------- */

	public int keySerial() {
		return this.keySerial;
	}

	/** Fresh key in hand, old keys gone stale. */
	public void bindKey(final ItemStack key) {
		// The serial rises before the binding is written, so the new key carries the new value and
		// keys holding an older serial no longer match; a lootling without a ribbon writes red
		// onto the key, and an unnamed one an empty name.
		this.keySerial++;
		final DyeColor lock = this.getLockColor();
		KeyBinding.set(key, new KeyBinding(this.getUUID(), this.keySerial,
				this.hasCustomName() ? this.getCustomName().getString() : "",
				lock == null ? DyeColor.RED : lock, this.hasFlag(FLAG_ENDER)));
		LootlingIndex.update(this);
	}

	/** Picks a lock colour the owner's other lootlings do not use. */
	private void pickLockColor() {
		// Only acts on the server when no colour is set and an owner exists; the index's freeColor
		// chooses from this owner's other lootlings.
		final UUID owner = this.getOwnerReference() == null ? null : this.getOwnerReference().getUUID();
		if (this.getLockColor() == null && owner != null && this.level() instanceof net.minecraft.server.level.ServerLevel level) {
			this.setLockColor(LootlingIndex.get(level.getServer()).freeColor(owner, this.getUUID()));
			LootlingIndex.update(this);
		}
	}

	public void setMode(final LootlingMode mode) {
		// STAY sits, WANDER records the current block as home, and any mode other than FOLLOW
		// drops the target; navigation and jumping are stopped in every case so movement from the
		// old mode does not carry over.
		this.entityData.set(DATA_MODE, mode.ordinal());
		this.setOrderedToSit(mode == LootlingMode.STAY);
		this.setInSittingPose(mode == LootlingMode.STAY);
		if (mode == LootlingMode.WANDER) {
			this.home = this.blockPosition();
		}
		if (mode != LootlingMode.FOLLOW) {
			this.setTarget(null);
		}
		this.getNavigation().stop();
		this.jumping = false;
	}

	public void setWild(final boolean wild) {
		this.setFlag(FLAG_WILD, wild);
	}

	/* -------------------------------------------------------------------------
	 * Tier upgrades
	 * ------------------------------------------------------------------------- */

	public void setTier(final LootlingTier tier) {
		// Order matters: the tier is stored first, then the inventory takes the new slot count,
		// then attributes follow the tier with a full heal.
		this.entityData.set(DATA_TIER, tier.ordinal());
		this.resizeInventory(tier.slots());
		this.applyTierAttributes(true);
	}

	private void resizeInventory(final int slots) {
		// Same size leaves the container object as it is.
		if (this.inventory.getContainerSize() == slots) {
			return;
		}
		final SimpleContainer resized = new SimpleContainer(slots);
		final java.util.List<ItemStack> overflow = new java.util.ArrayList<>();
		// Stacks in slots that still exist move over unchanged; stacks in slots past the new size
		// are set aside.
		for (int i = 0; i < this.inventory.getContainerSize(); i++) {
			final ItemStack stack = this.inventory.getItem(i);
			if (i < slots) {
				resized.setItem(i, stack);
			} else if (!stack.isEmpty()) {
				overflow.add(stack);
			}
		}
		// The field must point at the new container before insert runs, because insert writes into
		// this.inventory.
		this.inventory = resized;
		for (final ItemStack stack : overflow) {
			// Overflow is merged into matching stacks and free slots first; only what still does
			// not fit drops, and only on the server. Example: shrinking to 18 slots with 10 stone
			// in slot 20 tops up a partial stone stack before any stone drops.
			final ItemStack rest = this.insert(stack);
			if (!rest.isEmpty() && this.level() instanceof ServerLevel server) {
				this.spawnAtLocation(server, rest);
			}
		}
	}

	private void applyTierAttributes(final boolean heal) {
		final LootlingTier tier = this.getTier();
		this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(tier.health());
		this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(tier.damage());
		this.getAttribute(Attributes.ARMOR).setBaseValue(tier.armor());
		this.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(tier.knockbackResistance());
		// heal is true for upgrades, which fill health to the new maximum; on load it is false and
		// health is only cut down to the maximum, keeping damage taken.
		if (heal) {
			this.setHealth(this.getMaxHealth());
		} else if (this.getHealth() > this.getMaxHealth()) {
			this.setHealth(this.getMaxHealth());
		}
	}

	@Override
	public boolean fireImmune() {
		return this.getTier().fireproof() || super.fireImmune();
	}

	/* -------------------------------------------------------------------------
	 * Inventory
	 * ------------------------------------------------------------------------- */

	/** Packs what fits; returns the remainder. */
	public ItemStack insert(final ItemStack stack) {
		// Empty input returns EMPTY; the caller's stack is never changed, since the work is done
		// on a copy, so callers compare counts to learn what moved.
		if (stack.isEmpty()) {
			return ItemStack.EMPTY;
		}
		if (!canHold(stack)) {
			return stack.copy();
		}
		ItemStack rest = stack.copy();
		// First pass tops up matching stacks; example: 40 cobblestone with a slot of 50 moves 14
		// there, then the second pass puts the other 26 into the first empty slot.
		for (int i = 0; i < this.inventory.getContainerSize() && !rest.isEmpty(); i++) {
			final ItemStack slot = this.inventory.getItem(i);
			if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, rest)) {
				// Capped by both the item's own limit and the container's.
				final int max = Math.min(slot.getMaxStackSize(), this.inventory.getMaxStackSize());
				final int move = Math.min(rest.getCount(), max - slot.getCount());
				if (move > 0) {
					slot.grow(move);
					rest.shrink(move);
				}
			}
		}
		for (int i = 0; i < this.inventory.getContainerSize() && !rest.isEmpty(); i++) {
			if (this.inventory.getItem(i).isEmpty()) {
				final int move = Math.min(rest.getCount(), Math.min(rest.getMaxStackSize(), this.inventory.getMaxStackSize()));
				this.inventory.setItem(i, rest.split(move));
			}
		}
		// Marks the container changed even when nothing fitted.
		this.inventory.setChanged();
		return rest;
	}

	/** Lootling chests do not nest. */
	public static boolean canHold(final ItemStack stack) {
		return !(stack.getItem() instanceof LootlingChestItem);
	}

	/**
	 * Answers whether at least one more of the item fits, not whether the whole stack does; chest
	 * items always fail.
	 */
	private boolean hasSpaceFor(final ItemStack stack) {
		if (!canHold(stack)) {
			return false;
		}
		for (int i = 0; i < this.inventory.getContainerSize(); i++) {
			final ItemStack slot = this.inventory.getItem(i);
			if (slot.isEmpty()) {
				return true;
			}
			if (ItemStack.isSameItemSameComponents(slot, stack)
					&& slot.getCount() < Math.min(slot.getMaxStackSize(), this.inventory.getMaxStackSize())) {
				return true;
			}
		}
		return false;
	}

	/** Merges duplicates, then orders them by item registry id, fullest first. */
	public int sortInventory() {
		// Builds a merged list of copies, sorts it, and rewrites every slot; returns the number of
		// stacks left.
		final java.util.List<ItemStack> stacks = new java.util.ArrayList<>();
		for (int i = 0; i < this.inventory.getContainerSize(); i++) {
			final ItemStack stack = this.inventory.getItem(i);
			if (stack.isEmpty()) continue;
			// Each stack tops up earlier entries of the same item and components, capped by the
			// item's max size; what is left becomes a new entry. Example: two 40-dirt stacks
			// become 64 and 16.
			for (final ItemStack existing : stacks) {
				if (ItemStack.isSameItemSameComponents(existing, stack)
						&& existing.getCount() < existing.getMaxStackSize()) {
					final int move = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
					existing.grow(move);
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
		// Sorted by item registry id, then by count descending, so partial stacks of an item come
		// after full ones.
		stacks.sort(java.util.Comparator
				.<ItemStack>comparingInt(s -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getId(s.getItem()))
				.thenComparing(s -> -s.getCount()));
		// Merging never adds stacks, so the list fits the container; slots past the list's end are
		// cleared.
		for (int i = 0; i < this.inventory.getContainerSize(); i++) {
			this.inventory.setItem(i, i < stacks.size() ? stacks.get(i) : ItemStack.EMPTY);
		}
		this.inventory.setChanged();
		return stacks.size();
	}

	/** Moves the player's main inventory (not the hotbar) in; optionally only items already stored. */
	public int deposit(final Player player, final boolean matchingOnly) {
		// Only slots 9 up to INVENTORY_SIZE are taken, leaving the hotbar at 0 to 8 untouched;
		// returns the number of items moved.
		final Inventory inv = player.getInventory();
		int moved = 0;
		for (int i = 9; i < Inventory.INVENTORY_SIZE; i++) {
			final ItemStack stack = inv.getItem(i);
			if (stack.isEmpty()) continue;
			// With matchingOnly, a stack is skipped unless some slot already holds the same item
			// and components.
			if (matchingOnly && !this.containsItem(stack)) continue;
			final int before = stack.getCount();
			final ItemStack rest = this.insert(stack);
			// The player's slot gets insert's remainder, which is empty when everything fitted.
			inv.setItem(i, rest);
			moved += before - rest.getCount();
		}
		return moved;
	}

	/** Moves everything into the player's inventory; returns the number of items moved. */
	public int takeAll(final Player player) {
		final Inventory inv = player.getInventory();
		int moved = 0;
		// Three passes per stack: top up matching stacks anywhere in the player's inventory, then
		// fill empty main slots, then empty hotbar slots.
		for (int i = 0; i < this.inventory.getContainerSize(); i++) {
			final ItemStack stack = this.inventory.getItem(i);
			if (stack.isEmpty()) continue;
			final int before = stack.getCount();
			give(inv, stack, 0, Inventory.INVENTORY_SIZE, true);  // merge into the player's own stacks first
			give(inv, stack, 9, Inventory.INVENTORY_SIZE, false); // main inventory
			give(inv, stack, 0, 9, false);  // hotbar overflow
			moved += before - stack.getCount();
			// Whatever did not fit stays in this lootling's slot.
			this.inventory.setItem(i, stack.isEmpty() ? ItemStack.EMPTY : stack);
		}
		inv.setChanged();
		this.inventory.setChanged();
		return moved;
	}

	private static void give(final Inventory inv, final ItemStack stack, final int from, final int to, final boolean ontoStacks) {
		// Works on stack in place; with ontoStacks only matching stacks below max are topped up,
		// otherwise only empty slots are filled.
		final int max = Math.min(stack.getMaxStackSize(), inv.getMaxStackSize());
		for (int j = from; j < to && !stack.isEmpty(); j++) {
			final ItemStack slot = inv.getItem(j);
			if (ontoStacks) {
				if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < max) {
					final int move = Math.min(stack.getCount(), max - slot.getCount());
					slot.grow(move);
					stack.shrink(move);
				}
			} else if (slot.isEmpty()) {
				inv.setItem(j, stack.split(Math.min(stack.getCount(), max)));
			}
		}
	}

	public void cheer() {
		this.playSound(ModSounds.HAPPY.get(), 0.7f, 1f);
		this.level().broadcastEntityEvent(this, EVENT_HAPPY);
	}

	public void gulp() {
		this.playSound(ModSounds.CHOMP.get(), 0.7f, 1.15f);
		this.level().broadcastEntityEvent(this, EVENT_CHOMP);
	}

	private boolean containsItem(final ItemStack stack) {
		for (int i = 0; i < this.inventory.getContainerSize(); i++) {
			if (ItemStack.isSameItemSameComponents(this.inventory.getItem(i), stack)) {
				return true;
			}
		}
		return false;
	}

	/* -------------------------------------------------------------------------
	 * Viewers (lid animation) and menus
	 * ------------------------------------------------------------------------- */

	public void addViewer() {
		// Only the first viewer plays the open sound; each call must be paired with removeViewer
		// for the count to return to zero.
		final int viewers = this.entityData.get(DATA_VIEWERS);
		this.entityData.set(DATA_VIEWERS, viewers + 1);
		if (viewers == 0) {
			this.playSound(ModSounds.OPEN.get(), 0.6f, 1f + (this.random.nextFloat() - 0.5f) * 0.1f);
		}
	}

	public void removeViewer() {
		// Clamped at zero, so an extra call cannot drive the count negative.
		final int viewers = Math.max(0, this.entityData.get(DATA_VIEWERS) - 1);
		this.entityData.set(DATA_VIEWERS, viewers);
		if (viewers == 0) {
			this.playSound(ModSounds.CLOSE.get(), 0.6f, 1f + (this.random.nextFloat() - 0.5f) * 0.1f);
			// FULL ends up set only when no slot is empty and no partial stick stack exists, so
			// with no sticks stored it means no empty slot is left.
			this.setFlag(FLAG_FULL, !this.hasSpaceFor(new ItemStack(net.minecraft.world.item.Items.STICK))
					&& !this.hasAnySpace());
		}
	}

	private boolean hasAnySpace() {
		for (int i = 0; i < this.inventory.getContainerSize(); i++) {
			if (this.inventory.getItem(i).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/** Out of reach or vanished means the viewer is done; the menu closes. */
	public boolean stillValidFor(final Player player) {
		// 64 is 8 blocks squared; hiding also invalidates the menu.
		return this.isAlive() && !this.isHiding() && player.distanceToSqr(this) <= 64.0;
	}

	/* -------------------------------------------------------------------------
	 * Interaction
	 * ------------------------------------------------------------------------- */

	@Override
	public InteractionResult mobInteract(final Player player, final InteractionHand hand) {
		// Wild, then unclaimed, then owned branches are checked in order; each returns, so one
		// click does at most one thing.
		final ItemStack stack = player.getItemInHand(hand);

		if (this.isWild()) {
			// A wild lootling only reacts to a treat while hiding; every other click passes.
			if (this.isHiding() && stack.is(ModTags.TREATS)) {
				if (!this.level().isClientSide()) {
					// One treat is consumed and the lootling is tamed by this player.
					usePlayerItem(player, hand, stack);
					this.tameWild(player);
				}
				return InteractionResult.SUCCESS;
			}
			return InteractionResult.PASS;
		}

		// Unclaimed lootlings accept any key to claim, or dressing and opening while dormant.
		if (!this.isTame()) {
			if (stack.getItem() instanceof LootlingKeyItem) {
				if (!this.level().isClientSide()) {
					this.claim(player, stack);
				}
				return InteractionResult.SUCCESS;
			}
			// Unclaimed but dormant: anyone may dress or open it. Otherwise
			// tapping it says it is unclaimed.
			if (this.isDormant()) {
				return this.dressOrOpen(player, hand, stack);
			}
			// The unclaimed message goes out only for an empty hand, server-side.
			if (stack.isEmpty() && !this.level().isClientSide()) {
				player.sendOverlayMessage(Component.translatable("lootlings.message.unclaimed", this.getDisplayName()));
			}
			return InteractionResult.PASS;
		}

		final boolean owner = this.isOwnedBy(player);

		// Treats feed a tame lootling whoever offers them, before ownership is checked.
		if (stack.is(ModTags.TREATS)) {
			if (!this.level().isClientSide()) {
				this.feed(player, hand, stack);
			}
			return InteractionResult.SUCCESS;
		}

		if (!owner) {
			// With OWNER_ONLY off, a non-owner with an empty hand may open a lootling that is not
			// hiding; otherwise the click is refused. Both paths return SUCCESS so no further
			// handling runs.
			if (!LootlingsConfig.get(LootlingsConfig.OWNER_ONLY) && !this.isHiding() && stack.isEmpty() && player instanceof ServerPlayer sp) {
				this.openInventory(sp);
				return InteractionResult.SUCCESS;
			}
			if (!this.level().isClientSide()) {
				this.refuse(player);
			}
			return InteractionResult.SUCCESS;
		}

		// The owner's key wakes a dormant lootling.
		if (this.isDormant() && stack.getItem() instanceof LootlingKeyItem
				&& !player.isSecondaryUseActive()) {
			// Sneaking with a key falls through to key binding below instead.
			if (!this.level().isClientSide()) this.wakeUp();
			return InteractionResult.SUCCESS;
		}

		// A held keepsake is handed back before anything else, whatever the owner is holding.
		if (this.hasKeepsake() && player instanceof ServerPlayer sp) {
			this.restoreKeepsake(sp);
			return InteractionResult.SUCCESS;
		}

		// Sneaking with a key binds it to this lootling.
		if (stack.getItem() instanceof LootlingKeyItem && player.isSecondaryUseActive()) {
			// Binding runs on the server only; the client still reports success.
			if (!this.level().isClientSide()) this.takeKey(player, stack);
			return InteractionResult.SUCCESS;
		}

		return this.dressOrOpen(player, hand, stack);
	}

	/** Dye, upgrade, skin, mode toggle, name tag or lead, otherwise the inventory. */
	private InteractionResult dressOrOpen(final Player player, final InteractionHand hand, final ItemStack stack) {
		// Dyes the lock ribbon.
		final DyeColor dye = stack.get(net.minecraft.core.component.DataComponents.DYE);
		// Any item carrying dye data recolours the ribbon; the current colour passes without
		// consuming the dye.
		if (dye != null) {
			if (dye == this.getLockColor()) return InteractionResult.PASS;
			if (!this.level().isClientSide()) {
				this.paintLock(dye);
				stack.consume(1, player);
			}
			return InteractionResult.SUCCESS;
		}

		if (stack.getItem() instanceof UpgradeItem upgrade) {
			if (!this.level().isClientSide()) {
				// Checks for order and free slots happen inside applyUpgrade; the click counts as
				// handled even when the upgrade is refused.
				this.applyUpgrade(player, stack, upgrade);
			}
			return InteractionResult.SUCCESS;
		}

		// Planks change the wood skin
		final LootlingSkin skin = LootlingSkin.byPlanks(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
		// Null means the item maps to no skin; a skin equal to the current one passes without
		// consuming the planks.
		if (skin != null) {
			if (skin == this.getSkin()) {
				return InteractionResult.PASS;
			}
			if (!this.level().isClientSide()) {
				this.setSkin(skin);
				stack.consume(1, player);
				this.playSound(net.minecraft.sounds.SoundEvents.WOOD_PLACE, 1f, 1.2f);
				this.level().broadcastEntityEvent(this, EVENT_UPGRADE);
				if (player instanceof ServerPlayer serverPlayer) Awards.award(serverPlayer, "new_coat");
			}
			return InteractionResult.SUCCESS;
		}

		// Sneak-right-click toggles between Stay and Follow
		if (stack.isEmpty() && player.isSecondaryUseActive() && !this.isDormant()) {
			// Toggles only between STAY and FOLLOW; from WANDER it goes to STAY.
			if (!this.level().isClientSide()) {
				final LootlingMode next = this.getMode() == LootlingMode.STAY ? LootlingMode.FOLLOW : LootlingMode.STAY;
				this.setMode(next);
				player.sendOverlayMessage(Component.translatable("lootlings.message.mode." + next.id(), this.getDisplayName()));
			}
			return InteractionResult.SUCCESS;
		}

		// Name tags and leads get the vanilla handling.
		if (!stack.isEmpty() && (stack.is(net.minecraft.world.item.Items.NAME_TAG)
				|| stack.is(net.minecraft.world.item.Items.LEAD))) {
			// Delegates to the base handling for these two items only.
			return super.mobInteract(player, hand);
		}

		// Hiding refuses the menu with a message; stillValidFor closes any already open.
		if (this.isHiding()) {
			if (!this.level().isClientSide()) {
				player.sendOverlayMessage(Component.translatable("lootlings.message.hiding", this.getDisplayName()));
			}
			return InteractionResult.SUCCESS;
		}

		// Only a server player opens the menu; the client returns SUCCESS without doing anything.
		if (player instanceof ServerPlayer sp) {
			this.openInventory(sp);
		}
		return InteractionResult.SUCCESS;
	}

	public void openInventory(final ServerPlayer player) {
		// The extra data written with the open request carries this entity's id and the tier's row
		// count.
		final LootlingTier tier = this.getTier();
		player.openMenu(
				new SimpleMenuProvider((id, inv, p) -> new LootlingMenu(id, inv, this), this.getDisplayName()),
				buf -> {
					buf.writeVarInt(this.getId());
					buf.writeVarInt(tier.rows());
				}
		);
	}

	public void refuse(final Player player) {
		this.level().broadcastEntityEvent(this, EVENT_REFUSE);
		this.playSound(net.minecraft.sounds.SoundEvents.CHEST_LOCKED, 0.8f, 1.3f);
		player.sendOverlayMessage(Component.translatable("lootlings.message.not_yours", this.getDisplayName()));
	}

	private void feed(final Player player, final InteractionHand hand, final ItemStack stack) {
		// Golden apples heal to full; other food heals 1.5 per nutrition point with a floor of 2,
		// and items without food data heal 4. Example: nutrition 4 heals 6, nutrition 1 gives 1.5
		// and is raised to 2.
		final net.minecraft.world.food.FoodProperties food = stack.get(net.minecraft.core.component.DataComponents.FOOD);
		final boolean golden = stack.is(net.minecraft.world.item.Items.GOLDEN_APPLE)
				|| stack.is(net.minecraft.world.item.Items.ENCHANTED_GOLDEN_APPLE);
		final float heal = golden ? this.getMaxHealth() : Math.max(2f, food != null ? food.nutrition() * 1.5f : 4f);
		usePlayerItem(player, hand, stack);
		this.heal(heal);
		this.playSound(net.minecraft.sounds.SoundEvents.GENERIC_EAT.value(), 0.8f, 1.3f);
		this.playSound(ModSounds.HAPPY.get(), 0.7f, 1f);
		this.level().broadcastEntityEvent(this, EVENT_HAPPY);
		if (golden && player instanceof ServerPlayer sp) Awards.award(sp, "golden_treat");
	}

	/** Claims an unowned lootling with an unbound key. */
	private void claim(final Player player, final ItemStack stack) {
		// Keys already bound to any lootling cannot claim; the message names that lootling.
		final KeyBinding bound = KeyBinding.of(stack);
		if (bound != null) {
			// The key already belongs to another lootling.
			player.sendOverlayMessage(Component.translatable("lootlings.key.taken", bound.displayName()));
			return;
		}
		// Stops when Events.roomForAnother says the player cannot take another lootling.
		if (!(this.level() instanceof net.minecraft.server.level.ServerLevel level)
				|| !Events.roomForAnother(level, player)) return;
		this.awaken(player);
		// Cleared directly instead of through wakeUp, so the wake sound and event play once,
		// below.
		if (this.isDormant()) {
			this.setFlag(FLAG_DORMANT, false);
			this.setNoAi(false);
		}
		// Bind a single key split off the stack; the rest stay unbound.
		final ItemStack key = stack.getCount() > 1 ? stack.split(1) : stack;
		// A single-key stack is bound in place; with more keys, the split-off one is bound and the
		// rest stay unbound in hand.
		this.bindKey(key);
		// The split key goes into the player's inventory or, when that is full, drops at the
		// player's position.
		if (key != stack) {
			if (!player.getInventory().add(key)) {
				level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY(), player.getZ(), key));
			}
		}
		this.playSound(ModSounds.WAKE.get(), 1f, 1f);
		this.level().broadcastEntityEvent(this, EVENT_WAKE);
		if (player instanceof ServerPlayer sp) Awards.award(sp, "its_alive");
	}

	/** Sets or clears the custom name, cut to MAX_NAME characters. */
	public void rename(final Player player, final String name) {
		// Refused unless canBeManagedBy allows the player.
		if (!this.canBeManagedBy(player)) {
			this.refuse(player);
			return;
		}
		// Filtered with StringUtil.filterText and stripped before cutting to MAX_NAME; an empty
		// result clears the custom name.
		String clean = net.minecraft.util.StringUtil.filterText(name).strip();
		if (clean.length() > MAX_NAME) clean = clean.substring(0, MAX_NAME);
		this.setCustomName(clean.isEmpty() ? null : Component.literal(clean));
		LootlingIndex.update(this);
	}

	/** Binds a key to this lootling; keys bound earlier go stale. */
	private void takeKey(final Player player, final ItemStack stack) {
		final KeyBinding old = KeyBinding.of(stack);
		// A key for this lootling with the current serial is already valid, so nothing changes; a
		// key holding an older serial of this lootling is rebound and reported as bound.
		if (old != null && old.lootling().equals(this.getUUID()) && old.serial() == this.keySerial) {
			player.sendOverlayMessage(Component.translatable("lootlings.key.already", this.getDisplayName()));
			return;
		}
		final ItemStack key = stack.getCount() > 1 ? stack.split(1) : stack;
		this.bindKey(key);
		if (key != stack) {
			if (!player.getInventory().add(key)) {
				this.level().addFreshEntity(new ItemEntity(this.level(), player.getX(), player.getY(), player.getZ(), key));
			}
		}
		this.playSound(ModSounds.UPGRADE.get(), 0.8f, 1.4f);
		this.level().broadcastEntityEvent(this, EVENT_HAPPY);
		// The rebound message, naming the previous lootling, is used only when the key belonged to
		// a different lootling.
		player.sendOverlayMessage(old != null && !old.lootling().equals(this.getUUID())
				? Component.translatable("lootlings.key.rebound", this.getDisplayName(), old.displayName())
				: Component.translatable("lootlings.key.bound", this.getDisplayName()));
	}

	private void tameWild(final Player player) {
		// Wild is cleared before taming so the wild-only goals stop; target, attacker memory and
		// navigation are reset so it does not keep fighting.
		this.setWild(false);
		this.tame(player);
		this.setMode(LootlingMode.FOLLOW);
		this.setFlag(FLAG_COLLECT, true);
		this.setFlag(FLAG_GUARD, true);
		this.setTarget(null);
		this.setLastHurtByMob(null);
		this.navigation.stop();
		// Heals 40% of max; example: max 20 hiding at 6 rises to 14, above the 12 at which hiding
		// would end, and stopHiding follows anyway.
		this.heal(this.getMaxHealth() * 0.4f);
		this.stopHiding();
		this.playSound(ModSounds.HAPPY.get(), 1f, 1f);
		this.level().broadcastEntityEvent(this, EVENT_HAPPY);
		if (player instanceof ServerPlayer sp) {
			Awards.award(sp, "treat_diplomacy");
			// The lock colour is picked after tame so an owner exists for pickLockColor.
			this.pickLockColor();
			LootlingIndex.update(this);
			sp.sendOverlayMessage(Component.translatable("lootlings.key.hint", this.getDisplayName()));
		}
	}

	/** Tier upgrades go in order; the magnet charm and ender link each fill their slot once. */
	private void applyUpgrade(final Player player, final ItemStack stack,
			final UpgradeItem upgrade) {
		final UpgradeItem.Kind kind = upgrade.kind();
		final Component name = this.getDisplayName();
		if (kind.tier() != null) {
			final LootlingTier current = this.getTier();
			// At or past the upgrade's tier: refused, nothing consumed.
			if (current.ordinal() >= kind.tier().ordinal()) {
				player.sendOverlayMessage(Component.translatable("lootlings.message.upgrade.already", name));
				return;
			}
			// Tiers cannot be skipped; the message names the kind needed for the next tier.
			if (current.next() != kind.tier()) {
				player.sendOverlayMessage(Component.translatable(
						"lootlings.message.upgrade.order", Component.translatable("item.lootlings." + UpgradeItem.Kind.forTier(current.next()).id())));
				return;
			}
			// Menus close before setTier swaps the inventory container.
			this.closeMenus();
			this.setTier(kind.tier());
		} else {
			// Every non-tier kind except MAGNET_CHARM uses slot 1.
			final int slot = kind == UpgradeItem.Kind.MAGNET_CHARM ? 0 : 1;
			if (!this.upgrades.getItem(slot).isEmpty()) {
				player.sendOverlayMessage(Component.translatable("lootlings.message.upgrade.already", name));
				return;
			}
			// setItem fires the upgrades container's setChanged, which sets the matching flag and
			// updates the index.
			this.upgrades.setItem(slot, stack.copyWithCount(1));
		}
		// Reached only after a successful upgrade; every refusal returns before consuming.
		stack.consume(1, player);
		this.playSound(ModSounds.UPGRADE.get(), 1f, 1f);
		this.level().broadcastEntityEvent(this, EVENT_UPGRADE);
		player.sendOverlayMessage(Component.translatable("lootlings.message.upgrade.done", name,
				Component.translatable("item.lootlings." + kind.id())));
		if (player instanceof ServerPlayer sp) {
			// Exhaustive switch, so a new Kind needs an award entry here to compile.
			Awards.award(sp, switch (kind) {
				case IRON_BANDS -> "iron_bands"; case GOLDEN_BANDS -> "golden_bands";
				case DIAMOND_BANDS -> "bigger_inside"; case NETHERITE_PLATING -> "forged_in_fire";
				case MAGNET_CHARM -> "magnetic"; case ENDER_LINK -> "ender_link";
			});
			LootlingIndex.update(this);
		}
	}

	public void closeMenus() {
		// Scans the players of this level and closes any whose open LootlingMenu belongs to this
		// entity.
		if (this.level() instanceof ServerLevel server) {
			for (final ServerPlayer player : server.players()) {
				if (player.containerMenu instanceof LootlingMenu menu && menu.lootling() == this) {
					player.closeContainer();
				}
			}
		}
	}

	/* -------------------------------------------------------------------------
	 * Keepsake - player items held apart from the inventory
	 * ------------------------------------------------------------------------- */

	/** Moves the player's items into the keepsake. Returns the number of stacks kept. */
	public int storeKeepsake(final ServerPlayer player) {
		// Empties every slot of the player's inventory up to getContainerSize, recording the
		// original slot with each kept stack.
		final Inventory inv = player.getInventory();
		int kept = 0;
		for (int i = 0; i < inv.getContainerSize(); i++) {
			final ItemStack stack = inv.getItem(i);
			if (stack.isEmpty()) continue;
			// The slot is cleared before the check, so stacks with the prevent-drop effect are
			// removed and not kept.
			inv.setItem(i, ItemStack.EMPTY);
			// Items that must not drop (curse of vanishing) are removed, not kept.
			if (net.minecraft.world.item.enchantment.EnchantmentHelper.has(stack, net.minecraft.world.item.enchantment.EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) {
				continue;
			}
			this.keepsake.add(new net.minecraft.world.ItemStackWithSlot(i, stack));
			kept++;
		}
		// Only when something was kept does it glow, switch to STAY and stop hiding; collection
		// also pauses while the keepsake is held.
		if (kept > 0) {
			this.setFlag(FLAG_KEEPSAKE, true);
			this.setGlowingTag(true);
			this.setMode(LootlingMode.STAY);
			this.stopHiding();
			this.playSound(ModSounds.KEEPSAKE.get(), 1f, 1f);
			this.level().broadcastEntityEvent(this, EVENT_KEEPSAKE);
			LootlingIndex.update(this);
		}
		return kept;
	}

	/** Returns items to their original slots when free; the rest go anywhere or drop. */
	public void restoreKeepsake(final ServerPlayer player) {
		// Each stack returns to its recorded slot if that slot is in range and empty; others are
		// collected as leftovers.
		final Inventory inv = player.getInventory();
		int count = 0;
		final java.util.List<ItemStack> leftovers = new java.util.ArrayList<>();
		for (final net.minecraft.world.ItemStackWithSlot entry : this.keepsake) {
			final ItemStack stack = entry.stack();
			final int slot = entry.slot();
			if (slot >= 0 && slot < inv.getContainerSize() && inv.getItem(slot).isEmpty()) {
				inv.setItem(slot, stack);
			} else {
				leftovers.add(stack);
			}
			// Counts every returned entry, whether restored in place or left over.
			count++;
		}
		for (final ItemStack stack : leftovers) {
			// inv.add may take only part of a stack, and whatever remains, or all of it when add
			// fails, drops at the player.
			if (!inv.add(stack) || !stack.isEmpty()) {
				player.spawnAtLocation(player.level(), stack);
			}
		}
		this.keepsake.clear();
		this.setFlag(FLAG_KEEPSAKE, false);
		this.setGlowingTag(false);
		// Ends in FOLLOW regardless of the mode held before storing.
		this.setMode(LootlingMode.FOLLOW);
		// Pushes the refilled slots to the player's open menu.
		player.containerMenu.broadcastChanges();
		this.playSound(ModSounds.HAPPY.get(), 1f, 1f);
		this.level().broadcastEntityEvent(this, EVENT_HAPPY);
		player.sendSystemMessage(Component.translatable("lootlings.message.keepsake.restored", this.getDisplayName(), count));
		Awards.award(player, "safe_and_sound");
		LootlingIndex.update(this);
	}

	/* -------------------------------------------------------------------------
	 * Damage model
	 * ------------------------------------------------------------------------- */

	@Override
	public boolean hurtServer(final ServerLevel level, final DamageSource source, final float damage) {
		// Sources tagged BYPASSES_INVULNERABILITY skip every guard below and are the only ones
		// that can take health under 1.
		final boolean bypass = source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
		// Non-bypassing damage is ignored while dormant or hiding, and falls and drowning never
		// hurt.
		if (!bypass) {
			// No damage while dormant or hiding, nor from falls or drowning.
			if (this.isDormant() || this.isHiding() || source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypeTags.IS_DROWNING)) {
				return false;
			}
			if (source.getEntity() instanceof Player player && this.isOwnedBy(player) && !player.isCreative()) {
				return false; // owners outside creative cannot hurt it
			}
		}
		// Set only around the super call and cleared in finally, so setHealth lets health fall
		// below 1 solely for bypassing damage, even if the call throws.
		this.lethalAllowed = bypass;
		final boolean hurt;
		try {
			// Sitting is set to match the mode before damage is applied.
			this.setOrderedToSit(this.getMode() == LootlingMode.STAY);
			hurt = super.hurtServer(level, source, damage);
		} finally {
			this.lethalAllowed = false;
		}
		// After a non-bypassing hit: wild ones hide at 30% of max or below (at max 40, at 12), and
		// all others faint at 1 health or less.
		if (hurt && this.isAlive() && !bypass) {
			if (this.isWild()) {
				if (this.getHealth() <= this.getMaxHealth() * HIDE_BELOW) {
					this.startHiding();
				}
			} else if (this.getHealth() <= 1f) {
				this.faint();
			}
		}
		return hurt;
	}

	@Override
	public void setHealth(final float health) {
		// On the server, health never drops below 1 unless a bypassing
		// damage source is being applied.
		if (!this.lethalAllowed && health < 1f && this.level() != null && !this.level().isClientSide()
				&& this.isAddedToLevel()) {
			// Below 1 on the server, once in a level and without a bypassing source, health is
			// held at 1; on the client or before the entity is added to a level, values pass
			// through unchanged.
			super.setHealth(1f);
			return;
		}
		super.setHealth(health);
	}

	private void startHiding() {
		// Idempotent; closing menus matches stillValidFor, which fails while hiding.
		if (this.isHiding()) return;
		this.setFlag(FLAG_HIDING, true);
		this.navigation.stop();
		this.setTarget(null);
		this.playSound(ModSounds.HIDE.get(), 1f, 1f);
		this.closeMenus();
	}

	private void stopHiding() {
		this.setFlag(FLAG_HIDING, false);
	}

	@Override
	public boolean canBeSeenAsEnemy() {
		// Dormant or hiding lootlings are not seen as enemies.
		return !this.isDormant() && !this.isHiding() && super.canBeSeenAsEnemy();
	}

	@Override
	public boolean isPushable() {
		// Dormant ones cannot be pushed, but other entities collide with them.
		return !this.isDormant() && super.isPushable();
	}

	@Override
	public boolean canBeCollidedWith(final @Nullable Entity other) {
		return this.isDormant() || super.canBeCollidedWith(other);
	}

	@Override
	public boolean skipAttackInteraction(final Entity attacker) {
		// Returning true skips the attack's damage for any attacker while dormant; only an
		// unclaimed lootling or the attacker's own breaks open, server-side.
		if (this.isDormant()) {
			// Hitting a dormant lootling breaks it open if it is unclaimed or yours.
			if (attacker instanceof Player player && !this.level().isClientSide()
					&& (!this.isTame() || this.isOwnedBy(player))) {
				this.breakOpen();
			}
			return true;
		}
		return super.skipAttackInteraction(attacker);
	}

	@Override
	public boolean doHurtTarget(final ServerLevel level, final Entity target) {
		// The chomp event and sound play even when the hit fails.
		final boolean hit = super.doHurtTarget(level, target);
		this.level().broadcastEntityEvent(this, EVENT_CHOMP);
		this.playSound(ModSounds.CHOMP.get(), 1f, this.isWild() ? 0.8f : 1f);
		if (hit && target instanceof Enemy && this.getOwner() instanceof ServerPlayer owner) {
			Awards.award(owner, "chomp");
		}
		return hit;
	}

	public boolean wantsToAttack(final LivingEntity target, final LivingEntity owner) {
		// Excludes creepers, ghasts, armor stands, the owner's pets and lootlings, and players the
		// owner may not harm; owners are compared by object identity.
		if (target instanceof Creeper || target instanceof Ghast || target instanceof ArmorStand) {
			return false;
		}
		if (target instanceof TamableAnimal tameable && tameable.isTame() && tameable.getOwner() == owner) {
			return false;
		}
		if (target instanceof Player targetPlayer && owner instanceof Player ownerPlayer && !ownerPlayer.canHarmPlayer(targetPlayer)) {
			return false;
		}
		if (target instanceof Lootling other && other.isTame() && other.getOwner() == owner) {
			return false;
		}
		return true;
	}

	@Override
	public void onBelowWorld() {
		// The base void handling runs only when rescue returns false.
		if (this.rescue()) return;
		super.onBelowWorld();
	}

	/** Saves a tame lootling from the void: to its owner, else onto the surface or the world spawn. */
	private boolean rescue() {
		// Only tame lootlings on the server are rescued.
		if (!(this.level() instanceof ServerLevel server) || !this.isTame()) return false;
		if (this.getOwner() instanceof ServerPlayer owner && owner.isAlive()) {
			// A failed teleport to a live owner returns false and falls back to the base handling
			// instead of the surface.
			return LootlingTravel.teleportTo(this, owner.level(), owner.position()) != null;
		}
		int x = net.minecraft.util.Mth.floor(this.getX());
		int z = net.minecraft.util.Mth.floor(this.getZ());
		// Lands on the first free y above the column's top motion-blocking block, at the block
		// centre.
		int y = server.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z);
		if (y <= server.getMinY()) {
			// No ground in this column: use the world spawn.
			final BlockPos spawn = server.getRespawnData().pos();
			x = spawn.getX();
			z = spawn.getZ();
			y = server.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z);
		}
		this.setDeltaMovement(Vec3.ZERO);
		this.snapTo(x + 0.5, y, z + 0.5, this.getYRot(), this.getXRot());
		// Reset so the landing does not count the void fall.
		this.fallDistance = 0;
		return true;
	}

	/* -------------------------------------------------------------------------
	 * Ticking
	 * ------------------------------------------------------------------------- */

	@Override
	public void tick() {
		super.tick();
		// Dormant server lootlings heal 1 per 20 ticks and, when tame, refresh their index entry
		// every 40 ticks.
		if (this.level().isClientSide()) {
			this.clientTick();
		} else if (this.isDormant()) {
			// Dormant lootlings heal slowly.
			if (this.tickCount % 20 == 0 && this.getHealth() < this.getMaxHealth()) this.heal(1f);
			// Keeps the index entry fresh.
			if (this.tickCount % 40 == 0 && this.isTame()) LootlingIndex.update(this);
		}
	}

	@Override
	protected void customServerAiStep(final ServerLevel level) {
		super.customServerAiStep(level);

		// Hiding heals 1 per 20 ticks and ends at 60% of max; otherwise health regains 1 per 100
		// ticks.
		if (this.isHiding()) {
			if (this.tickCount % 20 == 0) {
				this.heal(1f);
			}
			if (this.getHealth() >= this.getMaxHealth() * UNHIDE_AT) {
				this.stopHiding();
				this.playSound(ModSounds.OPEN.get(), 0.6f, 1.3f);
			}
		} else if (this.tickCount % 100 == 0 && this.getHealth() < this.getMaxHealth()) {
			this.heal(1f);
		}

		// Wild lootlings only run the loneliness check; untamed non-wild ones stop here.
		if (this.isWild()) {
			this.wildTick(level);
			return;
		}
		if (!this.isTame()) {
			return;
		}

		// Only when the tier is not fireproof and an owner is known does it try the base teleport
		// to the owner out of lava.
		if (this.isInLava() && !this.fireImmune() && this.getOwner() != null) {
			this.tryToTeleportToOwner();
		}

		// Collection pauses while hiding, dormant or holding a keepsake.
		if (this.hasFlag(FLAG_COLLECT) && !this.isHiding() && !this.isDormant() && !this.hasKeepsake()) {
			this.collect(level);
		}

		// Every 40 ticks a missing lock colour is retried and the index entry refreshed.
		if (this.tickCount % 40 == 0) {
			if (this.getLockColor() == null) this.pickLockColor();
			LootlingIndex.update(this);
		}
	}

	/** Picks up nearby items; with the magnet, pulls them in and sends XP orbs to the owner. */
	private void collect(final ServerLevel level) {
		// The search box is the bounding box grown by the config radius, larger with the magnet;
		// distances are measured to a point 0.6 above the feet.
		final boolean magnet = this.hasFlag(FLAG_MAGNET);
		final double radius = magnet ? LootlingsConfig.get(LootlingsConfig.MAGNET_RADIUS) : LootlingsConfig.get(LootlingsConfig.COLLECT_RADIUS);
		final AABB area = this.getBoundingBox().inflate(radius);
		final Vec3 mouth = this.position().add(0, 0.6, 0);

		boolean full = false;
		for (final ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, area,
				e -> e.isAlive() && !e.hasPickUpDelay() && canHold(e.getItem()))) {
			final ItemStack stack = item.getItem();
			// Any item that cannot fit sets FULL for this pass; since FULL is recomputed each
			// call, it clears once nothing is refused.
			if (!this.hasSpaceFor(stack)) {
				full = true;
				continue;
			}
			final double dist = item.position().distanceTo(mouth);
			// With the magnet, far items are pulled toward the mouth.
			if (dist > 1.4 && magnet) {
				// Magnet pull: items farther than 1.4 blocks get a velocity toward the mouth plus
				// a 0.11 lift and are not eaten this tick. Example: at 5 blocks the speed is 0.26
				// + 0.6 / 5 = 0.38.
				final Vec3 pull = mouth.subtract(item.position()).normalize().scale(0.26 + 0.6 / Math.max(1, dist));
				item.setDeltaMovement(pull.x, pull.y + 0.11, pull.z);
				continue;
			}
			// Not close enough to eat yet: keep it on the floor.
			if (dist > radius + 0.5) continue;

			// Reached for items within radius + 0.5 of the mouth, or within 1.4 with the magnet;
			// insert does not change the item's stack, so the count difference is what was taken.
			final int before = stack.getCount();
			final ItemStack rest = this.insert(stack);
			final int taken = before - rest.getCount();
			if (taken > 0) {
				// take sends the pickup animation for the taken count before the item entity is
				// discarded or shrunk.
				this.take(item, taken);
				this.collected += taken;
				if (rest.isEmpty()) {
					item.discard();
				} else {
					item.setItem(rest);
				}
				if (this.collected >= 1000 && this.getOwner() instanceof ServerPlayer owner) Awards.award(owner, "hoarder");
			}
		}
		this.setFlag(FLAG_FULL, full);

		// XP orbs in the same box jump to the owner only when the owner is in this level within 32
		// blocks, compared as 1024 squared.
		if (magnet && this.getOwner() instanceof ServerPlayer owner && owner.level() == level
				&& owner.distanceToSqr(this) < 32 * 32) {
			for (final ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, area, Entity::isAlive)) {
				orb.setPos(owner.getX(), owner.getY() + 0.5, owner.getZ());
			}
		}
	}

	private void wildTick(final ServerLevel level) {
		// Only the nearest player within 24 blocks is checked; a non-spectator there resets the
		// count.
		final net.minecraft.world.entity.player.Player near = level.getNearestPlayer(this, 24);
		if (near != null && !near.isSpectator()) {
			this.lonelyTicks = 0;
			return;
		}
		if (++this.lonelyTicks > 600) {
			this.settle(level);
		}
	}

	/** Left alone long enough, a wild lootling turns into a chest block holding its contents. */
	private void settle(final ServerLevel level) {
		final BlockPos pos = this.blockPosition();
		final net.minecraft.world.level.block.state.BlockState here = level.getBlockState(pos);
		// A blocked spot or fluid sets the counter to 300, so settling is retried after about 300
		// more lonely ticks.
		if (!(here.canBeReplaced() && level.getFluidState(pos).isEmpty())) {
			this.lonelyTicks = 300;
			return;
		}
		final net.minecraft.world.level.block.state.BlockState chest = Blocks.CHEST.defaultBlockState()
				.setValue(net.minecraft.world.level.block.ChestBlock.FACING, this.getDirection().getOpposite());
		level.setBlockAndUpdate(pos, chest);
		if (level.getBlockEntity(pos) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity be) {
			// Copies slot by slot up to the smaller of the two container sizes.
			for (int i = 0; i < Math.min(be.getContainerSize(), this.inventory.getContainerSize()); i++) {
				be.setItem(i, this.inventory.getItem(i).copy());
			}
			be.setChanged();
			this.inventory.clearContent();
		}
		this.discard();
	}

	private void clientTick() {
		final LootlingMotion.Inputs in = this.motionInputs;
		// Per-tick movement from the previous position drives the procedural motion.
		in.dx = this.getX() - this.xo;
		in.dz = this.getZ() - this.zo;
		in.inWater = this.isInWater();
		in.sitting = this.isInSittingPose() || this.isDormant();
		// Hiding overrides sitting.
		if (this.isHiding()) in.sitting = false;
		in.hiding = this.isHiding();
		in.viewed = this.isViewed();
		in.wild = this.isWild();
		// Dormant counts as asleep only while no menu is open, so an opened chest looks awake.
		in.asleep = this.isAsleep() || this.isDormant() && !this.isViewed();
		in.seed = this.getId();
		this.motion.tick(in);

		// Keepsake holders emit soul fire every 8 ticks; the smoke below marks a full, tame, awake
		// lootling every 30 ticks.
		if (this.hasKeepsake() && this.tickCount % 8 == 0) {
			this.particle(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, 1, 0.02);
		}
		// Portal sparks while the ender link is shown.
		if (this.showsEnder() && this.random.nextInt(14) == 0) {
			this.particle(net.minecraft.core.particles.ParticleTypes.PORTAL, 1, 0.3);
		}
		if (this.isAsleep() && this.tickCount % 40 == 0) {
			this.level().addParticle(ModParticles.SNOOZE.get(), this.getX(), this.getY() + 0.9, this.getZ(), 0, 0.03, 0);
		}
		if (this.hasFlag(FLAG_FULL) && this.tickCount % 30 == 0 && this.isTame() && !this.isDormant()) {
			this.particle(net.minecraft.core.particles.ParticleTypes.SMOKE, 2, 0.02);
		}
	}

	private void particle(final net.minecraft.core.particles.ParticleOptions type, final int count, final double speed) {
		// Particles start within 0.6 of the body horizontally and 0.5 to 1 above the feet, with
		// random velocity scaled by speed whose upward part is never negative.
		for (int i = 0; i < count; i++) {
			this.level().addParticle(type,
					this.getRandomX(0.6), this.getY() + 0.5 + this.random.nextDouble() * 0.5, this.getRandomZ(0.6),
					(this.random.nextDouble() - 0.5) * speed, this.random.nextDouble() * speed, (this.random.nextDouble() - 0.5) * speed);
		}
	}

	/** Night and nobody watching: curl up and doze. */
	public boolean isAsleep() {
		// Excludes dormant lootlings; clientTick counts those as asleep separately.
		return this.isTame() && this.isInSittingPose() && !this.isViewed() && !this.hasKeepsake()
				&& !this.isDormant() && this.level().isDarkOutside();
	}

	@Override
	public void handleEntityEvent(final byte id) {
		// Runs on the client for events the server broadcasts; motion reacts and particles burst
		// around the body.
		switch (id) {
			case EVENT_CHOMP -> this.motion.chomp();
			case EVENT_HAPPY -> {
				this.motion.happy();
				this.particle(net.minecraft.core.particles.ParticleTypes.HEART, 5, 0.05);
			}
			case EVENT_WAKE -> {
				this.motion.happy();
				this.particle(net.minecraft.core.particles.ParticleTypes.POOF, 12, 0.08);
				this.particle(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER, 10, 0.1);
			}
			case EVENT_SURPRISE -> {
				this.motion.chomp();
				this.particle(net.minecraft.core.particles.ParticleTypes.ANGRY_VILLAGER, 4, 0.05);
				this.particle(net.minecraft.core.particles.ParticleTypes.POOF, 14, 0.1);
			}
			case EVENT_UPGRADE -> {
				this.motion.happy();
				this.particle(net.minecraft.core.particles.ParticleTypes.END_ROD, 12, 0.12);
				this.particle(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER, 6, 0.1);
			}
			case EVENT_KEEPSAKE -> this.particle(net.minecraft.core.particles.ParticleTypes.SOUL, 16, 0.1);
			case EVENT_REFUSE -> {
				this.motion.shake();
				this.particle(net.minecraft.core.particles.ParticleTypes.SMOKE, 6, 0.04);
			}
			case EVENT_DOZE -> this.particle(net.minecraft.core.particles.ParticleTypes.POOF, 10, 0.05);
			default -> super.handleEntityEvent(id);
		}
	}

	/* -------------------------------------------------------------------------
	 * Sounds
	 * ------------------------------------------------------------------------- */

	@Override
	protected @Nullable SoundEvent getAmbientSound() {
		// Silent while hiding, asleep or dormant.
		return this.isHiding() || this.isAsleep() || this.isDormant() ? null : ModSounds.AMBIENT.get();
	}

	@Override
	public int getAmbientSoundInterval() {
		// Higher than the base default of 80, so ambient sounds come less often.
		return 200;
	}

	@Override
	protected SoundEvent getHurtSound(final DamageSource source) {
		return ModSounds.HURT.get();
	}

	@Override
	protected SoundEvent getDeathSound() {
		return ModSounds.HURT.get();
	}

	public float getVoicePitch() {
		// Wild voices range 0.8 to 0.9, tame ones 0.95 to 1.1.
		return this.isWild() ? 0.8f + this.random.nextFloat() * 0.1f : 0.95f + this.random.nextFloat() * 0.15f;
	}

	@Override
	protected void playStepSound(final BlockPos pos, final BlockState state) {
		this.playSound(SoundEvents.WOOD_STEP, 0.15f, 1.5f);
	}

	/* -------------------------------------------------------------------------
	 * Breeding disabled, never despawns
	 * ------------------------------------------------------------------------- */

	@Override
	public boolean isFood(final ItemStack stack) {
		// No item counts as food for breeding; treats are handled in mobInteract instead.
		return false;
	}

	@Override
	public @Nullable AgeableMob getBreedOffspring(final ServerLevel level, final AgeableMob partner) {
		return null;
	}

	@Override
	public boolean canMate(final Animal other) {
		return false;
	}

	@Override
	public boolean removeWhenFarAway(final double distance) {
		// Lootlings are never removed for distance from players.
		return false;
	}

	@Override
	protected void dropEquipment(final ServerLevel level) {
		// Dying drops the inventory, both upgrade items and every keepsake stack, then empties the
		// keepsake list.
		super.dropEquipment(level);
		Containers.dropContents(level, this, this.inventory);
		Containers.dropContents(level, this, this.upgrades);
		for (final net.minecraft.world.ItemStackWithSlot entry : this.keepsake) {
			this.spawnAtLocation(level, entry.stack());
		}
		this.keepsake.clear();
	}

	@Override
	public void remove(final Entity.RemovalReason reason) {
		// Destroyed for good: drop the index entry unless breakOpen packed it.
		if (reason.shouldDestroy() && !this.keepIndexOnRemoval && !this.level().isClientSide()) {
			// Runs only server-side for removals that destroy the entity; chunk unloads keep the
			// index entry.
			LootlingIndex.remove(this);
		}
		super.remove(reason);
	}

	/* -------------------------------------------------------------------------
	 * Persistence
	 * ------------------------------------------------------------------------- */

	@Override
	protected void addAdditionalSaveData(final ValueOutput output) {
		super.addAdditionalSaveData(output);
		// Enums are saved by string id rather than ordinal.
		output.putString("Skin", this.getSkin().id());
		output.putString("Tier", this.getTier().id());
		output.putString("Mode", this.getMode().id());
		output.putBoolean("Collect", this.hasFlag(FLAG_COLLECT));
		output.putBoolean("Guard", this.hasFlag(FLAG_GUARD));
		output.putBoolean("Wild", this.isWild());
		output.putBoolean("Hiding", this.isHiding());
		output.putInt("Collected", this.collected);
		final DyeColor lock = this.getLockColor();
		// Stored by serialized dye name; on load any name that is not a dye colour becomes no
		// ribbon.
		output.putString("Lock", lock == null ? "" : lock.getSerializedName());
		output.putInt("KeySerial", this.keySerial);
		// Display toggles are saved as what is shown.
		output.putBoolean("ShowBands", !this.hasFlag(FLAG_HIDE_BANDS));
		output.putBoolean("ShowMagnet", !this.hasFlag(FLAG_HIDE_MAGNET));
		output.putBoolean("ShowEnder", !this.hasFlag(FLAG_HIDE_ENDER));
		output.putBoolean("ShowLock", !this.hasFlag(FLAG_HIDE_LOCK));
		output.putBoolean("ShowName", this.hasFlag(FLAG_SHOW_NAME));
		output.putBoolean("Dormant", this.isDormant());
		// Upgrade slots go under their own Upgrades child; the main inventory is written at the
		// top level.
		ContainerHelper.saveAllItems(output.child("Upgrades"), this.upgrades.getItems(), false);
		output.storeNullable("Home", BlockPos.CODEC, this.home);
		ContainerHelper.saveAllItems(output, this.nonNullItems(), false);
		// Keepsake entries keep their original player slots for restoreKeepsake.
		final net.minecraft.world.level.storage.ValueOutput.TypedOutputList<net.minecraft.world.ItemStackWithSlot> kept = output.list("Keepsake", net.minecraft.world.ItemStackWithSlot.CODEC);
		for (final net.minecraft.world.ItemStackWithSlot entry : this.keepsake) {
			kept.add(entry);
		}
	}

	@Override
	protected void readAdditionalSaveData(final ValueInput input) {
		super.readAdditionalSaveData(input);
		// Unknown or missing ids fall back to oak, wooden and follow.
		this.setSkin(byName(LootlingSkin.values(), input.getStringOr("Skin", "oak"), LootlingSkin.OAK));
		final LootlingTier tier = byName(LootlingTier.values(), input.getStringOr("Tier", "wooden"), LootlingTier.WOODEN);
		// Tier is written directly with a fresh container of its size instead of setTier, so no
		// overflow handling or heal runs; the items load into it further down.
		this.entityData.set(DATA_TIER, tier.ordinal());
		this.inventory = new SimpleContainer(tier.slots());

		final LootlingMode mode = byName(LootlingMode.values(), input.getStringOr("Mode", "follow"), LootlingMode.FOLLOW);
		// Mode is set directly, not through setMode, so home is not reset; it is read separately
		// below.
		this.entityData.set(DATA_MODE, mode.ordinal());

		// Flags are rebuilt from scratch and written once at the end.
		int flags = 0;
		flags |= input.getBooleanOr("Collect", true) ? FLAG_COLLECT : 0;
		flags |= input.getBooleanOr("Guard", true) ? FLAG_GUARD : 0;
		// Legacy boolean keys upgrade into the modules they sound like.
		flags |= input.getBooleanOr("Magnet", false) ? FLAG_MAGNET : 0;
		flags |= input.getBooleanOr("EnderLink", false) ? FLAG_ENDER : 0;
		flags |= input.getBooleanOr("Wild", false) ? FLAG_WILD : 0;
		flags |= input.getBooleanOr("Hiding", false) ? FLAG_HIDING : 0;
		// Display toggles default to shown.
		flags |= input.getBooleanOr("ShowBands", true) ? 0 : FLAG_HIDE_BANDS;
		flags |= input.getBooleanOr("ShowMagnet", true) ? 0 : FLAG_HIDE_MAGNET;
		flags |= input.getBooleanOr("ShowEnder", true) ? 0 : FLAG_HIDE_ENDER;
		flags |= input.getBooleanOr("ShowLock", true) ? 0 : FLAG_HIDE_LOCK;
		// The nametag defaults to off.
		flags |= input.getBooleanOr("ShowName", false) ? FLAG_SHOW_NAME : 0;
		flags |= input.getBooleanOr("Dormant", false) ? FLAG_DORMANT : 0;
		// Edits the backing list directly, which bypasses setChanged, so the magnet and ender
		// flags are fixed by hand below.
		this.upgrades.getItems().clear();
		ContainerHelper.loadAllItems(input.childOrEmpty("Upgrades"), this.upgrades.getItems());
		// A legacy Magnet or EnderLink key fills its empty slot with the matching item.
		if (input.getBooleanOr("Magnet", false) && this.upgrades.getItem(0).isEmpty()) {
			this.upgrades.getItems().set(0, new ItemStack(ModItems.MAGNET_CHARM.get()));
		}
		if (input.getBooleanOr("EnderLink", false) && this.upgrades.getItem(1).isEmpty()) {
			this.upgrades.getItems().set(1, new ItemStack(ModItems.ENDER_LINK.get()));
		}
		// Whatever sits in the upgrade slots decides the magnet and ender flags, overriding the
		// legacy booleans.
		flags = this.upgrades.getItem(0).isEmpty() ? flags & ~FLAG_MAGNET : flags | FLAG_MAGNET;
		flags = this.upgrades.getItem(1).isEmpty() ? flags & ~FLAG_ENDER : flags | FLAG_ENDER;

		this.collected = input.getIntOr("Collected", 0);
		this.setLockColor(DyeColor.byName(input.getStringOr("Lock", ""), null));
		this.keySerial = input.getIntOr("KeySerial", 0);
		this.home = input.read("Home", BlockPos.CODEC).orElse(null);
		// Loads into the tier-sized list; ContainerHelper skips entries whose slot lies outside
		// it.
		ContainerHelper.loadAllItems(input, this.nonNullItems());

		this.keepsake.clear();
		input.listOrEmpty("Keepsake", net.minecraft.world.ItemStackWithSlot.CODEC).forEach(this.keepsake::add);
		// The keepsake flag follows whether any entries were read.
		if (!this.keepsake.isEmpty()) flags |= FLAG_KEEPSAKE;

		this.entityData.set(DATA_FLAGS, flags);
		// false only clamps health to the tier maximum, keeping saved damage.
		this.applyTierAttributes(false);
	}

	private NonNullList<ItemStack> nonNullItems() {
		// Returns the container's live backing list, so loading writes straight into the
		// inventory.
		return this.inventory.getItems();
	}

	private static <E extends Enum<E>> E byName(final E[] values, final String id, final E fallback) {
		for (final E value : values) {
			// Matches against id() for the three lootling enums and name() for anything else; no
			// match returns the fallback.
			final String valueId = value instanceof LootlingSkin s ? s.id()
					: value instanceof LootlingTier t ? t.id()
					: value instanceof LootlingMode m ? m.id()
					: value.name();
			if (valueId.equals(id)) {
				return value;
			}
		}
		return fallback;
	}

	/** Links a freshly caught lootling to its owner. */
	public void awaken(final Player owner) {
		// Taming comes first so pickLockColor finds an owner; health ends at the maximum.
		this.tame(owner);
		this.pickLockColor();
		this.setWild(false);
		this.setMode(LootlingMode.FOLLOW);
		this.setPersistenceRequired();
		this.setHealth(this.getMaxHealth());
	}

	/** Turns wild and goes after the victim. */
	public void ambush(final Player victim) {
		// Setting wild enables the wild-only goals; the victim becomes the target right away
		// instead of waiting for a target goal.
		this.setWild(true);
		this.setPersistenceRequired();
		this.setTarget(victim);
	}
}
