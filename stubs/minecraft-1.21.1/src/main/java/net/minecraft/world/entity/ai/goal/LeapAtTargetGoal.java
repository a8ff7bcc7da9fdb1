// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Jumps at a target 2 to 4 blocks away. */
public class LeapAtTargetGoal extends Goal {
	private final Mob mob;
	private final float yd;
	private LivingEntity target;

	public LeapAtTargetGoal(Mob mob, float yd) {
		this.mob = mob;
		this.yd = yd;
		setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		// Unlike Minecraft's goal, which will not leap while the mob carries a rider, this stub
		// leaps whether or not the mob is ridden.
		target = mob.getTarget();
		if (target == null || !mob.onGround()) {
			return false;
		}
		double distance = mob.distanceToSqr(target);
		return distance >= 4.0 && distance <= 16.0 && mob.getRandom().nextInt(reducedTickDelay(5)) == 0;
	}

	@Override
	public boolean canContinueToUse() {
		return !mob.onGround();
	}

	@Override
	public void start() {
		Vec3 motion = mob.getDeltaMovement();
		Vec3 leap = new Vec3(target.getX() - mob.getX(), 0.0, target.getZ() - mob.getZ());
		if (leap.lengthSqr() > 1.0E-7) {
			leap = leap.normalize().scale(0.4).add(motion.scale(0.2));
		}
		mob.setDeltaMovement(leap.x, yd, leap.z);
	}
}
