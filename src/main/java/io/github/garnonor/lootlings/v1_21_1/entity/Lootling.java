/*
 * Implements a tamable chest-mimic mob. Its tier, mode, skin, flag bits, viewer count and lock
 * color live in synched entity data, so the server sets them and clients read them to render and
 * spawn particles. Player clicks flow through mobInteract and dressOrOpen into taming, keys, dyes,
 * skins, upgrades and the bag menu. Damage flows through hurt and setHealth, which turn low health
 * into hiding for a wild mimic or fainting into dormancy for a tame one. Each server AI step
 * regenerates health, then runs either the wild settle timer or the tame item-collection sweep and
 * periodic LootlingIndex refresh. Saving writes the flags as named fields, and loading sets the
 * tier before the items so the bag already has its final size.
 */
package io.github.garnonor.lootlings.v1_21_1.entity;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.common.LootlingMotion;
import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v1_21_1.LootlingsConfig;
import io.github.garnonor.lootlings.v1_21_1.event.Awards;
import io.github.garnonor.lootlings.v1_21_1.event.Events;
import io.github.garnonor.lootlings.v1_21_1.item.KeyBinding;
import io.github.garnonor.lootlings.v1_21_1.item.LootlingChestItem;
import io.github.garnonor.lootlings.v1_21_1.item.LootlingKeyItem;
import io.github.garnonor.lootlings.v1_21_1.item.UpgradeItem;
import io.github.garnonor.lootlings.v1_21_1.menu.LootlingMenu;
import io.github.garnonor.lootlings.v1_21_1.registry.ModItems;
import io.github.garnonor.lootlings.v1_21_1.registry.ModParticles;
import io.github.garnonor.lootlings.v1_21_1.registry.ModSounds;
import io.github.garnonor.lootlings.v1_21_1.registry.ModTags;
import io.github.garnonor.lootlings.v1_21_1.world.LootlingIndex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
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
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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
import net.minecraft.world.item.DyeItem;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A lootling: a wild chest mimic, or, once tamed, a companion that collects
 * items into its own inventory.
 */
