// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/** A living entity with goals, navigation and controls; the server runs them every tick. */
public abstract class Mob extends LivingEntity {
	private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID = SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BYTE);
	private static final int MOB_FLAG_NO_AI = 1;
	private static final double DEFAULT_ATTACK_REACH = Math.sqrt(2.04F) - 0.6F;
	protected final GoalSelector goalSelector = new GoalSelector();
	protected final GoalSelector targetSelector = new GoalSelector();
	protected PathNavigation navigation;
	protected MoveControl moveControl;
	protected LookControl lookControl;
	protected JumpControl jumpControl;
	public int ambientSoundTime;
	@Nullable
	private LivingEntity target;
	private boolean persistenceRequired;
	@Nullable
	private Entity leashHolder;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		moveControl = new MoveControl(this);
		lookControl = new LookControl(this);
		jumpControl = new JumpControl(this);
		navigation = new PathNavigation(this, level);
		if (level != null && !level.isClientSide()) {
			registerGoals();
		}
	}

	protected void registerGoals() {
	}

	public static AttributeSupplier.Builder createMobAttributes() {
		return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_MOB_FLAGS_ID, (byte) 0);
	}

	public PathNavigation getNavigation() {
		return navigation;
	}

	public MoveControl getMoveControl() {
		return moveControl;
	}

	public LookControl getLookControl() {
		return lookControl;
	}

	public JumpControl getJumpControl() {
		return jumpControl;
	}

	@Nullable
	public LivingEntity getTarget() {
		return target;
	}

	public void setTarget(@Nullable LivingEntity target) {
		this.target = target;
	}

	private boolean getMobFlag(int flag) {
		return (entityData.get(DATA_MOB_FLAGS_ID) & flag) != 0;
	}

	private void setMobFlag(int flag, boolean set) {
		byte flags = entityData.get(DATA_MOB_FLAGS_ID);
		entityData.set(DATA_MOB_FLAGS_ID, (byte) (set ? flags | flag : flags & ~flag));
	}

	public boolean isNoAi() {
		return getMobFlag(MOB_FLAG_NO_AI);
	}

	public void setNoAi(boolean noAi) {
		setMobFlag(MOB_FLAG_NO_AI, noAi);
	}

	public boolean isPersistenceRequired() {
		return persistenceRequired;
	}

	public void setPersistenceRequired() {
		persistenceRequired = true;
	}

	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return true;
	}

	public boolean shouldDespawnInPeaceful() {
		return false;
	}

	/** The level's despawn check, run before each tick. */
	public void checkDespawn() {
		// Idle mobs are never despawned at random here, unlike the game, which also removes a mob
		// past the no-despawn distance that has been idle over 600 ticks with a one-in-800 chance
		// each tick.
		if (level().getDifficulty() == Difficulty.PEACEFUL && shouldDespawnInPeaceful()) {
			discard();
		} else if (isPersistenceRequired() || isLeashed()) {
			noActionTime = 0;
		} else {
			Player player = level().getNearestPlayer(this, -1.0);
			if (player != null) {
				double distance = player.distanceToSqr(this);
				int far = getType().getCategory().getDespawnDistance();
				if (distance > far * far && removeWhenFarAway(distance)) {
					discard();
				} else if (distance < 32 * 32) {
					noActionTime = 0;
				}
			}
		}
	}

	@Override
	public boolean isEffectiveAi() {
		return super.isEffectiveAi() && !isNoAi();
	}

	public void setZza(float zza) {
		this.zza = zza;
	}

	@Override
	public void setSpeed(float speed) {
		super.setSpeed(speed);
		setZza(speed);
	}

	public int getMaxHeadXRot() {
		return 40;
	}

	// ---- ticking ----

	@Override
	public void tick() {
		if (!level().isClientSide()) {
			checkDespawn();
			if (isRemoved()) {
				return;
			}
			tickLeash();
		}
		super.tick();
	}

	@Override
	public void baseTick() {
		super.baseTick();
		if (isAlive() && !level().isClientSide() && random.nextInt(1000) < ambientSoundTime++) {
			ambientSoundTime = -getAmbientSoundInterval();
			SoundEvent sound = getAmbientSound();
			if (sound != null) {
				playSound(sound, getSoundVolume(), getVoicePitch());
			}
		}
	}

	@Override
	protected final void serverAiStep() {
		noActionTime++;
		if ((tickCount + getId()) % 2 != 0 && tickCount > 1) {
			targetSelector.tickRunningGoals(false);
			goalSelector.tickRunningGoals(false);
		} else {
			targetSelector.tick();
			goalSelector.tick();
		}
		navigation.tick();
		customServerAiStep();
		moveControl.tick();
		lookControl.tick();
		jumpControl.tick();
	}

	protected void customServerAiStep() {
		customServerAiStep((ServerLevel) level());
	}

	protected void customServerAiStep(ServerLevel level) {
	}

	@Nullable
	protected SoundEvent getAmbientSound() {
		return null;
	}

	public int getAmbientSoundInterval() {
		return 80;
	}

	// ---- attacking ----

	public boolean doHurtTarget(Entity target) {
		return doHurtTarget((ServerLevel) level(), target);
	}

	/**
	 * Damage and knockback are the bare attribute values here; the game's Mob also folds in weapon
	 * enchantment bonuses and applies post-attack weapon effects, which this stub skips.
	 */
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
		DamageSource source = damageSources().mobAttack(this);
		boolean hurt = target.hurt(source, damage);
		if (hurt) {
			float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
			if (knockback > 0.0F && target instanceof LivingEntity living) {
				double yaw = getYRot() * Math.PI / 180.0;
				living.knockback(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
				setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
			}
			setLastHurtMob(target);
		}
		return hurt;
	}

	public boolean isWithinMeleeAttackRange(LivingEntity target) {
		AABB box = getBoundingBox();
		return box.inflate(DEFAULT_ATTACK_REACH, 0.0, DEFAULT_ATTACK_REACH).intersects(target.getBoundingBox());
	}

	// ---- interaction ----

	@Override
	public final InteractionResult interact(Player player, InteractionHand hand) {
		if (!isAlive()) {
			return InteractionResult.PASS;
		}
		if (leashHolder == player) {
			dropLeash(true, !player.hasInfiniteMaterials());
			return InteractionResult.sidedSuccess(level().isClientSide());
		}
		InteractionResult result = checkAndHandleImportantInteractions(player, hand);
		if (result.consumesAction()) {
			return result;
		}
		result = mobInteract(player, hand);
		return result.consumesAction() ? result : super.interact(player, hand);
	}

	/** Leads and name tags, before the mob's own interaction. */
	private InteractionResult checkAndHandleImportantInteractions(Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (stack.is(Items.LEAD) && canBeLeashed()) {
			if (!level().isClientSide()) {
				setLeashedTo(player, true);
				stack.consume(1, player);
			}
			return InteractionResult.sidedSuccess(level().isClientSide());
		}
		if (stack.is(Items.NAME_TAG)) {
			InteractionResult named = stack.interactLivingEntity(player, this, hand);
			if (named.consumesAction()) {
				return named;
			}
		}
		return InteractionResult.PASS;
	}

	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	// ---- leash ----

	public boolean canBeLeashed() {
		return !isLeashed() && !(this instanceof Enemy);
	}

	public boolean isLeashed() {
		return leashHolder != null;
	}

	/**
	 * The broadcast flag is ignored, unlike the game, which sends a leash link packet to clients
	 * when it is true on the server; dropLeash ignores it the same way.
	 */
	public void setLeashedTo(Entity holder, boolean broadcast) {
		leashHolder = holder;
	}

	public void dropLeash(boolean broadcast, boolean dropItem) {
		if (leashHolder != null) {
			leashHolder = null;
			if (dropItem) {
				spawnAtLocation(new ItemStack(Items.LEAD));
			}
		}
	}

	/** A lead snaps past 10 blocks and pulls past 6. */
	private void tickLeash() {
		if (leashHolder == null) {
			return;
		}
		if (!leashHolder.isAlive() || leashHolder.level() != level()) {
			dropLeash(true, true);
			return;
		}
		float distance = distanceTo(leashHolder);
		if (distance > 10.0F) {
			dropLeash(true, true);
		} else if (distance > 6.0F) {
			double dx = (leashHolder.getX() - getX()) / distance;
			double dy = (leashHolder.getY() - getY()) / distance;
			double dz = (leashHolder.getZ() - getZ()) / distance;
			setDeltaMovement(getDeltaMovement().add(Math.copySign(dx * dx * 0.4, dx), Math.copySign(dy * dy * 0.4, dy),
					Math.copySign(dz * dz * 0.4, dz)));
		}
	}

	@Override
	protected void dropEquipment(ServerLevel level) {
		super.dropEquipment(level);
		dropLeash(true, true);
	}

	// ---- saving ----

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putBoolean("PersistenceRequired", persistenceRequired);
		output.putBoolean("NoAI", isNoAi());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
		setNoAi(input.getBooleanOr("NoAI", false));
	}
}
