// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Anything in a level; the level calls setOldPosAndRot(), tickCount++ and tick() (fire, lava, water, the void).
 * Where 1.21.1 and 26.x name a hook differently, both are here: the game calls 1.21.1's, which hands on to 26.x's, where
 * the game's classes do their part (so a mod may override either).
 */
public abstract class Entity implements SyncedDataHolder {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
	private static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Integer> DATA_AIR_SUPPLY_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Optional<Component>> DATA_CUSTOM_NAME = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.OPTIONAL_COMPONENT);
	private static final EntityDataAccessor<Boolean> DATA_CUSTOM_NAME_VISIBLE = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
	private static final Codec<Vec3> VEC3 = Codec.of((ops, v) -> ops.createList(Stream.of(v.x, v.y, v.z).map(ops::createNumeric)),
			(ops, t) -> ops.getStream(t).map(s -> {
				double[] d = s.mapToDouble(e -> ops.getNumberValue(e).getOrThrow().doubleValue()).toArray();
				return new Vec3(d[0], d[1], d[2]);
			}));
	private static final int FLAG_ONFIRE = 0;
	private static final int FLAG_SHIFT_KEY_DOWN = 1;
	private static final int FLAG_INVISIBLE = 5;
	private static final int FLAG_GLOWING = 6;

	private final EntityType<?> type;
	private int id = ENTITY_COUNTER.incrementAndGet();
	protected UUID uuid = UUID.randomUUID();
	private Level level;
	private Vec3 position = Vec3.ZERO;
	private BlockPos blockPosition = BlockPos.ZERO;
	private Vec3 deltaMovement = Vec3.ZERO;
	private float yRot;
	private float xRot;
	public float yRotO;
	public float xRotO;
	public double xo;
	public double yo;
	public double zo;
	private AABB bb;
	private final EntityDimensions dimensions;
	public boolean noPhysics;
	private boolean onGround;
	public boolean horizontalCollision;
	public boolean verticalCollision;
	public double fallDistance;
	public int tickCount;
	public int invulnerableTime;
	private int remainingFireTicks = -1;
	protected boolean wasTouchingWater;
	private boolean hasGlowingTag;
	private float moveDist;
	private float nextStep = 1.0F;
	@Nullable
	private RemovalReason removalReason;
	private boolean addedToLevel;
	protected final RandomSource random = RandomSource.create();
	protected final SynchedEntityData entityData;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		this.dimensions = type.getDimensions();
		SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
		builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
		builder.define(DATA_AIR_SUPPLY_ID, getMaxAirSupply());
		builder.define(DATA_CUSTOM_NAME, Optional.empty());
		builder.define(DATA_CUSTOM_NAME_VISIBLE, false);
		builder.define(DATA_NO_GRAVITY, false);
		defineSynchedData(builder);
		this.entityData = builder.build();
		setPos(0.0, 0.0, 0.0);
	}

	protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

	protected void readAdditionalSaveData(CompoundTag tag) {
		readAdditionalSaveData(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), tag));
	}

	protected void addAdditionalSaveData(CompoundTag tag) {
		addAdditionalSaveData(TagValueOutput.createWrappingWithContext(ProblemReporter.DISCARDING, registryAccess(), tag));
	}

	protected void readAdditionalSaveData(ValueInput input) {
	}

	protected void addAdditionalSaveData(ValueOutput output) {
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
	}

	public SynchedEntityData getEntityData() {
		return entityData;
	}

	// ---- identity ----

	public EntityType<?> getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	public Level level() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	@Nullable
	public MinecraftServer getServer() {
		return level instanceof ServerLevel server ? server.getServer() : null;
	}

	public HolderLookup.Provider registryAccess() {
		return level.registryAccess();
	}

	public DamageSources damageSources() {
		return level.damageSources();
	}

	public RandomSource getRandom() {
		return random;
	}

	// ---- in the level ----

	/** NeoForge: the level calls this once the entity is in it. */
	public void onAddedToLevel() {
		addedToLevel = true;
	}

	/** NeoForge: the level calls this when it lets go of the entity. */
	public void onRemovedFromLevel() {
		addedToLevel = false;
	}

	public final boolean isAddedToLevel() {
		return addedToLevel;
	}

	public boolean isRemoved() {
		return removalReason != null;
	}

	public void remove(RemovalReason reason) {
		setRemoved(reason);
	}

	public final void discard() {
		remove(RemovalReason.DISCARDED);
	}

	/**
	 * Only the first reason is recorded here; the game also stops riding, ejects passengers and
	 * tells the level's entity callback, which takes the entity out of the level.
	 */
	public void setRemoved(RemovalReason reason) {
		if (removalReason == null) {
			removalReason = reason;
		}
	}

	public void unsetRemoved() {
		removalReason = null;
	}

	public boolean isAlive() {
		return !isRemoved();
	}

	// ---- position and rotation ----

	public Vec3 position() {
		return position;
	}

	public BlockPos blockPosition() {
		return blockPosition;
	}

	public BlockPos getOnPos() {
		return BlockPos.containing(position.x, position.y - 0.2, position.z);
	}

	public double getX() {
		return position.x;
	}

	public double getY() {
		return position.y;
	}

	public double getZ() {
		return position.z;
	}

	public double getRandomX(double scale) {
		return getX() + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale;
	}

	public double getRandomZ(double scale) {
		return getZ() + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale;
	}

	public double getEyeY() {
		return getY() + getEyeHeight();
	}

	public Vec3 getEyePosition() {
		return new Vec3(getX(), getEyeY(), getZ());
	}

	public float getEyeHeight() {
		return dimensions.eyeHeight();
	}

	public void setPosRaw(double x, double y, double z) {
		position = new Vec3(x, y, z);
		blockPosition = BlockPos.containing(x, y, z);
	}

	public void setPos(double x, double y, double z) {
		setPosRaw(x, y, z);
		bb = dimensions.makeBoundingBox(x, y, z);
	}

	public final void setPos(Vec3 pos) {
		setPos(pos.x, pos.y, pos.z);
	}

	public void moveTo(double x, double y, double z, float yRot, float xRot) {
		snapTo(x, y, z, yRot, xRot);
	}

	public void snapTo(double x, double y, double z, float yRot, float xRot) {
		setYRot(yRot);
		setXRot(xRot);
		setPos(x, y, z);
		setOldPosAndRot();
	}

	public void setOldPosAndRot() {
		xo = getX();
		yo = getY();
		zo = getZ();
		yRotO = yRot;
		xRotO = xRot;
	}

	public float getYRot() {
		return yRot;
	}

	public void setYRot(float yRot) {
		if (Float.isFinite(yRot)) {
			this.yRot = yRot;
		}
	}

	public float getXRot() {
		return xRot;
	}

	public void setXRot(float xRot) {
		if (Float.isFinite(xRot)) {
			this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot % 360.0F));
		}
	}

	public float getYHeadRot() {
		return 0.0F;
	}

	public void setYHeadRot(float yHeadRot) {
	}

	public void setYBodyRot(float yBodyRot) {
	}

	public Direction getDirection() {
		return Direction.fromYRot(getYRot());
	}

	public AABB getBoundingBox() {
		return bb;
	}

	public float getBbWidth() {
		return dimensions.width();
	}

	public float getBbHeight() {
		return dimensions.height();
	}

	public float distanceTo(Entity other) {
		return (float) Math.sqrt(distanceToSqr(other));
	}

	public double distanceToSqr(Entity other) {
		return distanceToSqr(other.position());
	}

	public double distanceToSqr(Vec3 pos) {
		return distanceToSqr(pos.x, pos.y, pos.z);
	}

	public double distanceToSqr(double x, double y, double z) {
		double dx = getX() - x;
		double dy = getY() - y;
		double dz = getZ() - z;
		return dx * dx + dy * dy + dz * dz;
	}

	// ---- motion ----

	public Vec3 getDeltaMovement() {
		return deltaMovement;
	}

	public void setDeltaMovement(Vec3 motion) {
		deltaMovement = motion;
	}

	public void setDeltaMovement(double x, double y, double z) {
		setDeltaMovement(new Vec3(x, y, z));
	}

	public void push(double x, double y, double z) {
		setDeltaMovement(deltaMovement.add(x, y, z));
	}

	/** Two overlapping entities push each other apart (each only if it is pushable). */
	public void push(Entity other) {
		double dx = other.getX() - getX();
		double dz = other.getZ() - getZ();
		double d = Math.max(Math.abs(dx), Math.abs(dz));
		if (noPhysics || other.noPhysics || d < 0.01) {
			return;
		}
		d = Math.sqrt(d);
		double scale = Math.min(1.0, 1.0 / d) * 0.05 / d;
		dx *= scale;
		dz *= scale;
		if (isPushable()) {
			push(-dx, 0.0, -dz);
		}
		if (other.isPushable()) {
			other.push(dx, 0.0, dz);
		}
	}

	public boolean onGround() {
		return onGround;
	}

	public boolean isNoGravity() {
		return entityData.get(DATA_NO_GRAVITY);
	}

	public void setNoGravity(boolean noGravity) {
		entityData.set(DATA_NO_GRAVITY, noGravity);
	}

	public float maxUpStep() {
		return 0.0F;
	}

	/** Turns an input (strafe, up, forward) into motion along the entity's yaw. */
	public void moveRelative(float amount, Vec3 input) {
		double lengthSqr = input.lengthSqr();
		if (lengthSqr < 1.0E-7) {
			return;
		}
		Vec3 v = (lengthSqr > 1.0 ? input.normalize() : input).scale(amount);
		double sin = Math.sin(getYRot() * Math.PI / 180.0);
		double cos = Math.cos(getYRot() * Math.PI / 180.0);
		setDeltaMovement(deltaMovement.add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
	}

	/** Moves by {@code movement}, stopped by whatever the level says collides; lands, falls and steps. */
	public void move(MoverType type, Vec3 movement) {
		// Unlike the game, the move is not slowed inside cobwebs and similar blocks, sneaking
		// players are not backed off ledges, and no block speed factor is applied afterwards.
		if (noPhysics) {
			setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
			horizontalCollision = verticalCollision = false;
			return;
		}
		AABB box = getBoundingBox();
		List<Entity> inside = level.getEntities(this, box, e -> e.canBeCollidedWith(this));
		boolean free = noCollision(box, inside);
		double dy = clip(box, inside, free, 0, movement.y, 0);
		double dx = clip(box.move(0, dy, 0), inside, free, movement.x, 0, 0);
		double dz = clip(box.move(dx, dy, 0), inside, free, 0, 0, movement.z);
		boolean landing = onGround || movement.y < 0 && dy != movement.y;
		if (free && landing && maxUpStep() > 0 && (dx != movement.x || dz != movement.z)) {
			AABB raised = box.move(0, maxUpStep(), 0);
			if (noCollision(raised, inside)) {
				double sx = clip(raised, inside, true, movement.x, 0, 0);
				double sz = clip(raised.move(sx, 0, 0), inside, true, 0, 0, movement.z);
				if (sx * sx + sz * sz > dx * dx + dz * dz) {
					double down = clip(raised.move(sx, 0, sz), inside, true, 0, -maxUpStep() + Math.min(0, dy), 0);
					dx = sx;
					dz = sz;
					dy = maxUpStep() + down;
				}
			}
		}
		setPos(getX() + dx, getY() + dy, getZ() + dz);
		boolean blockedX = dx != movement.x;
		boolean blockedZ = dz != movement.z;
		horizontalCollision = blockedX || blockedZ;
		verticalCollision = dy != movement.y;
		onGround = verticalCollision && movement.y < 0;
		checkFallDamage(dy, onGround);
		Vec3 motion = getDeltaMovement();
		// Any vertical stop zeroes the vertical speed here, where in the game the block landed on
		// decides, so slime blocks and beds bounce the entity back up.
		setDeltaMovement(blockedX ? 0 : motion.x, verticalCollision ? 0 : motion.y, blockedZ ? 0 : motion.z);
		if (onGround && type == MoverType.SELF) {
			moveDist += (float) Math.sqrt(dx * dx + dz * dz) * 0.6F;
			if (moveDist > nextStep) {
				nextStep = moveDist + 1.0F;
				BlockPos below = getOnPos();
				BlockState state = level.getBlockState(below);
				if (!state.isAir()) {
					playStepSound(below, state);
				}
			}
		}
	}

	/** How far the box can go along one axis before it collides (an entity already stuck moves freely). */
	private double clip(AABB box, List<Entity> inside, boolean free, double dx, double dy, double dz) {
		if (dx == 0 && dy == 0 && dz == 0 || !free || noCollision(box.move(dx, dy, dz), inside)) {
			return dx + dy + dz;
		}
		double lo = 0;
		double hi = 1;
		for (int i = 0; i < 12; i++) {
			double mid = (lo + hi) / 2;
			if (noCollision(box.move(dx * mid, dy * mid, dz * mid), inside)) {
				lo = mid;
			} else {
				hi = mid;
			}
		}
		return (dx + dy + dz) * lo;
	}

	/** No block in the box, nor a solid entity but those this one already overlaps (it moves out of them, as in the game). */
	private boolean noCollision(AABB box, List<Entity> inside) {
		return level.getBlockCollisions(this, box).isEmpty()
				&& level.getEntities(this, box, e -> e.canBeCollidedWith(this) && !inside.contains(e)).isEmpty();
	}

	protected void checkFallDamage(double dy, boolean onGround) {
		if (onGround) {
			if (fallDistance > 0.0) {
				// Damage is asked of the entity directly with a multiplier of 1; the game goes
				// through the landed-on block's fallOn, so hay bales, beds and slime blocks change
				// or cancel it.
				causeFallDamage((float) fallDistance, 1.0F, damageSources().fall());
			}
			resetFallDistance();
		} else if (dy < 0.0) {
			fallDistance -= dy;
		}
	}

	public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
		return false;
	}

	public void resetFallDistance() {
		fallDistance = 0.0;
	}

	protected void playStepSound(BlockPos pos, BlockState state) {
	}

	// ---- ticking ----

	public void tick() {
		baseTick();
	}

	public void baseTick() {
		// Water counts only as the water block anywhere in the box; the game reads fluid states
		// against their surface height, so waterlogged blocks count too, and it pushes the entity
		// along the current.
		wasTouchingWater = isTouching(Blocks.WATER);
		if (wasTouchingWater) {
			resetFallDistance();
			clearFire();
		}
		if (!level.isClientSide()) {
			if (remainingFireTicks > 0) {
				if (fireImmune()) {
					remainingFireTicks = Math.max(0, remainingFireTicks - 4);
				} else {
					if (remainingFireTicks % 20 == 0 && !isInLava()) {
						hurt(damageSources().onFire(), 1.0F);
					}
					remainingFireTicks--;
				}
			}
			setSharedFlag(FLAG_ONFIRE, remainingFireTicks > 0);
		}
		if (isInLava()) {
			lavaHurt();
			fallDistance *= 0.5;
		}
		if (getY() < level.getMinBuildHeight() - 64) {
			onBelowWorld();
		}
	}

	protected void onBelowWorld() {
		discard();
	}

	public void lavaHurt() {
		if (!fireImmune()) {
			igniteForSeconds(15.0F);
			hurt(damageSources().lava(), 4.0F);
		}
	}

	private boolean isTouching(Block block) {
		AABB box = getBoundingBox().inflate(-0.001);
		int x1 = (int) Math.floor(box.maxX);
		int y1 = (int) Math.floor(box.maxY);
		int z1 = (int) Math.floor(box.maxZ);
		for (int x = (int) Math.floor(box.minX); x <= x1; x++) {
			for (int y = (int) Math.floor(box.minY); y <= y1; y++) {
				for (int z = (int) Math.floor(box.minZ); z <= z1; z++) {
					if (level.getBlockState(new BlockPos(x, y, z)).is(block)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isInWater() {
		return wasTouchingWater;
	}

	public boolean isInWaterOrBubble() {
		return isInWater();
	}

	public boolean isUnderWater() {
		return level.getBlockState(BlockPos.containing(getX(), getEyeY(), getZ())).is(Blocks.WATER);
	}

	public boolean isInLava() {
		return isTouching(Blocks.LAVA);
	}

	public int getMaxAirSupply() {
		return 300;
	}

	public int getAirSupply() {
		return entityData.get(DATA_AIR_SUPPLY_ID);
	}

	public void setAirSupply(int air) {
		entityData.set(DATA_AIR_SUPPLY_ID, air);
	}

	// ---- fire ----

	public boolean fireImmune() {
		return getType().fireImmune();
	}

	public void igniteForSeconds(float seconds) {
		int ticks = (int) (seconds * 20);
		if (remainingFireTicks < ticks) {
			remainingFireTicks = ticks;
		}
	}

	public void clearFire() {
		remainingFireTicks = Math.min(0, remainingFireTicks);
	}

	// ---- damage ----

	public boolean isInvulnerableTo(DamageSource source) {
		// The entity's Invulnerable flag does not exist here; in the game it blocks most damage
		// except sources that bypass invulnerability or come from creative players.
		return isRemoved() || source.is(DamageTypeTags.IS_FIRE) && fireImmune();
	}

	public boolean hurt(DamageSource source, float amount) {
		return level instanceof ServerLevel server && hurtServer(server, source, amount);
	}

	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	public boolean isAttackable() {
		return true;
	}

	/** True when an attack on this entity is handled by the entity itself and should do nothing more. */
	public boolean skipAttackInteraction(Entity attacker) {
		return false;
	}

	/** 26.x's form, asked by the level (here the same for every other entity). */
	public boolean canBeCollidedWith(@Nullable Entity other) {
		return canBeCollidedWith();
	}

	public boolean canBeCollidedWith() {
		return false;
	}

	public boolean isPushable() {
		return false;
	}

	public boolean isSpectator() {
		return false;
	}

	/**
	 * No riding exists in this stub, so both answers are always false, where the game checks the
	 * vehicle and the passenger list.
	 */
	public boolean isPassenger() {
		return false;
	}

	public boolean isVehicle() {
		return false;
	}

	// ---- interaction ----

	public InteractionResult interact(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	public void playerTouch(Player player) {
	}

	public boolean isShiftKeyDown() {
		return getSharedFlag(FLAG_SHIFT_KEY_DOWN);
	}

	public void setShiftKeyDown(boolean down) {
		setSharedFlag(FLAG_SHIFT_KEY_DOWN, down);
	}

	public boolean isSecondaryUseActive() {
		return isShiftKeyDown();
	}

	/** Client side: the level hands over what broadcastEntityEvent sent. */
	public void handleEntityEvent(byte id) {
	}

	// ---- flags ----

	protected boolean getSharedFlag(int flag) {
		return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0;
	}

	protected void setSharedFlag(int flag, boolean set) {
		byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
		entityData.set(DATA_SHARED_FLAGS_ID, (byte) (set ? flags | 1 << flag : flags & ~(1 << flag)));
	}

	public boolean isInvisible() {
		return getSharedFlag(FLAG_INVISIBLE);
	}

	public boolean isInvisibleTo(Player player) {
		// Teams are not checked; in the game a teammate may still see an invisible entity when
		// their team allows seeing friendly invisibles.
		return !player.isSpectator() && isInvisible();
	}

	public boolean hasGlowingTag() {
		return hasGlowingTag;
	}

	public void setGlowingTag(boolean glowing) {
		hasGlowingTag = glowing;
		setSharedFlag(FLAG_GLOWING, glowing);
	}

	// ---- names ----

	public Component getName() {
		Component name = getCustomName();
		return name != null ? name : getTypeName();
	}

	protected Component getTypeName() {
		return type.getDescription();
	}

	public Component getDisplayName() {
		// A plain copy of the name; the game formats it with the entity's team and adds a hover
		// event and the UUID as insertion text.
		return getName().copy();
	}

	@Nullable
	public Component getCustomName() {
		return entityData.get(DATA_CUSTOM_NAME).orElse(null);
	}

	public boolean hasCustomName() {
		return entityData.get(DATA_CUSTOM_NAME).isPresent();
	}

	public void setCustomName(@Nullable Component name) {
		entityData.set(DATA_CUSTOM_NAME, Optional.ofNullable(name));
	}

	public boolean isCustomNameVisible() {
		return entityData.get(DATA_CUSTOM_NAME_VISIBLE);
	}

	public void setCustomNameVisible(boolean visible) {
		entityData.set(DATA_CUSTOM_NAME_VISIBLE, visible);
	}

	public boolean shouldShowName() {
		return isCustomNameVisible() && hasCustomName();
	}

	// ---- sound and drops ----

	public SoundSource getSoundSource() {
		return SoundSource.NEUTRAL;
	}

	public void playSound(SoundEvent sound, float volume, float pitch) {
		// Plays even for a silent entity; the game skips the sound when the Silent flag is set.
		level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
	}

	@Nullable
	public ItemEntity spawnAtLocation(ItemStack stack) {
		return level instanceof ServerLevel server ? spawnAtLocation(server, stack) : null;
	}

	@Nullable
	public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
		if (stack.isEmpty()) {
			return null;
		}
		ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
		item.setDefaultPickUpDelay();
		level.addFreshEntity(item);
		return item;
	}

	// ---- dimensions ----

	/** Moves into the transition's level: a copy made from this entity's data is added there and this one removed. */
	@Nullable
	public Entity changeDimension(DimensionTransition transition) {
		return teleport(transition);
	}

	@Nullable
	public Entity teleport(DimensionTransition transition) {
		// No NeoForge EntityTravelToDimensionEvent is posted first, so nothing can cancel the
		// move, and passengers are not carried along as in the game.
		if (!(level instanceof ServerLevel) || isRemoved()) {
			return null;
		}
		ServerLevel target = transition.newLevel();
		Vec3 pos = transition.pos();
		Entity moved = this;
		if (target == level) {
			moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
			setDeltaMovement(transition.speed());
		} else {
			moved = getType().create(target);
			if (moved == null) {
				return null;
			}
			moved.restoreFrom(this);
			setRemoved(RemovalReason.CHANGED_DIMENSION);
			moved.moveTo(pos.x, pos.y, pos.z, transition.yRot(), moved.getXRot());
			moved.setDeltaMovement(transition.speed());
			target.addFreshEntity(moved);
		}
		transition.postDimensionTransition().onTransition(moved);
		return moved;
	}

	public void restoreFrom(Entity other) {
		load(other.saveWithoutId(new CompoundTag()));
	}

	// ---- saving ----

	public CompoundTag saveWithoutId(CompoundTag tag) {
		// Only these fields are written; the game also writes Invulnerable, Silent,
		// PortalCooldown, the scoreboard Tags, Passengers and NeoForge's persistent data and
		// attachments.
		saveBase(TagValueOutput.createWrappingWithContext(ProblemReporter.DISCARDING, registryAccess(), tag));
		addAdditionalSaveData(tag);
		return tag;
	}

	/** 26.x's form. */
	public void saveWithoutId(ValueOutput output) {
		saveBase(output);
		addAdditionalSaveData(output);
	}

	private void saveBase(ValueOutput output) {
		output.store("Pos", VEC3, position);
		output.store("Motion", VEC3, deltaMovement);
		output.store("Rotation", Codec.FLOAT.listOf(), List.of(yRot, xRot));
		output.putDouble("fall_distance", fallDistance);
		output.putShort("Fire", (short) remainingFireTicks);
		output.putShort("Air", (short) getAirSupply());
		output.putBoolean("OnGround", onGround);
		output.store("UUID", UUIDUtil.CODEC, uuid);
		output.storeNullable("CustomName", ComponentSerialization.CODEC, getCustomName());
		output.putBoolean("CustomNameVisible", isCustomNameVisible());
		output.putBoolean("NoGravity", isNoGravity());
		output.putBoolean("Glowing", hasGlowingTag);
	}

	public void load(CompoundTag tag) {
		loadBase(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), tag));
		readAdditionalSaveData(tag);
		setPos(getX(), getY(), getZ());
	}

	/** 26.x's form. */
	public void load(ValueInput input) {
		loadBase(input);
		readAdditionalSaveData(input);
		setPos(getX(), getY(), getZ());
	}

	private void loadBase(ValueInput input) {
		input.read("Motion", VEC3).ifPresent(this::setDeltaMovement);
		// Position and motion are taken as read; the game clamps the position to the world's
		// bounds, zeroes any motion part above 10 and rejects values that are not finite.
		input.read("Pos", VEC3).ifPresent(pos -> setPosRaw(pos.x, pos.y, pos.z));
		input.read("Rotation", Codec.FLOAT.listOf()).filter(r -> r.size() == 2).ifPresent(r -> {
			setYRot(r.get(0));
			setXRot(r.get(1));
		});
		setYHeadRot(getYRot());
		setYBodyRot(getYRot());
		setOldPosAndRot();
		fallDistance = input.getDoubleOr("fall_distance", 0.0);
		remainingFireTicks = input.getShortOr("Fire", (short) 0);
		setAirSupply(input.getIntOr("Air", getMaxAirSupply()));
		onGround = input.getBooleanOr("OnGround", false);
		input.read("UUID", UUIDUtil.CODEC).ifPresent(id -> uuid = id);
		setCustomName(input.read("CustomName", ComponentSerialization.CODEC).orElse(null));
		setCustomNameVisible(input.getBooleanOr("CustomNameVisible", false));
		setNoGravity(input.getBooleanOr("NoGravity", false));
		setGlowingTag(input.getBooleanOr("Glowing", false));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
	}

	public enum RemovalReason {
		KILLED(true, false),
		DISCARDED(true, false),
		UNLOADED_TO_CHUNK(false, true),
		UNLOADED_WITH_PLAYER(false, false),
		CHANGED_DIMENSION(false, false);

		private final boolean destroy;
		private final boolean save;

		RemovalReason(boolean destroy, boolean save) {
			this.destroy = destroy;
			this.save = save;
		}

		public boolean shouldDestroy() {
			return destroy;
		}

		public boolean shouldSave() {
			return save;
		}
	}
}