public class Lootling extends TamableAnimal {
    // ---- synched data ----
    private static final EntityDataAccessor<Integer> DATA_SKIN = SynchedEntityData.defineId(Lootling.class, EntityDataSerializers.INT);
    /**
     * Tier, mode and skin are stored as enum ordinals and turned back into enums through each
     * enum's byId. Reordering those enum constants therefore changes what live synched values
     * mean. Saves are not affected, because they write the string ids instead.
     */
    private static final EntityDataAccessor<Integer> DATA_TIER = SynchedEntityData.defineId(Lootling.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.defineId(Lootling.class, EntityDataSerializers.INT);
    /**
     * Packs every FLAG_ bit below into one int, so a single synched update carries all the
     * toggles. hasFlag and setFlag are the only accessors, apart from the bulk write during
     * loading.
     */
    private static final EntityDataAccessor<Integer> DATA_FLAGS = SynchedEntityData.defineId(Lootling.class, EntityDataSerializers.INT);
    /** Number of players with this lootling's bag open. */
    private static final EntityDataAccessor<Integer> DATA_VIEWERS = SynchedEntityData.defineId(Lootling.class, EntityDataSerializers.INT);
    /** The lock's dye color id, or -1 for none. */
    private static final EntityDataAccessor<Integer> DATA_LOCK = SynchedEntityData.defineId(Lootling.class, EntityDataSerializers.INT);

    /** Picks up items around it. */
    public static final int FLAG_COLLECT = 1;
    /** Attacks what hurts its owner or what its owner attacks. */
    public static final int FLAG_GUARD = 2;
    /** A magnet charm is slotted in. */
    public static final int FLAG_MAGNET = 4;
    /** An ender link is slotted in. */
    public static final int FLAG_ENDER = 8;
    /** Wild: an untamed mimic. */
    public static final int FLAG_WILD = 16;
    /** Low on health: hiding and ignoring everything. */
    public static final int FLAG_HIDING = 32;
    /** Holding a set of keepsake items. */
    public static final int FLAG_KEEPSAKE = 64;
    /** Its last report: no room for what it tried to pick up. */
    public static final int FLAG_FULL = 128;
    /** Cosmetic: hide the rank bands. */
    public static final int FLAG_HIDE_BANDS = 256;
    /** Cosmetic: hide the magnet charm. */
    public static final int FLAG_HIDE_MAGNET = 512;
    /** Cosmetic: hide the ender link. */
    public static final int FLAG_HIDE_ENDER = 1024;
    /** Cosmetic: hide the lock color. */
    public static final int FLAG_HIDE_LOCK = 2048;
    /** Show the name tag. Off by default. */
    public static final int FLAG_SHOW_NAME = 4096;
    /** Asleep as an inert chest until woken by a key. */
    public static final int FLAG_DORMANT = 8192;

    // ---- client events ----
    /** Chomp: a bite or a gulp. */
    public static final byte EVENT_CHOMP = 101;
    /** A happy burst with hearts. */
    public static final byte EVENT_HAPPY = 102;
    /** Woken up. */
    public static final byte EVENT_WAKE = 103;
    /** Surprise: a snap with angry particles. */
    public static final byte EVENT_SURPRISE = 104;
    /** An upgrade or a new skin was applied. */
    public static final byte EVENT_UPGRADE = 105;
    /** Keepsake stored. */
    public static final byte EVENT_KEEPSAKE = 106;
    /** It refuses: head-shake, smoke. */
    public static final byte EVENT_REFUSE = 107;
    /** Falls asleep in place: a small puff. */
    public static final byte EVENT_DOZE = 108;

    /** Health fraction at or below which a wild lootling hides. */
    private static final float HIDE_BELOW = 0.3f;
    /** Health fraction at which it stops hiding. */
    private static final float UNHIDE_AT = 0.6f;

    /**
     * Starts sized for the wooden tier and is replaced by a new container, not resized in place,
     * in both resizeInventory and readAdditionalSaveData. Anything still holding the earlier
     * reference keeps the old container, which is why applyUpgrade closes open menus before
     * changing the tier.
     */
    private SimpleContainer inventory = new SimpleContainer(LootlingTier.WOODEN.slots());
    /**
     * A keepsake item and the player inventory slot it came from.
     */
    public record Kept(int slot, ItemStack stack) {
    }

    /**
     * Each entry pairs a stack with the player inventory slot it came from. storeKeepsake appends
     * to the list; restoreKeepsake, breakOpen and dropEquipment empty it; it is saved under
     * Keepsake, and FLAG_KEEPSAKE mirrors whether it holds anything.
     */
    private final List<Kept> keepsake = new ArrayList<>();
    /**
     * Set to the current block position each time setMode switches to WANDER. HomeStrollGoal only
     * pulls a tame lootling back toward it when it is non-null.
     */
    @Nullable
    private BlockPos home;
    /**
     * Counts server AI steps a wild mimic spends with no non-spectator player within 24 blocks. It
     * resets to zero whenever a player is near, and it is not saved.
     */
    private int lonelyTicks;
    /**
     * Running total of items picked up by collect, saved as Collected; reaching 1000 grants the
     * owner the hoarder award on each later pickup.
     */
    private int collected;
    /** Lets health drop below 1 while handling damage that bypasses invulnerability. */
    private boolean lethalAllowed;
    /**
     * Two slots: slot 0 holds the magnet charm and slot 1 the ender link. The overridden
     * setChanged keeps FLAG_MAGNET and FLAG_ENDER matching the slot contents whenever the
     * container reports a change. Loading edits the backing list directly, so it bypasses this
     * hook and recomputes both flags itself.
     */
    private final SimpleContainer upgrades = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            Lootling.this.syncUpgradeFlags();
        }
    };
    /**
     * Set when the lootling is packed into an item, so its removal keeps
     * the index record.
     */
    private boolean keepIndexOnRemoval;
    /** Serial of the (one) live key for this lootling; re-keys invalidate old ones. */
    private int keySerial;
    /** Client-side animation, seeded from entity id. */
    public final LootlingMotion motion = new LootlingMotion();
    /** Reused each client tick to avoid allocating a snapshot object. */
    private final LootlingMotion.Inputs motionInputs = new LootlingMotion.Inputs();

    /**
     * Starts every lootling untamed; taming happens later through awaken, tameWild or the
     * inherited tame call.
     */
    public Lootling(EntityType<? extends Lootling> type, Level level) {
        super(type, level);
        setTame(false, false);
    }

    /**
     * Uses wooden-tier values as the registered base. applyTierAttributes later overwrites health,
     * damage, armor and knockback resistance for the actual tier, while movement speed and follow
     * range stay as set here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, LootlingTier.WOODEN.health())
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, LootlingTier.WOODEN.damage())
                .add(Attributes.ARMOR, 0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults: skin and tier id 0, FOLLOW mode, no viewers, and lock id -1, which
        // getLockColor reads as no lock.
        super.defineSynchedData(builder);
        builder.define(DATA_SKIN, 0);
        builder.define(DATA_TIER, 0);
        builder.define(DATA_MODE, LootlingMode.FOLLOW.ordinal());
        // Collect and guard are on by default.
        builder.define(DATA_FLAGS, FLAG_COLLECT | FLAG_GUARD);
        builder.define(DATA_VIEWERS, 0);
        builder.define(DATA_LOCK, -1);
    }

    // ---- goals ----

    /**
     * Runs a goal only while its condition holds.
     */
    private static final class When extends Goal {
        private final Goal goal;
        private final BooleanSupplier condition;

        /**
         * Copies the inner goal's control flags onto the wrapper, so the goal selector locks the
         * same controls (move, look, jump, target) as if the inner goal were registered directly.
         */
        When(Goal goal, BooleanSupplier condition) {
            this.goal = goal;
            this.condition = condition;
            setFlags(goal.getFlags().isEmpty()
                    ? EnumSet.noneOf(Flag.class)
                    : EnumSet.copyOf(goal.getFlags()));
        }

        @Override
        public boolean canUse() {
            // The condition is tested first, so the inner goal's own canUse, which may search for
            // targets or paths, is skipped whenever the condition is false.
            return condition.getAsBoolean() && goal.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            // If the condition turns false while the inner goal is running, this returns false and
            // the selector stops the wrapper, which forwards stop to the inner goal.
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

    /** Holds movement, look and jumping while hiding. */
    private final class HideGoal extends Goal {
        /**
         * Claiming move, look and jump at priority 1 blocks every lower-priority goal that needs
         * those controls while the lootling hides. Those lower goals include leaping, melee,
         * following and strolling.
         */
        HideGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Goal's default canContinueToUse asks canUse again, so this goal ends as soon as
            // FLAG_HIDING is cleared.
            return Lootling.this.isHiding();
        }

        @Override
        public void start() {
            // Drops any path and target once on entry, so the lootling freezes immediately instead
            // of finishing its current move or attack.
            Lootling.this.getNavigation().stop();
            Lootling.this.setTarget(null);
        }
    }

    /** Random stroll that keeps a tame lootling within about ten blocks of its home. */
    private final class HomeStrollGoal extends RandomStrollGoal {
        HomeStrollGoal() {
            // Walks at 0.8 of base speed and uses 80 as the stroll interval passed to
            // RandomStrollGoal.
            super(Lootling.this, 0.8, 80);
        }

        @Nullable
        @Override
        protected Vec3 getPosition() {
            // Picks a random land position up to 8 blocks away horizontally and 4 vertically.
            Vec3 pos = LandRandomPos.getPos(Lootling.this, 8, 4);
            // The value 100.0 is ten blocks squared. For example, a candidate 12 blocks from home
            // (144 > 100), or no candidate at all, makes the goal look for a new spot biased
            // toward home. Only tame lootlings with a home set are pulled back; wild ones stroll
            // freely.
            if (home != null && isTame() && (pos == null
                    || pos.distanceToSqr(Vec3.atBottomCenterOf(home)) > 100.0)) {
                // getPosTowards may also return null, and then no stroll starts on this attempt.
                pos = LandRandomPos.getPosTowards(Lootling.this, 8, 4,
                        Vec3.atBottomCenterOf(home));
            }
            return pos;
        }
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Floating comes first so it never drowns. Hiding comes next so it
        // overrides everything that moves. Attacks are suppressed while hiding. Following runs
        // only for tame lootlings in FOLLOW mode, and strolling runs for wild ones or tame ones in
        // WANDER. STAY mode relies on SitWhenOrderedToGoal, because setMode sets the sit order.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new HideGoal());
        goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(3, new When(new LeapAtTargetGoal(this, 0.3f),
                () -> !isHiding()));
        goalSelector.addGoal(4, new When(new MeleeAttackGoal(this, 1.25, true),
                () -> !isHiding()));
        goalSelector.addGoal(5, new When(
                new FollowOwnerGoal(this, 1.15, 6.0f, 2.5f),
                () -> isTame() && getMode() == LootlingMode.FOLLOW));
        goalSelector.addGoal(6, new When(new HomeStrollGoal(),
                () -> isWild() || isTame() && getMode() == LootlingMode.WANDER));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // The two owner-based target goals run only while guards() holds, so a tame lootling
        // defends its owner or joins its owner's fights only in guard mode and when not set to
        // STAY.
        targetSelector.addGoal(1, new When(new OwnerHurtByTargetGoal(this),
                this::guards));
        targetSelector.addGoal(2, new When(new OwnerHurtTargetGoal(this),
                this::guards));
        // A hiding lootling picks no targets.
        targetSelector.addGoal(3, new When(new HurtByTargetGoal(this),
                () -> !isHiding() && (isWild() || guards())));
        // A wild mimic hunts players.
        targetSelector.addGoal(4, new When(new NearestAttackableTargetGoal<>(
                this, Player.class, true), () -> isWild() && !isHiding()
                && level().getDifficulty() != Difficulty.PEACEFUL));
    }

    public boolean isOwnedBy(LivingEntity entity) {
        // Compares owner UUIDs, so it also works when the owner is offline or in another
        // dimension; it returns false when no owner is recorded.
        UUID owner = getOwnerUUID();
        return owner != null && owner.equals(entity.getUUID());
    }

    private boolean guards() {
        // All four must hold: tame, not hiding, guard flag on, and a mode other than STAY.
        return isTame() && !isHiding() && hasFlag(FLAG_GUARD) && getMode() != LootlingMode.STAY;
    }

    // ---- attribute ----

    public LootlingSkin getSkin() {
        // The stored int is whatever setSkin wrote as an ordinal; LootlingSkin.byId turns it back
        // into a skin.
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
        // Read-modify-write over the whole mask. For example, with flags 3 (collect and guard),
        // setFlag(FLAG_MAGNET, true) stores 7, and setFlag(FLAG_GUARD, false) then stores 5.
        int flags = entityData.get(DATA_FLAGS);
        entityData.set(DATA_FLAGS, on ? flags | flag : flags & ~flag);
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

    /** True while anyone has its bag open. */
    public boolean isViewed() {
        // The count is maintained by addViewer and removeViewer, so this stays true until every
        // open menu has reported its close.
        return entityData.get(DATA_VIEWERS) > 0;
    }

    /** The bag. */
    public SimpleContainer getInventory() {
        return inventory;
    }

    public int getCollected() {
        return collected;
    }

    public List<Kept> getKeepsake() {
        // Returns the live list, not a copy, so callers see and can change the stored entries.
        return keepsake;
    }

    // ---- the lock: owner identity as a visible hue ----

    /** The lock's dye color, or null when none is set. */
    @Nullable
    public DyeColor getLockColor() {
        int id = entityData.get(DATA_LOCK);
        // Any negative id means no lock, which matches the -1 default and the null handling in
        // setLockColor.
        return id < 0 ? null : DyeColor.byId(id);
    }

    public void setLockColor(@Nullable DyeColor color) {
        entityData.set(DATA_LOCK, color == null ? -1 : color.getId());
    }

    /** Repaints the lock with a dye. */
    public void paintLock(DyeColor color) {
        // Repainting with the current color is a no-op: no sound, no particles and no index
        // update.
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

    private void syncUpgradeFlags() {
        // Returns early when there is no level yet or on the client, so only the server writes the
        // synched upgrade flags and updates the index.
        if (level() == null || level().isClientSide()) {
            return;
        }
        setFlag(FLAG_MAGNET, !upgrades.getItem(0).isEmpty());
        setFlag(FLAG_ENDER, !upgrades.getItem(1).isEmpty());
        LootlingIndex.update(this);
    }

    // ---- sealed, awaiting its key ----

    /** True while asleep as an inert chest. */
    public boolean isDormant() {
        return hasFlag(FLAG_DORMANT);
    }

    /** A tame lootling answers only its owner; an untamed one anyone, while dormant. */
    public boolean canBeManagedBy(Player player) {
        // A tame lootling accepts only its owner. An untamed one accepts anyone, but only while
        // dormant; an awake untamed lootling accepts no one.
        return isTame() ? isOwnedBy(player) : isDormant();
    }

    /** Settles to the ground and goes dormant. */
    public void fallAsleep() {
        // Runs only on the server and only once; an already dormant lootling is left where it
        // lies.
        if (isDormant() || !(level() instanceof ServerLevel level)) {
            return;
        }
        // Walk down to the first solid block so the sack never floats.
        BlockPos pos = blockPosition();
        // Steps down at most 16 blocks. It stops at the minimum build height, above any block with
        // a collision shape, or above fluid. For example, standing at y=70 over air with stone at
        // y=65, it walks to 69, 68, 67 and 66, then stops because the block below 66 is solid.
        for (int i = 0; i < 16 && pos.getY() > level.getMinBuildHeight()
                && level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty()
                && level.getFluidState(pos.below()).isEmpty(); i++) {
            pos = pos.below();
        }
        // Snaps the yaw to the nearest multiple of 90 degrees so the sleeping chest sits square to
        // the grid. For example, 100 degrees rounds 1.11 to 1 and gives 90; 140 degrees rounds
        // 1.56 to 2 and gives 180.
        placeAsleep(pos, Math.round(getYRot() / 90.0f) * 90.0f);
        playSound(SoundEvents.CHEST_CLOSE, 0.8F, 0.9F);
        level.broadcastEntityEvent(this, EVENT_DOZE);
        LootlingIndex.update(this);
    }

    /** Puts the dormant sack down at a precise spot, inert in place. */
    public void placeAsleep(BlockPos pos, float yaw) {
        // Sets the dormant flag and switches AI off so goals stop driving it. It also clears path,
        // target and momentum, so nothing carries the sack away after it is set down at the block
        // center.
        setFlag(FLAG_DORMANT, true);
        stopHiding();
        setNoAi(true);
        navigation.stop();
        setTarget(null);
        setDeltaMovement(Vec3.ZERO);
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0f);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
    }

    /** Wakes from dormancy. */
    public void wakeUp() {
        // A no-op unless dormant. It restores AI but leaves ownership untouched; claim performs
        // its own un-dormant steps instead.
        if (!isDormant()) {
            return;
        }
        setFlag(FLAG_DORMANT, false);
        setNoAi(false);
        playSound(ModSounds.WAKE.get(), 1.0F, 1.0F);
        level().broadcastEntityEvent(this, EVENT_WAKE);
        LootlingIndex.update(this);
    }

    /** Low on health: falls asleep instead of dying and tells the owner. */
    private void faint() {
        // Called from hurt when a tame lootling's health reaches 1. setHealth keeps ordinary
        // damage from going lower, so this replaces dying with dormancy.
        fallAsleep();
        if (getOwner() instanceof ServerPlayer owner) {
            owner.sendSystemMessage(Component.translatable(
                    "lootlings.message.fainted", getDisplayName()));
        }
    }

    /** A blow to a sleeping sack: spills the bag and the keepsake and
     *  drops the lootling as an item. */
    private void breakOpen() {
        // Closes menus first, so no player keeps editing a bag that is about to be spilled and
        // emptied.
        closeMenus();
        if (level() instanceof ServerLevel level) {
            Containers.dropContents(level, this, inventory);
            for (Kept entry : keepsake) {
                spawnAtLocation(entry.stack());
            }
            // Clearing the keepsake also drops the glow and the keepsake flag, so the sack no
            // longer advertises stored items.
            keepsake.clear();
            setFlag(FLAG_KEEPSAKE, false);
            setGlowingTag(false);
            LootlingIndex.update(this);
        }
        inventory.clearContent();
        ItemStack item = LootlingChestItem.of(this);
        ItemEntity drop = new ItemEntity(level(), getX(), getY() + 0.3, getZ(), item);
        drop.setDefaultPickUpDelay();
        level().addFreshEntity(drop);
        playSound(SoundEvents.WOOD_BREAK, 1.0F, 0.9F);
        // Set before pack and discard, so the remove override sees it and keeps the index record
        // for the lootling now living in the dropped item.
        keepIndexOnRemoval = true;
        LootlingIndex.pack(this);
        discard();
    }

    // ---- cosmetic show/hide ----

    /** The rank bands, unless hidden (wooden has none to show). */
    public boolean showsBands() {
        // Wooden lootlings never show bands, whatever the hide flag says.
        return getTier() != LootlingTier.WOODEN && !hasFlag(FLAG_HIDE_BANDS);
    }

    /** Whether the magnet charm is shown. */
    public boolean showsMagnet() {
        // Dormant sacks hide the magnet, ender link, lock and name, so they look like an ordinary
        // chest. Bands are the only accessory still shown.
        return hasFlag(FLAG_MAGNET) && !hasFlag(FLAG_HIDE_MAGNET) && !isDormant();
    }

    /** Whether the ender link is shown. */
    public boolean showsEnder() {
        return hasFlag(FLAG_ENDER) && !hasFlag(FLAG_HIDE_ENDER) && !isDormant();
    }

    /** The lock color as the clients see it, or null if hidden. */
    @Nullable
    public DyeColor shownLock() {
        return hasFlag(FLAG_HIDE_LOCK) || isDormant() ? null : getLockColor();
    }

    /** Whether the name tag is shown (off by default). */
    public boolean showsName() {
        return hasFlag(FLAG_SHOW_NAME) && !isDormant();
    }

    /** Toggles one visual flag. {@code what}: 0 bands, 1 magnet, 2 ender, 3 lock, 4 name. */
    public void toggleShown(int what) {
        // Maps 0 to 4 onto the five display flags; any other value throws
        // ArrayIndexOutOfBoundsException. Index 4 flips the show-name flag, while the others flip
        // hide flags. For example, toggleShown(3) hides a visible lock, and calling it again shows
        // it.
        int flag = new int[]{FLAG_HIDE_BANDS, FLAG_HIDE_MAGNET, FLAG_HIDE_ENDER,
                FLAG_HIDE_LOCK, FLAG_SHOW_NAME}[what];
        setFlag(flag, !hasFlag(flag));
    }

    public int keySerial() {
        return keySerial;
    }

    /** Binds a new key, bumping the serial so older keys no longer match. */
    public void bindKey(ItemStack key) {
        // The serial is bumped before it is written into the key. For example, with serial 2 the
        // new key stores 3, and any key still holding 2 no longer matches in takeKey. The key also
        // records the custom name (empty when none), the lock color (RED when none is set) and
        // whether an ender link is fitted at binding time.
        keySerial++;
        DyeColor lock = getLockColor();
        KeyBinding.set(key, new KeyBinding(getUUID(), keySerial,
                this.hasCustomName() ? getCustomName().getString() : "",
                lock == null ? DyeColor.RED : lock, hasFlag(FLAG_ENDER)));
        LootlingIndex.update(this);
    }

    /** Assigns a free lock color for the owner if none is set yet. */
    private void pickLockColor() {
        UUID owner = getOwnerUUID();
        // Acts only when no lock is set, an owner is known and the code runs on the server. It
        // asks the index for a color based on the owner and this lootling's UUID.
        if (getLockColor() == null && owner != null
                && level() instanceof ServerLevel level) {
            setLockColor(LootlingIndex.get(level.getServer()).freeColor(owner, getUUID()));
            LootlingIndex.update(this);
        }
    }

    // ---- mutation ----

    public void setMode(LootlingMode mode) {
        // STAY also sets the sit order and sitting pose, and every other mode clears them. Each
        // switch into WANDER records the current block as the new home. Any mode other than FOLLOW
        // drops the current target. Stopping navigation and jumping keeps a path from the old mode
        // from carrying over.
        entityData.set(DATA_MODE, mode.ordinal());
        setOrderedToSit(mode == LootlingMode.STAY);
        setInSittingPose(mode == LootlingMode.STAY);
        if (mode == LootlingMode.WANDER) {
            home = blockPosition();
        }
        if (mode != LootlingMode.FOLLOW) {
            setTarget(null);
        }
        getNavigation().stop();
        jumping = false;
    }

    public void setWild(boolean wild) {
        setFlag(FLAG_WILD, wild);
    }

    public void setTier(LootlingTier tier) {
        // Order matters here: the tier is stored first so getTier returns it, then the bag is
        // resized, then the attributes are applied with a full heal at the new maximum.
        entityData.set(DATA_TIER, tier.ordinal());
        resizeInventory(tier.slots());
        applyTierAttributes(true);
    }

    private void resizeInventory(int slots) {
        // Keeps each stack at its own index up to the new size. Stacks beyond it are gathered,
        // then pushed back through insert so they can merge into existing stacks or fill empty
        // slots. For example, shrinking a bag from 36 to 27 slots would move the contents of slots
        // 27 to 35 into overflow. Whatever still does not fit is dropped on the server only.
        if (inventory.getContainerSize() == slots) {
            return;
        }
        SimpleContainer resized = new SimpleContainer(slots);
        List<ItemStack> overflow = new ArrayList<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (i < slots) {
                // The same stack objects move into the new container; they are not copied.
                resized.setItem(i, stack);
            } else if (!stack.isEmpty()) {
                overflow.add(stack);
            }
        }
        inventory = resized;
        for (ItemStack stack : overflow) {
            ItemStack rest = insert(stack);
            if (!rest.isEmpty() && level() instanceof ServerLevel) {
                spawnAtLocation(rest);
            }
        }
    }

    private void applyTierAttributes(boolean heal) {
        // heal=true, used by setTier, fills health to the new maximum. heal=false, used after
        // loading, only clamps. For example, saved health 30 under a maximum of 20 becomes 20,
        // while 12 stays 12.
        LootlingTier tier = getTier();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(tier.health());
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(tier.damage());
        getAttribute(Attributes.ARMOR).setBaseValue(tier.armor());
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(tier.knockbackResistance());
        if (heal) {
            setHealth(getMaxHealth());
        } else if (getHealth() > getMaxHealth()) {
            setHealth(getMaxHealth());
        }
    }

    // ---- fire immunity ----

    @Override
    public boolean fireImmune() {
        // Some tiers grant fire immunity on top of the type's own setting; customServerAiStep also
        // skips the lava escape in that case.
        return getTier().fireproof() || super.fireImmune();
    }

    // ---- storage ----

    // Inserts items and returns whatever did not fit. Never holds a
    // lootling bag.
    public ItemStack insert(ItemStack stack) {
        // The caller's stack is never changed; the returned stack is what stayed outside, and the
        // caller must apply it. Lootling bags are turned away whole. Two passes run: the first
        // tops up matching stacks, the second fills empty slots. For example, with a slot holding
        // 60 cobblestone and a stack limit of 64, inserting 10 adds 4 to that slot and puts 6 into
        // the first empty slot, returning an empty stack.
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (!canHold(stack)) {
            return stack.copy();
        }
        ItemStack rest = stack.copy();
        // Stacks are limited by the smaller of the item's max and the
        // inventory's. First top up existing stacks, then fill empty slots.
        for (int i = 0; i < inventory.getContainerSize() && !rest.isEmpty(); i++) {
            ItemStack slot = inventory.getItem(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, rest)) {
                // The cap is the smaller of the item's stack limit and the container's, so an
                // unstackable item never grows past 1.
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
        // Marks the container changed even when nothing moved.
        inventory.setChanged();
        return rest;
    }

    /** True if this item may be stored: everything but other lootling bags. */
    public static boolean canHold(ItemStack stack) {
        // The only refused items are other lootling bags, which keeps a lootling from being packed
        // inside another's inventory.
        return !(stack.getItem() instanceof LootlingChestItem);
    }

    /** True if {@link #insert} would take at least one item of this stack. */
    private boolean hasSpaceFor(ItemStack stack) {
        // Uses the same rules as insert: a stack fits if there is any empty slot, or a matching
        // stack below its cap.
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

    /** Sorts the bag: merges stacks, then orders by item registry id,
     *  larger stacks first. Returns how many stacks remain. */
    public int sortInventory() {
        // Moves the non-empty stacks into a working list and merges matching ones up to the item's
        // stack limit. It then sorts by item registry id and rewrites every slot, so gaps close up
        // and the leftover slots end empty. For example, two piles of 40 dirt become 64 and 16, in
        // that order.
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                // Merge into existing piles first so the sort is also a tidy.
                for (ItemStack merged : stacks) {
                    if (ItemStack.isSameItemSameComponents(merged, stack)
                            && merged.getCount() < merged.getMaxStackSize()) {
                        // Shrinking the source stack here changes the bag's own stack, which is
                        // harmless because every slot is overwritten below.
                        int move = Math.min(stack.getCount(),
                                merged.getMaxStackSize() - merged.getCount());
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
        }
        // The negative count as the second key puts larger stacks of the same item first.
        stacks.sort(Comparator.<ItemStack>comparingInt(
                s -> BuiltInRegistries.ITEM.getId(s.getItem())).thenComparing(s -> -s.getCount()));
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            inventory.setItem(i, i < stacks.size() ? stacks.get(i) : ItemStack.EMPTY);
        }
        inventory.setChanged();
        return stacks.size();
    }

    /** Quick-deposit: moves matching stacks (or all, if {@code matchingOnly}
     *  is false) from the player's inventory into the bag. */
    public int deposit(Player player, boolean matchingOnly) {
        // Scans only the 27 main storage slots, from the hotbar size up to
        // Inventory.INVENTORY_SIZE. Hotbar, armor and offhand items are never deposited. With
        // matchingOnly, only items already present in the bag with the same components are moved.
        // Returns the number of items moved.
        Inventory inv = player.getInventory();
        int moved = 0;
        for (int i = Inventory.getSelectionSize(); i < Inventory.INVENTORY_SIZE; i++) { // main inventory only
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty() || matchingOnly && !containsItem(stack)) {
                continue;
            }
            int before = stack.getCount();
            ItemStack rest = insert(stack);
            // insert leaves the player's stack untouched, so the slot is replaced with the
            // returned remainder, which may be empty.
            inv.setItem(i, rest);
            moved += before - rest.getCount();
        }
        return moved;
    }

    /** Take-all: empties the bag into the player's inventory.
     *  Whatever doesn't fit stays. */
    public int takeAll(Player player) {
        // give shrinks each bag stack in place. A drained slot is set to EMPTY, and a partly moved
        // stack stays in the bag. Returns the number of items moved.
        Inventory inv = player.getInventory();
        int moved = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            int before = stack.getCount();
            // Top up existing stacks, then fill empty main slots, then the hotbar.
            give(inv, stack, 0, Inventory.INVENTORY_SIZE, true);
            give(inv, stack, Inventory.getSelectionSize(), Inventory.INVENTORY_SIZE, false);
            give(inv, stack, 0, Inventory.getSelectionSize(), false);
            moved += before - stack.getCount();
            inventory.setItem(i, stack.isEmpty() ? ItemStack.EMPTY : stack);
        }
        inv.setChanged();
        inventory.setChanged();
        return moved;
    }

    private static void give(Inventory inv, ItemStack stack, int from, int to,
                             boolean ontoStacks) {
        // Caps every slot at the smaller of the item's and the inventory's stack limit.
        int max = Math.min(stack.getMaxStackSize(), inv.getMaxStackSize());
        for (int j = from; j < to && !stack.isEmpty(); j++) {
            ItemStack slot = inv.getItem(j);
            // ontoStacks chooses the mode: true only tops up matching non-empty slots, and false
            // only fills empty ones.
            if (ontoStacks && !slot.isEmpty()
                    && ItemStack.isSameItemSameComponents(slot, stack)
                    && slot.getCount() < max) {
                int move = Math.min(stack.getCount(), max - slot.getCount());
                slot.grow(move);
                stack.shrink(move);
            } else if (!ontoStacks && slot.isEmpty()) {
                inv.setItem(j, stack.split(Math.min(stack.getCount(), max)));
            }
        }
    }

    /** Plays its happy sound and puff. */
    public void cheer() {
        // Public helper that pairs the happy sound with the EVENT_HAPPY client event (hearts and
        // the happy motion).
        playSound(ModSounds.HAPPY.get(), 0.7F, 1.0F);
        level().broadcastEntityEvent(this, EVENT_HAPPY);
    }

    /** Chomp sound and animation. */
    public void gulp() {
        playSound(ModSounds.CHOMP.get(), 0.7F, 1.15F);
        level().broadcastEntityEvent(this, EVENT_CHOMP);
    }

    /**
     * Matches item and components exactly, so a renamed or enchanted variant does not count as the
     * same item for matching-only deposit.
     */
    private boolean containsItem(ItemStack stack) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (ItemStack.isSameItemSameComponents(inventory.getItem(i), stack)) {
                return true;
            }
        }
        return false;
    }

    public void addViewer() {
        // The open sound plays only on the first opener's 0-to-1 transition; more viewers just
        // raise the count.
        int viewers = entityData.get(DATA_VIEWERS);
        entityData.set(DATA_VIEWERS, viewers + 1);
        if (viewers == 0) {
            playSound(ModSounds.OPEN.get(), 0.6F, 1.0F + (random.nextFloat() - 0.5F) * 0.1F);
        }
    }

    public void removeViewer() {
        // Clamped at zero, so an extra close call can never push the count negative.
        int viewers = Math.max(0, entityData.get(DATA_VIEWERS) - 1);
        entityData.set(DATA_VIEWERS, viewers);
        if (viewers == 0) {
            playSound(ModSounds.CLOSE.get(), 0.6F, 1.0F + (random.nextFloat() - 0.5F) * 0.1F);
            // Report fullness when the bag closes.
            setFlag(FLAG_FULL, !hasSpaceFor(new ItemStack(Items.STICK)) && !hasAnySpace());
        }
    }

    /**
     * True when at least one slot is empty; it ignores room on partly filled stacks.
     */
    private boolean hasAnySpace() {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean stillValidFor(Player player) {
        // The value 64.0 is eight blocks squared; a lootling that starts hiding also invalidates
        // any menu open on it.
        return isAlive() && !isHiding() && player.distanceToSqr(this) <= 64.0;
    }

    // ---- interaction ----

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The checks run in a fixed order: wild, untamed, treats, strangers, waking by key,
        // keepsake return, key binding, then dressOrOpen. On the client most branches return
        // SUCCESS without doing anything, while the server performs the action, so both sides
        // agree the click was used.
        ItemStack stack = player.getItemInHand(hand);

        // A wild mimic reacts to nothing but a treat, and only while it is hiding; every other
        // click passes.
        if (isWild()) {
            // A hiding wild lootling is tamed with a treat.
            if (isHiding() && stack.is(ModTags.TREATS)) {
                if (!level().isClientSide()) {
                    usePlayerItem(player, hand, stack);
                    tameWild(player);
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }

        // An untamed, non-wild lootling accepts a key to claim it and, while dormant, dyes, skins,
        // upgrades and opening. Otherwise an empty hand gets a message and nothing more.
        if (!isTame()) {
            if (stack.getItem() instanceof LootlingKeyItem) {
                if (!level().isClientSide()) {
                    claim(player, stack);
                }
                return InteractionResult.SUCCESS;
            }
            if (isDormant()) {
                return dressOrOpen(player, hand, stack);
            }
            // Tell the player why nothing happens.
            if (stack.isEmpty() && !level().isClientSide()) {
                player.displayClientMessage(Component.translatable(
                        "lootlings.message.unclaimed", getDisplayName()), true);
            }
            return InteractionResult.PASS;
        }

        boolean owner = isOwnedBy(player);
        // Treats heal even a stranger's lootling.
        if (stack.is(ModTags.TREATS)) {
            if (!level().isClientSide()) {
                feed(player, hand, stack);
            }
            return InteractionResult.SUCCESS;
        }
        if (!owner) {
            // When the OWNER_ONLY config is off, a stranger with an empty hand may open the bag
            // unless the lootling is hiding. On the client the ServerPlayer check fails, so the
            // code falls through to the refuse branch, which skips work there and still returns
            // SUCCESS.
            if (!LootlingsConfig.get(LootlingsConfig.OWNER_ONLY) && !isHiding()
                    && stack.isEmpty() && player instanceof ServerPlayer serverPlayer) {
                openInventory(serverPlayer);
                return InteractionResult.SUCCESS;
            }
            if (!level().isClientSide()) {
                refuse(player);
            }
            return InteractionResult.SUCCESS;
        }
        // The owner's key wakes a dormant lootling.
        if (isDormant() && stack.getItem() instanceof LootlingKeyItem && !player.isSecondaryUseActive()) {
            if (!level().isClientSide()) {
                wakeUp();
            }
            return InteractionResult.SUCCESS;
        }
        // A stored keepsake takes priority over every later use, so any owner click returns the
        // items first, whatever is held.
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

    /** Dyes, upgrades, skins, mode, name tags and leads, and finally the bag. */
    private InteractionResult dressOrOpen(Player player, InteractionHand hand,
                                          ItemStack stack) {
        // Dyes paint the lock.
        DyeColor dye = stack.getItem() instanceof DyeItem dyeItem
                ? dyeItem.getDyeColor() : null;
        // Using the current lock color returns PASS, so the click does not consume the dye.
        if (dye != null) {
            if (dye == getLockColor()) {
                return InteractionResult.PASS;
            }
            if (!level().isClientSide()) {
                paintLock(dye);
                stack.consume(1, player);
            }
            return InteractionResult.SUCCESS;
        }
        // applyUpgrade alone decides whether the item is consumed and which message appears.
        if (stack.getItem() instanceof UpgradeItem upgrade) {
            if (!level().isClientSide()) {
                applyUpgrade(player, stack, upgrade);
            }
            return InteractionResult.SUCCESS;
        }
        // Looks up a skin by the held item's registry id string; a null result means the item is
        // not a skin material.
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
        // Sneak-using with an empty hand switches STAY to FOLLOW and any other mode to STAY; for
        // example, WANDER goes to STAY. Dormant lootlings skip this.
        if (stack.isEmpty() && player.isSecondaryUseActive() && !isDormant()) {
            if (!level().isClientSide()) {
                LootlingMode next = getMode() == LootlingMode.STAY
                        ? LootlingMode.FOLLOW : LootlingMode.STAY;
                setMode(next);
                player.displayClientMessage(Component.translatable(
                        "lootlings.message.mode." + next.id(), getDisplayName()), true);
            }
            return InteractionResult.SUCCESS;
        }
        // Name tags and leads are handed to the inherited mob interaction.
        if (!stack.isEmpty() && (stack.is(Items.NAME_TAG) || stack.is(Items.LEAD))) {
            return super.mobInteract(player, hand);
        }
        // A hiding lootling won't open.
        if (isHiding()) {
            if (!level().isClientSide()) {
                player.displayClientMessage(Component.translatable(
                        "lootlings.message.hiding", getDisplayName()), true);
            }
            return InteractionResult.SUCCESS;
        }
        // Only the server opens the menu; the client returns SUCCESS and waits for the server to
        // open it.
        if (player instanceof ServerPlayer serverPlayer) {
            openInventory(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    public void openInventory(ServerPlayer player) {
        LootlingTier tier = getTier();
        // The extra buffer carries the entity id, then the tier's row count. The menu on the
        // receiving side reads these two values in this same order to find the lootling and size
        // its grid.
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new LootlingMenu(id, inv, this), getDisplayName()),
                buf -> {
                    buf.writeVarInt(getId());
                    buf.writeVarInt(tier.rows());
                });
    }

    /** Not yours: a shake, some smoke, and a message. */
    public void refuse(Player player) {
        // Sends the head-shake and smoke to clients, plays the locked-chest sound, and shows the
        // not-yours message on the player's action bar.
        level().broadcastEntityEvent(this, EVENT_REFUSE);
        playSound(SoundEvents.CHEST_LOCKED, 0.8F, 1.3F);
        player.displayClientMessage(Component.translatable(
                "lootlings.message.not_yours", getDisplayName()), true);
    }

    private void feed(Player player, InteractionHand hand, ItemStack stack) {
        // Golden and enchanted golden apples heal to the full maximum. Other treats heal 1.5 times
        // their nutrition, with a floor of 2, and non-food treats heal 4. For example, nutrition 4
        // heals 6, and nutrition 1 gives 1.5, which is raised to 2.
        FoodProperties food = stack.get(DataComponents.FOOD);
        boolean golden = stack.is(Items.GOLDEN_APPLE) || stack.is(Items.ENCHANTED_GOLDEN_APPLE);
        float heal = golden ? getMaxHealth() : Math.max(2.0F,
                (food != null ? food.nutrition() * 1.5F : 4.0F));
        usePlayerItem(player, hand, stack);
        heal(heal);
        playSound(SoundEvents.GENERIC_EAT, 0.8F, 1.3F);
        playSound(ModSounds.HAPPY.get(), 0.7F, 1.0F);
        level().broadcastEntityEvent(this, EVENT_HAPPY);
        if (golden && player instanceof ServerPlayer serverPlayer) {
            Awards.award(serverPlayer, "golden_treat");
        }
    }

    /**
     * Claims an untamed lootling with an unbound key.
     */
    private void claim(Player player, ItemStack stack) {
        // A key that is already bound refuses the claim and names the lootling it belongs to.
        KeyBinding bound = KeyBinding.of(stack);
        if (bound != null) {
            player.displayClientMessage(Component.translatable(
                    "lootlings.key.taken", bound.displayName()), true);
            return;
        }
        // Claiming happens only on the server and only when Events.roomForAnother allows it for
        // this player; otherwise the method returns without a message.
        if (level() instanceof ServerLevel level && Events.roomForAnother(level, player)) {
            awaken(player);
            // Clears dormancy directly rather than through wakeUp, so the wake sound and event
            // play once below instead of twice.
            if (isDormant()) {
                setFlag(FLAG_DORMANT, false);
                setNoAi(false);
            }
            // Split off a single key if the stack holds several.
            ItemStack key = stack.getCount() > 1 ? stack.split(1) : stack;
            bindKey(key);
            if (key != stack && !player.getInventory().add(key)) {
                level.addFreshEntity(new ItemEntity(level,
                        player.getX(), player.getY(), player.getZ(), key));
            }
            playSound(ModSounds.WAKE.get(), 1.0F, 1.0F);
            level.broadcastEntityEvent(this, EVENT_WAKE);
            if (player instanceof ServerPlayer serverPlayer) {
                Awards.award(serverPlayer, "its_alive");
            }
            return;
        }
    }

    /** Renames the lootling. A blank name clears the custom name. */
    public void rename(Player player, String name) {
        // Strangers are refused with the usual shake; untamed lootlings can be renamed only while
        // dormant.
        if (!canBeManagedBy(player)) {
            refuse(player);
            return;
        }
        // filterText removes characters not allowed in chat, and strip trims whitespace at both
        // ends. For example, "  Chesty  " becomes "Chesty", and a 40-character name keeps its
        // first 32 characters.
        String clean = StringUtil.filterText(name).strip();
        if (clean.length() > MAX_NAME) {
            clean = clean.substring(0, MAX_NAME);
        }
        // A name that is blank after cleaning clears the custom name instead of setting an empty
        // one.
        setCustomName(clean.isEmpty() ? null : Component.literal(clean));
        LootlingIndex.update(this);
    }
    public static final int MAX_NAME = 32;

    /**
     * Binds the held key to this lootling, invalidating older keys.
     */
    private void takeKey(Player player, ItemStack stack) {
        KeyBinding old = KeyBinding.of(stack);
        // A key counts as live only when both the UUID and the serial match. A key for this
        // lootling with an older serial falls through and is rebound with a new serial.
        if (old != null && old.lootling().equals(getUUID()) && old.serial() == keySerial) {
            // Already the live key for this lootling.
            player.displayClientMessage(Component.translatable(
                    "lootlings.key.already", getDisplayName()), true);
            return;
        }
        ItemStack key = stack.getCount() > 1 ? stack.split(1) : stack;
        bindKey(key);
        if (key != stack && !player.getInventory().add(key)) {
            level().addFreshEntity(new ItemEntity(level(),
                    player.getX(), player.getY(), player.getZ(), key));
        }
        playSound(ModSounds.UPGRADE.get(), 0.8F, 1.4F);
        level().broadcastEntityEvent(this, EVENT_HAPPY);
        // The rebound message appears only when the key belonged to a different lootling. Blank
        // keys and stale keys of this same lootling get the plain bound message.
        player.displayClientMessage(old != null && !old.lootling().equals(getUUID())
                ? Component.translatable("lootlings.key.rebound", getDisplayName(), old.displayName())
                : Component.translatable("lootlings.key.bound", getDisplayName()), true);
    }

    private void tameWild(Player player) {
        // Clears the wild flag first, so goal conditions that test isWild switch at once. It then
        // resets mode, collect and guard flags, target, attacker memory and path, so nothing from
        // the fight carries over.
        setWild(false);
        tame(player);
        setMode(LootlingMode.FOLLOW);
        setFlag(FLAG_COLLECT, true);
        setFlag(FLAG_GUARD, true);
        setTarget(null);
        setLastHurtByMob(null);
        navigation.stop();
        // Heals 40% of the maximum. For example, a maximum of 20 gives 8 more health. Since hiding
        // starts at or below 30% (6), this lifts it to at least 14, above the 60% stop-hiding mark
        // of 12.
        heal(getMaxHealth() * 0.4f);
        stopHiding();
        playSound(ModSounds.HAPPY.get(), 1.0F, 1.0F);
        level().broadcastEntityEvent(this, EVENT_HAPPY);
        if (player instanceof ServerPlayer serverPlayer) {
            Awards.award(serverPlayer, "treat_diplomacy");
            // The lock color and index entry are assigned only on a ServerPlayer, which is the
            // case when tameWild runs from the server branch of mobInteract.
            pickLockColor();
            LootlingIndex.update(this);
            serverPlayer.displayClientMessage(Component.translatable(
                    "lootlings.key.hint", getDisplayName()), true);
        }
    }

    private void applyUpgrade(Player player, ItemStack stack, UpgradeItem upgrade) {
        UpgradeItem.Kind kind = upgrade.kind();
        Component name = getDisplayName();
        if (kind.tier() != null) {
            LootlingTier current = getTier();
            // Tier upgrades apply only to the next tier, in order.
            if (current.ordinal() >= kind.tier().ordinal()) {
                player.displayClientMessage(Component.translatable(
                        "lootlings.message.upgrade.already", name), true);
                return;
            }
            if (current.next() != kind.tier()) {
                player.displayClientMessage(Component.translatable(
                        "lootlings.message.upgrade.order",
                        Component.translatable("item.lootlings."
                                + UpgradeItem.Kind.forTier(current.next()).id())), true);
                return;
            }
            // The bag container is replaced by setTier, so open menus would still point at the old
            // one.
            closeMenus(); // the grid resizes under an open menu
            setTier(kind.tier());
        } else {
            // MAGNET_CHARM goes into slot 0 and every other non-tier kind into slot 1. setItem on
            // the container triggers its setChanged hook, which updates the synched flags.
            int slot = kind == UpgradeItem.Kind.MAGNET_CHARM ? 0 : 1;
            if (!upgrades.getItem(slot).isEmpty()) {
                player.displayClientMessage(Component.translatable(
                        "lootlings.message.upgrade.already", name), true);
                return;
            }
            upgrades.setItem(slot, stack.copyWithCount(1));
        }
        // Reached only after a successful upgrade, so refused upgrades keep their item.
        stack.consume(1, player);
        playSound(ModSounds.UPGRADE.get(), 1.0F, 1.0F);
        level().broadcastEntityEvent(this, EVENT_UPGRADE);
        player.displayClientMessage(Component.translatable("lootlings.message.upgrade.done",
                name, Component.translatable("item.lootlings." + kind.id())), true);
        if (player instanceof ServerPlayer serverPlayer) {
            // The switch covers all six kinds, so adding a new kind without an award string here
            // makes the code fail to compile.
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

    /** Closes any player menu backed by this lootling. */
    public void closeMenus() {
        // Scans every player in this level and closes any menu whose LootlingMenu refers to this
        // exact instance.
        if (level() instanceof ServerLevel server) {
            for (ServerPlayer player : server.players()) {
                if (player.containerMenu instanceof LootlingMenu menu
                        && menu.lootling() == this) {
                    player.closeContainer();
                }
            }
        }
    }

    // ---- keepsake ----

    /** Takes the player's entire inventory and stays put. Returns the number of stacks kept. */
    public int storeKeepsake(ServerPlayer player) {
        // Walks every slot of the player inventory, including armor and offhand, and empties each
        // one. Stacks with the prevent-equipment-drop enchantment effect are removed but not kept.
        // If nothing was kept, no flag, glow or mode changes. Entries are appended, so a second
        // call adds to what is already stored. Returns the number of stacks kept.
        Inventory inv = player.getInventory();
        int kept = 0;
        // Items that prevent equipment drop are removed but not kept.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) {
                inv.setItem(i, ItemStack.EMPTY);
                if (!EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) {
                    keepsake.add(new Kept(i, stack));
                    kept++;
                }
            }
        }
        if (kept > 0) {
            // A kept set makes the lootling glow, stay put and stop hiding, so the owner can find
            // it and the keepsake is always reachable.
            setFlag(FLAG_KEEPSAKE, true);
            setGlowingTag(true);
            setMode(LootlingMode.STAY);
            stopHiding();
            playSound(ModSounds.KEEPSAKE.get(), 1.0F, 1.0F);
            level().broadcastEntityEvent(this, EVENT_KEEPSAKE);
            LootlingIndex.update(this);
        }
        return kept;
    }

    /** Hands the keepsake back, restoring slots where possible. */
    public void restoreKeepsake(ServerPlayer player) {
        Inventory inv = player.getInventory();
        int count = 0;
        List<ItemStack> leftovers = new ArrayList<>();
        for (Kept entry : keepsake) {
            ItemStack stack = entry.stack();
            int slot = entry.slot();
            // A stack goes back to its original slot only when that index is in range and the slot
            // is empty; every other stack waits for the second pass.
            if (slot >= 0 && slot < inv.getContainerSize() && inv.getItem(slot).isEmpty()) {
                inv.setItem(slot, stack);
            } else {
                leftovers.add(stack);
            }
            // Counts every entry, including stacks that end up dropped, so the message reports the
            // total returned.
            count++;
        }
        for (ItemStack stack : leftovers) {
            // inv.add may place part of a stack and shrink it, so anything still left, or a failed
            // add, is dropped at the player's position.
            if (!inv.add(stack) || !stack.isEmpty()) {
                player.spawnAtLocation(stack);
            }
        }
        keepsake.clear();
        setFlag(FLAG_KEEPSAKE, false);
        setGlowingTag(false);
        setMode(LootlingMode.FOLLOW);
        // Pushes the changed slots to the client at once, since they were set directly rather than
        // through the menu.
        player.containerMenu.broadcastChanges();
        playSound(ModSounds.HAPPY.get(), 1.0F, 1.0F);
        level().broadcastEntityEvent(this, EVENT_HAPPY);
        player.sendSystemMessage(Component.translatable(
                "lootlings.message.keepsake.restored", getDisplayName(), count));
        Awards.award(player, "safe_and_sound");
        LootlingIndex.update(this);
    }

    // ---- reactions ----

    @Override
    public boolean hurt(DamageSource source, float damage) {
        // Damage that bypasses invulnerability skips every protection below. Other damage is
        // ignored while dormant or hiding, from falls or drowning, and from the owner outside
        // creative mode.
        boolean bypass = source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        if (!bypass) {
            if (isDormant() || isHiding()
                    || source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypeTags.IS_DROWNING)) {
                return false;
            }
            if (source.getEntity() instanceof Player player) {
                if (isOwnedBy(player) && !player.isCreative()) {
                    // The owner can't hurt it outside creative mode.
                    return false;
                }
            }
        }
        // lethalAllowed is true only during super.hurt for bypassing damage, so setHealth can go
        // below 1 in that case alone. The finally block resets it even if the call throws.
        lethalAllowed = bypass;
        boolean hurt;
        try {
            // Reapplies the sit order from the mode before delegating, so a STAY lootling remains
            // ordered to sit and any other mode does not.
            setOrderedToSit(getMode() == LootlingMode.STAY);
            hurt = super.hurt(source, damage);
        } finally {
            lethalAllowed = false;
        }
        // Runs only when damage landed, the lootling is still alive and the damage was not
        // bypassing. With a maximum of 20, a wild mimic starts hiding at 6 or less. A tame one is
        // held at 1 by setHealth, so a would-be killing blow lands on exactly 1 and triggers
        // faint.
        if (hurt && isAlive() && !bypass) {
            if (isWild()) {
                if (getHealth() <= getMaxHealth() * HIDE_BELOW) {
                    startHiding();
                }
            } else if (getHealth() <= 1.0f) {
                faint();
            }
        }
        return hurt;
    }

    @Override
    public void setHealth(float health) {
        // Health never drops below 1 on the server, except from damage that
        // bypasses invulnerability.
        if (!lethalAllowed && health < 1.0f
                && level() != null && !level().isClientSide() && isAddedToLevel()) {
            health = 1.0f;
        }
        super.setHealth(health);
    }

    private void startHiding() {
        // Entering hiding stops movement and targeting, plays the hide sound and closes menus,
        // matching stillValidFor, which already rejects a hiding lootling.
        if (isHiding()) {
            return;
        }
        setFlag(FLAG_HIDING, true);
        navigation.stop();
        setTarget(null);
        playSound(ModSounds.HIDE.get(), 1.0F, 1.0F);
        closeMenus();
    }

    private void stopHiding() {
        setFlag(FLAG_HIDING, false);
    }

    /** Dormant or hiding lootlings are not seen as enemies. */
    @Override
    public boolean canBeSeenAsEnemy() {
        // Dormant or hiding lootlings are skipped by mobs choosing targets.
        return !isDormant() && !isHiding() && super.canBeSeenAsEnemy();
    }

    /** Pushable only while awake. */
    @Override
    public boolean isPushable() {
        return !isDormant() && super.isPushable();
    }

    @Override
    public boolean canBeCollidedWith() {
        // A dormant sack reports itself collidable, so other entities collide with it as with a
        // solid object.
        return isDormant() || super.canBeCollidedWith();
    }

    /** A dormant lootling ignores attacks; a hit from a player who may
     *  manage it breaks it open into an item. */
    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        // A dormant sack always cancels the normal attack. On the server, a hit from a player who
        // may break it (anyone while untamed, only the owner once tamed) spills it and turns it
        // into an item.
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
    public boolean doHurtTarget(Entity target) {
        // The chomp event and sound play on every swing, even a miss; the award needs a landed hit
        // on an Enemy while the owner is online.
        boolean hit = super.doHurtTarget(target);
        level().broadcastEntityEvent(this, EVENT_CHOMP);
        playSound(ModSounds.CHOMP.get(), 1.0F, isWild() ? 0.8f : 1.0f);
        if (hit && target instanceof Enemy && getOwner() instanceof ServerPlayer owner) {
            Awards.award(owner, "chomp");
        }
        return hit;
    }

    /** Never attacks creepers, ghasts, armor stands, the owner's tamed
     *  animals and lootlings, or players the owner may not harm. */
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        // Consulted by the owner-based targeting goals. A target is rejected when it is a creeper,
        // ghast or armor stand, a tamed animal or lootling with the same owner, or a player the
        // owner may not harm.
        if (target instanceof Creeper || target instanceof Ghast
                || target instanceof ArmorStand) {
            return false;
        }
        if (target instanceof TamableAnimal tamable && tamable.isTame()
                && tamable.getOwner() == owner) {
            return false;
        }
        if (target instanceof Player targetPlayer && owner instanceof Player ownerPlayer
                && !ownerPlayer.canHarmPlayer(targetPlayer)) {
            return false;
        }
        return !(target instanceof Lootling other && other.isTame()
                && other.getOwner() == owner);
    }

    /**
     * A tame lootling below the world is rescued to its owner or to the
     * surface instead of dying.
     */
    @Override
    protected void onBelowWorld() {
        // Only when rescue fails does the inherited below-world handling remove the lootling.
        if (rescue()) {
            return;
        }
        super.onBelowWorld();
    }

    private boolean rescue() {
        // Only tame lootlings on the server are rescued. With a live owner, success depends on
        // LootlingTravel.teleportTo returning non-null, and a failed teleport falls through to the
        // inherited handling.
        if (!(level() instanceof ServerLevel server) || !isTame()) {
            return false;
        }
        if (getOwner() instanceof ServerPlayer owner && owner.isAlive()) {
            return LootlingTravel.teleportTo(this, owner.serverLevel(), owner.position()) != null;
        }
        int x = Mth.floor(getX());
        int z = Mth.floor(getZ());
        // MOTION_BLOCKING height gives the y just above the topmost blocking block in this column.
        int y = server.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // No surface here: fall back to the world spawn.
        if (y <= server.getMinBuildHeight()) {
            BlockPos spawn = server.getSharedSpawnPos();
            x = spawn.getX();
            z = spawn.getZ();
            // The spawn column's height is used as given, without a second check.
            y = server.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        }
        setDeltaMovement(Vec3.ZERO);
        // Clearing velocity and fall distance keeps the rescued lootling from taking fall damage
        // or sliding off after the move.
        moveTo(x + 0.5, y, z + 0.5, getYRot(), getXRot());
        fallDistance = 0;
        return true;
    }

    // ---- tick engine ----

    @Override
    public void tick() {
        // Clients update animation and particles. On the server, a dormant lootling heals 1 point
        // every 20 ticks, and a tame dormant one refreshes its index entry every 40 ticks.
        super.tick();
        if (level().isClientSide()) {
            clientTick();
        } else if (isDormant()) {
            // A dormant lootling heals slowly.
            if (tickCount % 20 == 0 && getHealth() < getMaxHealth()) {
                heal(1.0f);
            }
            // Keep its index entry current.
            if (tickCount % 40 == 0 && isTame()) {
                LootlingIndex.update(this);
            }
        }
    }

    @Override
    protected void customServerAiStep() {
        // Regeneration runs before the wild and tame branches, so it applies to every lootling
        // reaching this step. While hiding it heals 1 every 20 ticks and stops hiding at 60% of
        // the maximum. For example, with a maximum of 20, hiding at 5 health needs 7 heals to
        // reach 12, about 140 ticks. Otherwise it heals 1 every 100 ticks.
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }

        // Regeneration: faster while hiding, which ends once health recovers.
        if (isHiding()) {
            if (tickCount % 20 == 0) {
                heal(1.0f);
            }
            if (getHealth() >= getMaxHealth() * UNHIDE_AT) {
                stopHiding();
                playSound(ModSounds.OPEN.get(), 0.6F, 1.3F);
            }
        } else if (tickCount % 100 == 0 && getHealth() < getMaxHealth()) {
            heal(1.0f);
        }

        // Wild mimics run only the settle timer, and untamed non-wild lootlings stop here, so
        // collection, lava escape and index refresh apply to tame lootlings only.
        if (isWild()) {
            wildTick(level);
            return;
        }
        if (!isTame()) {
            return;
        }

        // Escape lava to the owner.
        if (isInLava() && !fireImmune() && getOwner() != null) {
            // Only a lootling that can burn tries to reach its owner from lava.
            tryToTeleportToOwner();
        }

        // Collection is off while hiding, dormant or holding a keepsake, so a lootling guarding a
        // keepsake does not mix new items into its bag.
        if (hasFlag(FLAG_COLLECT) && !isHiding() && !isDormant() && !hasKeepsake()) {
            collect(level);
        }

        // Every 40 ticks it retries the lock color if none is set yet and refreshes the index
        // record.
        if (tickCount % 40 == 0) {
            if (getLockColor() == null) pickLockColor();
            LootlingIndex.update(this);
        }
    }

    // ---- collecting ----

    private void collect(ServerLevel level) {
        // The radius comes from config, with a separate value when the magnet is fitted, and
        // inflates the bounding box to get the search area. Candidates must be alive, past their
        // pickup delay and holdable. FLAG_FULL is recomputed on every sweep, so it clears once
        // nothing nearby is refused.
        boolean magnet = hasFlag(FLAG_MAGNET);
        double radius = magnet
                ? LootlingsConfig.get(LootlingsConfig.MAGNET_RADIUS)
                : LootlingsConfig.get(LootlingsConfig.COLLECT_RADIUS);
        AABB area = getBoundingBox().inflate(radius);
        boolean full = false;
        // The mouth sits 0.6 above the feet; the distances below are measured to it.
        Vec3 mouth = position().add(0, 0.6, 0);
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, area,
                e -> e.isAlive() && !e.hasPickUpDelay() && canHold(e.getItem()))) {
            ItemStack stack = item.getItem();
            if (!hasSpaceFor(stack)) {
                full = true;
                continue;
            }
            // With a magnet, far items are pulled toward the mouth.
            double dist = item.position().distanceTo(mouth);
            // With a magnet, items more than 1.4 from the mouth are pulled instead of taken this
            // sweep, at speed 0.26 + 0.6 / max(1, distance), plus 0.11 upward. For example, an
            // item 4 blocks away moves at 0.41 per tick.
            if (dist > 1.4 && magnet) {
                Vec3 pull = mouth.subtract(item.position()).normalize()
                        .scale(0.26 + 0.6 / Math.max(1.0, dist));
                item.setDeltaMovement(pull.x, pull.y + 0.11, pull.z);
                continue;
            }
            // The search box is a box, so its corners reach past the radius; this distance check
            // keeps corner items from being taken without a magnet.
            if (dist > radius + 0.5) {
                continue;
            }
            int before = stack.getCount();
            ItemStack rest = insert(stack);
            int taken = before - rest.getCount();
            if (taken > 0) {
                // take plays the vanilla pickup animation toward this lootling for the number of
                // items actually stored.
                take(item, taken);
                collected += taken;
                // Items fully absorbed are removed; otherwise the ground stack is replaced by the
                // remainder, because insert never changes its input.
                if (rest.isEmpty()) {
                    item.discard();
                } else {
                    item.setItem(rest);
                }
                if (collected >= 1000 && getOwner() instanceof ServerPlayer owner) {
                    Awards.award(owner, "hoarder");
                }
            }
        }
        setFlag(FLAG_FULL, full);

        // Magnet charm sends XP orbs to a nearby owner.
        if (magnet && getOwner() instanceof ServerPlayer owner
                && owner.serverLevel() == level && owner.distanceToSqr(this) < 1024) {
            for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, area,
                    Entity::isAlive)) {
                orb.setPos(owner.getX(), owner.getY() + 0.5, owner.getZ());
            }
        }
    }

    // ---- wandering & settling ----

    private void wildTick(ServerLevel level) {
        // Any non-spectator player within 24 blocks resets the counter.
        Player near = level.getNearestPlayer(this, 24.0);
        if (near != null && !near.isSpectator()) {
            lonelyTicks = 0;
            return;
        }
        // After 600 lonely steps, about 30 seconds at 20 per second, the mimic tries to settle.
        if (++lonelyTicks > 600) {
            settle(level);
        }
    }

    /** Abandoned in the wild: settle like the chest it pretends to be. */
    private void settle(ServerLevel level) {
        BlockPos pos = blockPosition();
        BlockState here = level.getBlockState(pos);
        // A blocked spot or one containing fluid sets the counter back to 300, so the next attempt
        // comes 300 steps later.
        if (!here.canBeReplaced() || !level.getFluidState(pos).isEmpty()) {
            lonelyTicks = 300; // try again in fifteen seconds
            return;
        }
        // Places a vanilla chest facing opposite to the lootling's own direction, then copies bag
        // slots up to the smaller of the two container sizes.
        BlockState chest = Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, getDirection().getOpposite());
        level.setBlockAndUpdate(pos, chest);
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity be) {
            for (int i = 0; i < Math.min(be.getContainerSize(), inventory.getContainerSize()); i++) {
                be.setItem(i, inventory.getItem(i).copy());
            }
            be.setChanged();
            // The bag is cleared only after a chest block entity was found, and the entity is
            // discarded either way.
            inventory.clearContent();
        }
        discard();
    }

    // ---- client: particles and animation ----

    private void clientTick() {
        // Fills one reused inputs object each tick. Movement comes from the change since the
        // previous tick. Sitting covers dormancy but not hiding. Asleep covers night sleep, or
        // dormancy while no one has the bag open.
        LootlingMotion.Inputs in = motionInputs;
        in.dx = getX() - xo;
        in.dz = getZ() - zo;
        in.inWater = isInWater();
        in.sitting = (isInSittingPose() || isDormant()) && !isHiding();
        in.hiding = isHiding();
        in.viewed = isViewed();
        in.wild = isWild();
        in.asleep = isAsleep() || isDormant() && !isViewed();
        in.seed = getId();
        motion.tick(in);

        // Ambient particles run on fixed periods or random chances: keepsake flames every 8 ticks,
        // portal sparks on about one tick in 14, snooze every 40 ticks while asleep, and full-bag
        // smoke every 30 ticks for tame lootlings that are awake.
        if (hasKeepsake() && tickCount % 8 == 0) {
            particle(ParticleTypes.SOUL_FIRE_FLAME, 1, 0.02);
        }
        if (showsEnder() && random.nextInt(14) == 0) {
            particle(ParticleTypes.PORTAL, 1, 0.3);
        }

        if (isAsleep() && tickCount % 40 == 0) {
            level().addParticle(ModParticles.SNOOZE.get(),
                    getX(), getY() + 0.9, getZ(), 0.0, 0.03, 0.0);
        }
        if (hasFlag(FLAG_FULL) && tickCount % 30 == 0 && isTame() && !isDormant()) {
            particle(ParticleTypes.SMOKE, 2, 0.02);
        }
    }

    private void particle(ParticleOptions type, int count, double speed) {
        // Spawns each particle within 0.6 of the body width horizontally and 0.5 to 1.0 above the
        // feet. Horizontal drift ranges over plus or minus half the speed, and upward drift from
        // zero to the speed.
        for (int i = 0; i < count; i++) {
            level().addParticle(type,
                    getRandomX(0.6), getY() + 0.5 + random.nextDouble() * 0.5,
                    getRandomZ(0.6),
                    (random.nextDouble() - 0.5) * speed,
                    random.nextDouble() * speed,
                    (random.nextDouble() - 0.5) * speed);
        }
    }

    public boolean isAsleep() {
        // Night sleep needs all of these: tame, sitting, no viewer, no keepsake, not dormant, and
        // night in the level.
        return isTame() && isInSittingPose() && !isViewed() && !hasKeepsake()
                && !isDormant() && level().isNight();
    }

    // ---- entity events ----

    @Override
    public void handleEntityEvent(byte id) {
        // Client side of broadcastEntityEvent: each custom byte drives a motion cue and particle
        // burst. Every other id goes to the inherited handler, so vanilla events still work.
        switch (id) {
            case EVENT_CHOMP -> motion.chomp();
            case EVENT_HAPPY -> {
                motion.happy();
                particle(ParticleTypes.HEART, 5, 0.05);
            }
            case EVENT_WAKE -> {
                motion.happy();
                particle(ParticleTypes.POOF, 12, 0.08);
                particle(ParticleTypes.HAPPY_VILLAGER, 10, 0.1);
            }
            case EVENT_SURPRISE -> {
                motion.chomp();
                particle(ParticleTypes.ANGRY_VILLAGER, 4, 0.05);
                particle(ParticleTypes.POOF, 14, 0.1);
            }
            case EVENT_UPGRADE -> {
                motion.happy();
                particle(ParticleTypes.END_ROD, 12, 0.12);
                particle(ParticleTypes.HAPPY_VILLAGER, 6, 0.1);
            }
            case EVENT_KEEPSAKE -> particle(ParticleTypes.SOUL, 16, 0.1);
            case EVENT_REFUSE -> {
                motion.shake();
                particle(ParticleTypes.SMOKE, 6, 0.04);
            }
            case EVENT_DOZE -> particle(ParticleTypes.POOF, 10, 0.05);
            default -> super.handleEntityEvent(id);
        }
    }

    // ---- sounds & voice ----

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null silences idle sounds while hiding, asleep or dormant; otherwise one may
        // play on the 200-tick interval below.
        return isHiding() || isAsleep() || isDormant() ? null : ModSounds.AMBIENT.get();
    }

    @Override
    public int getAmbientSoundInterval() {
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

    /** Slightly randomized voice, lower when wild. */
    public float getVoicePitch() {
        // Wild voices fall between 0.8 and 0.9, tame ones between 0.95 and 1.10.
        return isWild() ? 0.8f + random.nextFloat() * 0.1f : 0.95f + random.nextFloat() * 0.15f;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.WOOD_STEP, 0.15F, 1.5F);
    }

    // ---- vanilla animal hooks we deliberately refuse ----

    @Override
    public boolean isFood(ItemStack stack) {
        // Nothing counts as breeding food, so the inherited feeding and breeding handling never
        // triggers; treats are handled in mobInteract instead.
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null; // lootlings don't breed
    }

    @Override
    public boolean canMate(Animal other) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns by distance, whether wild or tame.
        return false;
    }

    // ---- death & persistence ----

    @Override
    protected void dropEquipment() {
        // On death the bag, both upgrade slots and every keepsake stack spill at the lootling's
        // position.
        super.dropEquipment();
        Containers.dropContents(level(), this, inventory);
        Containers.dropContents(level(), this, upgrades);
        // Keepsake items spill too.
        for (Kept entry : keepsake) {
            spawnAtLocation(entry.stack());
        }
        keepsake.clear();
    }

    @Override
    public void remove(RemovalReason reason) {
        // A destroyed lootling leaves the index, unless it was packed into an item.
        if (reason.shouldDestroy() && !keepIndexOnRemoval && !level().isClientSide()) {
            LootlingIndex.remove(this);
        }
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Enums are saved by their string ids, not ordinals, so saves survive enum reordering. The
        // Show* fields store the inverse of the hide flags. FLAG_FULL, the viewer count and
        // lonelyTicks are not saved. Magnet and EnderLink are not written here, though
        // readAdditionalSaveData still reads them.
        tag.putString("Skin", getSkin().id());
        tag.putString("Tier", getTier().id());
        tag.putString("Mode", getMode().id());
        tag.putBoolean("Collect", hasFlag(FLAG_COLLECT));
        tag.putBoolean("Guard", hasFlag(FLAG_GUARD));
        tag.putBoolean("Wild", isWild());
        tag.putBoolean("Hiding", isHiding());
        tag.putInt("Collected", collected);
        DyeColor lock = getLockColor();
        tag.putString("Lock", lock == null ? "" : lock.getSerializedName());
        tag.putInt("KeySerial", keySerial);
        tag.putBoolean("ShowBands", !hasFlag(FLAG_HIDE_BANDS));
        tag.putBoolean("ShowMagnet", !hasFlag(FLAG_HIDE_MAGNET));
        tag.putBoolean("ShowEnder", !hasFlag(FLAG_HIDE_ENDER));
        tag.putBoolean("ShowLock", !hasFlag(FLAG_HIDE_LOCK));
        tag.putBoolean("ShowName", hasFlag(FLAG_SHOW_NAME));
        tag.putBoolean("Dormant", isDormant());
        CompoundTag upgradeTag = new CompoundTag();
        ContainerHelper.saveAllItems(upgradeTag, upgrades.getItems(), false,
                registryAccess());
        tag.put("Upgrades", upgradeTag);
        if (home != null) {
            tag.put("Home", NbtUtils.writeBlockPos(home));
        }
        // The bag items go straight into the entity's own tag, while upgrades get their own
        // Upgrades compound, so the two item lists do not collide.
        ContainerHelper.saveAllItems(tag, nonNullItems(), false, registryAccess());
        ListTag kept = new ListTag();
        for (Kept entry : keepsake) {
            // Each keepsake stack is saved as an item compound with its original player slot added
            // under Slot.
            CompoundTag e = (CompoundTag) entry.stack().save(registryAccess(),
                    new CompoundTag());
            e.putInt("Slot", entry.slot());
            kept.add(e);
        }
        tag.put("Keepsake", kept);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys fall back to oak skin, wooden tier and FOLLOW mode. Unknown ids fall back
        // the same way through byName.
        setSkin(byName(LootlingSkin.values(), tag.contains("Skin")
                ? tag.getString("Skin") : "oak", LootlingSkin.OAK));
        // Tier first: the inventory must have its final size before items load.
        LootlingTier tier = byName(LootlingTier.values(), tag.contains("Tier")
                ? tag.getString("Tier") : "wooden", LootlingTier.WOODEN);
        // Writes the tier directly instead of calling setTier, which avoids resizing with spills,
        // healing and attribute work before the rest of the data is loaded.
        entityData.set(DATA_TIER, tier.ordinal());
        inventory = new SimpleContainer(tier.slots());
        LootlingMode mode = byName(LootlingMode.values(), tag.contains("Mode")
                ? tag.getString("Mode") : "follow", LootlingMode.FOLLOW);
        entityData.set(DATA_MODE, mode.ordinal());
        int flags = 0;
        // A missing Collect or Guard key counts as on, matching the synched defaults; missing
        // Show* keys likewise leave the cosmetics visible.
        flags |= (!tag.contains("Collect") || tag.getBoolean("Collect")) ? FLAG_COLLECT : 0;
        flags |= (!tag.contains("Guard") || tag.getBoolean("Guard")) ? FLAG_GUARD : 0;
        // Charm flags from saves without upgrade slots map onto empty slots below.
        flags |= tag.getBoolean("Magnet") ? FLAG_MAGNET : 0;
        flags |= tag.getBoolean("EnderLink") ? FLAG_ENDER : 0;
        flags |= tag.getBoolean("Wild") ? FLAG_WILD : 0;
        flags |= tag.getBoolean("Hiding") ? FLAG_HIDING : 0;
        flags |= (!tag.contains("ShowBands") || tag.getBoolean("ShowBands")) ? 0 : FLAG_HIDE_BANDS;
        flags |= (!tag.contains("ShowMagnet") || tag.getBoolean("ShowMagnet")) ? 0 : FLAG_HIDE_MAGNET;
        flags |= (!tag.contains("ShowEnder") || tag.getBoolean("ShowEnder")) ? 0 : FLAG_HIDE_ENDER;
        flags |= (!tag.contains("ShowLock") || tag.getBoolean("ShowLock")) ? 0 : FLAG_HIDE_LOCK;
        flags |= tag.getBoolean("ShowName") ? FLAG_SHOW_NAME : 0;
        flags |= tag.getBoolean("Dormant") ? FLAG_DORMANT : 0;
        // Edits the backing list directly, so the setChanged hook does not fire during loading;
        // the magnet and ender flags are recomputed from the slots below instead.
        upgrades.getItems().clear();
        ContainerHelper.loadAllItems(tag.getCompound("Upgrades"), upgrades.getItems(),
                registryAccess());
        if (tag.getBoolean("Magnet") && upgrades.getItem(0).isEmpty()) {
            upgrades.getItems().set(0, new ItemStack(ModItems.MAGNET_CHARM.get()));
        }
        if (tag.getBoolean("EnderLink") && upgrades.getItem(1).isEmpty()) {
            upgrades.getItems().set(1, new ItemStack(ModItems.ENDER_LINK.get()));
        }
        // The slot contents have the final say over the saved booleans, so each flag is set
        // exactly when its slot holds an item.
        flags = !upgrades.getItem(0).isEmpty() ? flags | FLAG_MAGNET : flags & ~FLAG_MAGNET;
        flags = !upgrades.getItem(1).isEmpty() ? flags | FLAG_ENDER : flags & ~FLAG_ENDER;
        collected = tag.getInt("Collected");
        setLockColor(DyeColor.byName(tag.getString("Lock"), null));
        keySerial = tag.getInt("KeySerial");
        home = NbtUtils.readBlockPos(tag, "Home").orElse(null);
        // Loads into the freshly sized container created above, so items at indexes beyond the
        // tier's size are not placed.
        ContainerHelper.loadAllItems(tag, nonNullItems(), registryAccess());
        keepsake.clear();
        ListTag kept = tag.getList("Keepsake", Tag.TAG_COMPOUND);
        for (int i = 0; i < kept.size(); i++) {
            CompoundTag e = kept.getCompound(i);
            int slot = e.getInt("Slot");
            // Entries whose stack fails to parse are skipped, and each parsed entry keeps its
            // saved slot.
            ItemStack.parse(registryAccess(), e).ifPresent(s -> keepsake.add(new Kept(slot, s)));
        }
        if (!keepsake.isEmpty()) {
            flags |= FLAG_KEEPSAKE;
        }
        // Writes the whole mask at once. FLAG_FULL starts cleared, and the keepsake flag is
        // derived from the loaded list.
        entityData.set(DATA_FLAGS, flags);
        // Clamps health without healing, so a lootling keeps its saved health on reload.
        applyTierAttributes(false);
    }

    private NonNullList<ItemStack> nonNullItems() {
        // Returns the backing list of whichever container inventory currently refers to, so it
        // must be called after any replacement.
        return inventory.getItems();
    }

    private static <E extends Enum<E>> E byName(E[] values, String id, E fallback) {
        // Compares against id() for the three lootling enums and name() for any other enum,
        // returning the fallback when nothing matches. For example, byName(LootlingSkin.values(),
        // "oak", LootlingSkin.OAK) returns the skin whose id is "oak", and an unknown string
        // returns OAK.
        for (E value : values) {
            String valueId = value instanceof LootlingSkin s ? s.id()
                    : value instanceof LootlingTier t ? t.id()
                    : value instanceof LootlingMode m ? m.id() : value.name();
            if (valueId.equals(id)) {
                return value;
            }
        }
        return fallback;
    }

    // ---- entry points for event handlers ----

    /** Tames this lootling for the given player. */
    public void awaken(Player owner) {
        // tame runs before pickLockColor so the owner UUID it needs is already set. The lootling
        // is then made persistent and healed to full.
        tame(owner);
        pickLockColor();
        setWild(false);
        setMode(LootlingMode.FOLLOW);
        setPersistenceRequired();
        setHealth(getMaxHealth());
    }

    /** Turns it into a wild mimic attacking the victim. */
    public void ambush(Player victim) {
        // Marks the lootling wild and persistent and targets the victim immediately, without
        // waiting for the targeting goals.
        setWild(true);
        setPersistenceRequired();
        setTarget(victim);
    }
}
