// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An animal a player can tame: owner, sitting, following and teleporting to the owner. */
public abstract class TamableAnimal extends Animal {
	protected static final EntityDataAccessor<Byte> DATA_FLAGS_ID = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.BYTE);
	protected static final EntityDataAccessor<Optional<UUID>> DATA_OWNERUUID_ID = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.OPTIONAL_UUID);
	private static final int FLAG_SITTING = 1;
	private static final int FLAG_TAME = 4;
	private boolean orderedToSit;

	protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
		super(type, level);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_FLAGS_ID, (byte) 0);
		builder.define(DATA_OWNERUUID_ID, Optional.empty());
	}

	private void setFlag(int flag, boolean set) {
		byte flags = entityData.get(DATA_FLAGS_ID);
		entityData.set(DATA_FLAGS_ID, (byte) (set ? flags | flag : flags & ~flag));
	}

	public boolean isTame() {
		return (entityData.get(DATA_FLAGS_ID) & FLAG_TAME) != 0;
	}

	public void setTame(boolean tame, boolean applyTamingSideEffects) {
		setFlag(FLAG_TAME, tame);
		if (applyTamingSideEffects) {
			applyTamingSideEffects();
		}
	}

	protected void applyTamingSideEffects() {
	}

	/**
	 * Unlike the game, no taming statistic is awarded and no tame-animal advancement trigger fires
	 * for a server player here; only the flag and owner are set.
	 */
	public void tame(Player player) {
		setTame(true, true);
		setOwnerUUID(player.getUUID());
	}

	public boolean isInSittingPose() {
		return (entityData.get(DATA_FLAGS_ID) & FLAG_SITTING) != 0;
	}

	public void setInSittingPose(boolean sitting) {
		setFlag(FLAG_SITTING, sitting);
	}

	public boolean isOrderedToSit() {
		return orderedToSit;
	}

	public void setOrderedToSit(boolean orderedToSit) {
		this.orderedToSit = orderedToSit;
	}

	@Nullable
	public UUID getOwnerUUID() {
		return entityData.get(DATA_OWNERUUID_ID).orElse(null);
	}

	public void setOwnerUUID(@Nullable UUID owner) {
		entityData.set(DATA_OWNERUUID_ID, Optional.ofNullable(owner));
	}

	/** 26.x. */
	@Nullable
	public EntityReference<LivingEntity> getOwnerReference() {
		UUID owner = getOwnerUUID();
		return owner == null ? null : EntityReference.of(owner);
	}

	/** The owner, if that player is in this level. */
	@Nullable
	public LivingEntity getOwner() {
		UUID owner = getOwnerUUID();
		return owner != null && level().getEntity(owner) instanceof Player player ? player : null;
	}

	public boolean isOwnedBy(LivingEntity entity) {
		return entity == getOwner();
	}

	@Override
	public boolean canAttack(LivingEntity target) {
		return !isOwnedBy(target) && super.canAttack(target);
	}

	public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
		return true;
	}

	public boolean unableToMoveToOwner() {
		LivingEntity owner = getOwner();
		return isOrderedToSit() || isPassenger() || isLeashed() || owner != null && owner.isSpectator();
	}

	public boolean shouldTryTeleportToOwner() {
		LivingEntity owner = getOwner();
		return owner != null && distanceToSqr(owner) >= 144.0;
	}

	public void tryToTeleportToOwner() {
		LivingEntity owner = getOwner();
		if (owner != null) {
			teleportToAroundBlockPos(owner.blockPosition());
		}
	}

	private void teleportToAroundBlockPos(BlockPos pos) {
		for (int i = 0; i < 10; i++) {
			int dx = random.nextIntBetweenInclusive(-3, 3);
			int dz = random.nextIntBetweenInclusive(-3, 3);
			if (Math.abs(dx) >= 2 || Math.abs(dz) >= 2) {
				BlockPos spot = pos.offset(dx, random.nextIntBetweenInclusive(-1, 1), dz);
				if (canTeleportTo(spot)) {
					moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, getYRot(), getXRot());
					navigation.stop();
					return;
				}
			}
		}
	}

	/**
	 * Spots are judged by a sturdy top face below, no fluid and no collision; the game instead
	 * requires a walkable path type and rejects leaves under non-flying pets.
	 */
	private boolean canTeleportTo(BlockPos pos) {
		return level().getBlockState(pos.below()).isFaceSturdy(level(), pos.below(), Direction.UP)
				&& level().getFluidState(pos).isEmpty()
				&& level().noCollision(getType().getDimensions().makeBoundingBox(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5));
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.storeNullable("Owner", UUIDUtil.CODEC, getOwnerUUID());
		output.putBoolean("Sitting", orderedToSit);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		setOwnerUUID(input.read("Owner", UUIDUtil.CODEC).orElse(null));
		setTame(getOwnerUUID() != null, false);
		orderedToSit = input.getBooleanOr("Sitting", false);
		setInSittingPose(orderedToSit);
	}
}
