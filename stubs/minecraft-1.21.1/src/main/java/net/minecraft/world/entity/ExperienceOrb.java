// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Experience: falls, and is taken by the player who touches it. */
public class ExperienceOrb extends Entity {
	public int value;
	private int age;

	public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
		super(type, level);
	}

	public ExperienceOrb(Level level, double x, double y, double z, int value) {
		this(EntityType.EXPERIENCE_ORB, level);
		setPos(x, y, z);
		setYRot((float) (random.nextDouble() * 360.0));
		setDeltaMovement((random.nextDouble() * 0.2 - 0.1) * 2.0, random.nextDouble() * 0.2 * 2.0, (random.nextDouble() * 0.2 - 0.1) * 2.0);
		this.value = value;
	}

	public static void award(ServerLevel level, Vec3 pos, int amount) {
		if (amount > 0) {
			level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, amount));
		}
	}

	public int getValue() {
		return value;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	/**
	 * Unlike the game's orb, this one never drifts toward a nearby player or merges with other
	 * orbs; it only falls, slows and is removed after 6000 ticks.
	 */
	@Override
	public void tick() {
		super.tick();
		if (!isNoGravity()) {
			setDeltaMovement(getDeltaMovement().add(0.0, -0.03, 0.0));
		}
		move(MoverType.SELF, getDeltaMovement());
		float friction = onGround() ? 0.6F * 0.98F : 0.98F;
		setDeltaMovement(getDeltaMovement().multiply(friction, 0.98, friction));
		if (++age >= 6000) {
			discard();
		}
	}

	@Override
	public void playerTouch(Player player) {
		if (!level().isClientSide() && isAlive()) {
			player.giveExperiencePoints(value);
			discard();
		}
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putShort("Age", (short) age);
		output.putShort("Value", (short) value);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		age = input.getShortOr("Age", (short) 0);
		value = input.getShortOr("Value", (short) 0);
	}
}
