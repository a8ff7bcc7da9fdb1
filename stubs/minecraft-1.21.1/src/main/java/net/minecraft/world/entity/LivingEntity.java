// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** An entity with health, attributes, hands, AI steps and movement. */
public abstract class LivingEntity extends Entity {
	private static final Codec<ListTag> ATTRIBUTES = Codec.of((ops, list) -> NbtOps.INSTANCE.convertTo(ops, list),
			(ops, t) -> NbtOps.INSTANCE.convertFrom(ops, t) instanceof ListTag list ? DataResult.success(list) : DataResult.error(() -> "Not a list: " + t));
	private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
	private final AttributeMap attributes;
	private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
	public float yBodyRot;
	public float yBodyRotO;
	public float yHeadRot;
	public float yHeadRotO;
	public int hurtTime;
	public int deathTime;
	protected boolean dead;
	protected boolean jumping;
	public float xxa;
	public float yya;
	public float zza;
	private float speed;
	protected int noActionTime;
	protected float lastHurt;
	private int noJumpDelay;
	@Nullable
	private LivingEntity lastHurtByMob;
	private int lastHurtByMobTimestamp;
	@Nullable
	private LivingEntity lastHurtMob;
	private int lastHurtMobTimestamp;
	public boolean swinging;
	public InteractionHand swingingArm = InteractionHand.MAIN_HAND;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
		setHealth(getMaxHealth());
		setYRot((float) (random.nextDouble() * 360.0));
		yHeadRot = getYRot();
	}

	public static AttributeSupplier.Builder createLivingAttributes() {
		return AttributeSupplier.builder()
				.add(Attributes.MAX_HEALTH)
				.add(Attributes.KNOCKBACK_RESISTANCE)
				.add(Attributes.MOVEMENT_SPEED)
				.add(Attributes.ARMOR);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_HEALTH_ID, 1.0F);
	}

	// ---- attributes and health ----

	@Nullable
	public AttributeInstance getAttribute(Holder<Attribute> attribute) {
		return attributes.getInstance(attribute);
	}

	public double getAttributeValue(Holder<Attribute> attribute) {
		return attributes.getValue(attribute);
	}

	public int getArmorValue() {
		return attributes.hasAttribute(Attributes.ARMOR) ? (int) getAttributeValue(Attributes.ARMOR) : 0;
	}

	public float getHealth() {
		return entityData.get(DATA_HEALTH_ID);
	}

	public void setHealth(float health) {
		entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(getMaxHealth(), health)));
	}

	public final float getMaxHealth() {
		return (float) getAttributeValue(Attributes.MAX_HEALTH);
	}

	public void heal(float amount) {
		float health = getHealth();
		if (health > 0.0F) {
			setHealth(health + amount);
		}
	}

	public boolean isDeadOrDying() {
		return getHealth() <= 0.0F;
	}

	@Override
	public boolean isAlive() {
		return !isRemoved() && getHealth() > 0.0F;
	}

	public boolean isBaby() {
		return false;
	}

	public boolean hasInfiniteMaterials() {
		return false;
	}

	// ---- hands ----

	public ItemStack getItemInHand(InteractionHand hand) {
		return hands[hand.ordinal()];
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		hands[hand.ordinal()] = stack;
	}

	public ItemStack getMainHandItem() {
		return getItemInHand(InteractionHand.MAIN_HAND);
	}

	public ItemStack getOffhandItem() {
		return getItemInHand(InteractionHand.OFF_HAND);
	}

	public void swing(InteractionHand hand) {
		swinging = true;
		swingingArm = hand;
	}

	/** Picks up an item entity (the game sends the pick-up animation). */
	public void take(Entity entity, int amount) {
	}

	// ---- damage and death ----

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Unlike the game, this posts no NeoForge damage events, lets no shield block the hit, and
		// applies the half-invulnerability rule below even to damage types tagged to bypass the
		// cooldown.
		if (isInvulnerableTo(source) || isDeadOrDying()) {
			return false;
		}
		noActionTime = 0;
		amount = Math.max(0.0F, amount);
		boolean fresh = true;
		if (invulnerableTime > 10.0F) {
			if (amount <= lastHurt) {
				return false;
			}
			actuallyHurt(source, amount - lastHurt);
			lastHurt = amount;
			fresh = false;
		} else {
			lastHurt = amount;
			invulnerableTime = 20;
			actuallyHurt(source, amount);
			hurtTime = 10;
		}
		if (source.getEntity() instanceof LivingEntity attacker) {
			setLastHurtByMob(attacker);
		}
		Entity direct = source.getDirectEntity();
		if (fresh && direct != null && !source.is(DamageTypeTags.NO_KNOCKBACK)) {
			knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
		}
		if (isDeadOrDying()) {
			SoundEvent sound = getDeathSound();
			if (fresh && sound != null) {
				playSound(sound, getSoundVolume(), getVoicePitch());
			}
			die(source);
		} else if (fresh) {
			playHurtSound(source);
		}
		return true;
	}

	protected void actuallyHurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source)) {
			return;
		}
		// This uses the game's armor formula with toughness fixed at 0 and never reads armor
		// toughness, enchantment protection, resistance or absorption hearts; for example, armor
		// 10 against 8 damage absorbs max(2, min(20, 10 - 4)) = 6 and lets 8 × (1 - 6/25) = 6.08
		// through.
		if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
			float armor = getArmorValue();
			float absorbed = Math.max(armor * 0.2F, Math.min(20.0F, armor - amount / 2.0F));
			amount *= 1.0F - absorbed / 25.0F;
		}
		if (amount != 0.0F) {
			setHealth(getHealth() - amount);
		}
	}

	public void knockback(double strength, double x, double z) {
		if (attributes.hasAttribute(Attributes.KNOCKBACK_RESISTANCE)) {
			strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
		}
		if (strength > 0.0 && x * x + z * z > 1.0E-5) {
			Vec3 motion = getDeltaMovement();
			Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
			setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
					motion.z / 2.0 - push.z);
		}
	}

	@Override
	public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
		// The safe distance is fixed at 3 blocks and the multiplier taken as given, whereas the
		// game reads the safe-fall-distance and fall-damage-multiplier attributes, subtracts jump
		// boost and plays a fall sound.
		int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
		if (damage > 0) {
			hurt(source, damage);
			return true;
		}
		return false;
	}

	/** Posts NeoForge's LivingDeathEvent; if nothing cancels it, the entity dies and drops its things. */
	public void die(DamageSource source) {
		if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
			return;
		}
		if (isRemoved() || dead) {
			return;
		}
		dead = true;
		if (level() instanceof ServerLevel server) {
			dropAllDeathLoot(server, source);
		}
		level().broadcastEntityEvent(this, (byte) 3);
	}

	/**
	 * Only equipment drops here, and this class drops none, whereas the game's version also rolls
	 * the loot table, drops experience and posts NeoForge's drops event.
	 */
	protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
		dropEquipment();
	}

	protected void dropEquipment() {
		if (level() instanceof ServerLevel server) {
			dropEquipment(server);
		}
	}

	protected void dropEquipment(ServerLevel level) {
	}

	protected void tickDeath() {
		deathTime++;
		if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
			level().broadcastEntityEvent(this, (byte) 60);
			remove(RemovalReason.KILLED);
		}
	}

	@Override
	protected void onBelowWorld() {
		hurt(damageSources().fellOutOfWorld(), 4.0F);
	}

	// ---- who hurt whom ----

	@Nullable
	public LivingEntity getLastHurtByMob() {
		return lastHurtByMob;
	}

	public int getLastHurtByMobTimestamp() {
		return lastHurtByMobTimestamp;
	}

	public void setLastHurtByMob(@Nullable LivingEntity mob) {
		lastHurtByMob = mob;
		lastHurtByMobTimestamp = tickCount;
	}

	@Nullable
	public LivingEntity getLastHurtMob() {
		return lastHurtMob;
	}

	public int getLastHurtMobTimestamp() {
		return lastHurtMobTimestamp;
	}

	public void setLastHurtMob(Entity entity) {
		lastHurtMob = entity instanceof LivingEntity living ? living : null;
		lastHurtMobTimestamp = tickCount;
	}

	public boolean canAttack(LivingEntity target) {
		return !(target instanceof Player && level().getDifficulty() == Difficulty.PEACEFUL) && target.canBeSeenAsEnemy();
	}

	public boolean canBeSeenAsEnemy() {
		return canBeSeenByAnyone();
	}

	public boolean canBeSeenByAnyone() {
		return !isSpectator() && isAlive();
	}

	/** Nothing solid on the straight line between the eyes. */
	public boolean hasLineOfSight(Entity other) {
		// The game traces a ray against block colliders; this samples points a quarter block apart
		// and treats any block whose collision shape is not empty as blocking, so a slab or fence
		// whose space the line crosses without touching it still hides the target.
		if (other.level() != level() || distanceToSqr(other) > 128.0 * 128.0) {
			return false;
		}
		Vec3 from = getEyePosition();
		Vec3 to = other.getEyePosition();
		int steps = (int) Math.ceil(from.distanceTo(to) * 4.0);
		for (int i = 1; i < steps; i++) {
			double t = (double) i / steps;
			BlockPos pos = BlockPos.containing(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
			if (!level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	// ---- sounds ----

	@Nullable
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.GENERIC_HURT;
	}

	@Nullable
	protected SoundEvent getDeathSound() {
		return SoundEvents.GENERIC_DEATH;
	}

	protected void playHurtSound(DamageSource source) {
		SoundEvent sound = getHurtSound(source);
		if (sound != null) {
			playSound(sound, getSoundVolume(), getVoicePitch());
		}
	}

	protected float getSoundVolume() {
		return 1.0F;
	}

	public float getVoicePitch() {
		return (random.nextFloat() - random.nextFloat()) * 0.2F + (isBaby() ? 1.5F : 1.0F);
	}

	// ---- rotation ----

	@Override
	public float getYHeadRot() {
		return yHeadRot;
	}

	@Override
	public void setYHeadRot(float yHeadRot) {
		this.yHeadRot = yHeadRot;
	}

	@Override
	public void setYBodyRot(float yBodyRot) {
		this.yBodyRot = yBodyRot;
	}

	// ---- ticking ----

	@Override
	public void baseTick() {
		super.baseTick();
		if (isAlive() && !level().isClientSide()) {
			// Air runs down by one each tick with no respiration or water-breathing check and no
			// exemption for mobs that breathe underwater, unlike the game.
			if (isUnderWater()) {
				setAirSupply(getAirSupply() - 1);
				if (getAirSupply() <= -20) {
					setAirSupply(0);
					hurt(damageSources().drown(), 2.0F);
				}
			} else if (getAirSupply() < getMaxAirSupply()) {
				setAirSupply(Math.min(getMaxAirSupply(), getAirSupply() + 4));
			}
		}
		if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
			setLastHurtByMob(null);
		}
		if (lastHurtMob != null && !lastHurtMob.isAlive()) {
			lastHurtMob = null;
		}
		if (hurtTime > 0) {
			hurtTime--;
		}
		if (invulnerableTime > 0) {
			invulnerableTime--;
		}
		if (isDeadOrDying()) {
			tickDeath();
		}
	}

	@Override
	public void setOldPosAndRot() {
		super.setOldPosAndRot();
		yBodyRotO = yBodyRot;
		yHeadRotO = yHeadRot;
	}

	@Override
	public void tick() {
		super.tick();
		if (!isRemoved()) {
			double x = getX();
			double z = getZ();
			aiStep();
			double dx = getX() - x;
			double dz = getZ() - z;
			if (dx * dx + dz * dz > 0.0025) {
				yBodyRot = getYRot();
			}
		}
		swinging = false;
	}

	public void aiStep() {
		if (noJumpDelay > 0) {
			noJumpDelay--;
		}
		if (isDeadOrDying()) {
			jumping = false;
			xxa = zza = 0.0F;
		} else if (isEffectiveAi()) {
			serverAiStep();
		}
		if (jumping) {
			if (isInWater() || isInLava()) {
				setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
			} else if (onGround() && noJumpDelay == 0) {
				jumpFromGround();
				noJumpDelay = 10;
			}
		} else {
			noJumpDelay = 0;
		}
		xxa *= 0.98F;
		zza *= 0.98F;
		if (isControlledByLocalInstance()) {
			travel(new Vec3(xxa, yya, zza));
		}
		if (!level().isClientSide()) {
			for (Entity other : level().getEntities(this, getBoundingBox(), Entity::isPushable)) {
				other.push(this);
			}
		}
	}

	@Override
	public boolean isPushable() {
		return isAlive() && !isSpectator();
	}

	public boolean isEffectiveAi() {
		return !level().isClientSide();
	}

	/** Whether this side moves the entity (the server moves everything but players). */
	public boolean isControlledByLocalInstance() {
		return isEffectiveAi();
	}

	protected void serverAiStep() {
	}

	public void travel(Vec3 input) {
		double gravity = isNoGravity() ? 0.0 : 0.08;
		if (isInWater() || isInLava()) {
			moveRelative(0.02F, input);
			move(MoverType.SELF, getDeltaMovement());
			setDeltaMovement(getDeltaMovement().scale(isInWater() ? 0.8 : 0.5).add(0.0, -gravity / 4.0, 0.0));
		} else {
			// Ground friction is fixed at 0.6 whatever the block below, so ice or slime give no
			// slide, while the game reads the friction of the block underfoot.
			float friction = onGround() ? 0.6F : 1.0F;
			moveRelative(onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : 0.02F, input);
			move(MoverType.SELF, getDeltaMovement());
			Vec3 motion = getDeltaMovement();
			float drag = friction * 0.91F;
			setDeltaMovement(motion.x * drag, (motion.y - gravity) * 0.98, motion.z * drag);
		}
	}

	protected void jumpFromGround() {
		Vec3 motion = getDeltaMovement();
		setDeltaMovement(motion.x, Math.max(0.42, motion.y), motion.z);
	}

	public void setJumping(boolean jumping) {
		this.jumping = jumping;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	@Override
	public float maxUpStep() {
		return 0.6F;
	}

	public int getNoActionTime() {
		return noActionTime;
	}

	// ---- saving ----

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putFloat("Health", getHealth());
		output.putShort("HurtTime", (short) hurtTime);
		output.putInt("HurtByTimestamp", lastHurtByMobTimestamp);
		output.putShort("DeathTime", (short) deathTime);
		output.store("attributes", ATTRIBUTES, attributes.save());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		input.read("attributes", ATTRIBUTES).ifPresent(attributes::load);
		setHealth(input.getFloatOr("Health", getMaxHealth()));
		hurtTime = input.getShortOr("HurtTime", (short) 0);
		deathTime = input.getShortOr("DeathTime", (short) 0);
		lastHurtByMobTimestamp = input.getIntOr("HurtByTimestamp", 0);
	}
}
