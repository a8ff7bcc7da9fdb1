// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Walks the mob straight toward a point through its move control until it is there or stuck. */
public class PathNavigation {
	protected final Mob mob;
	protected final Level level;
	@Nullable
	private Vec3 target;
	private double speedModifier;
	private int tick;
	private int lastStuckCheck;
	private Vec3 lastStuckCheckPos = Vec3.ZERO;

	public PathNavigation(Mob mob, Level level) {
		this.mob = mob;
		this.level = level;
	}

	public boolean moveTo(double x, double y, double z, double speed) {
		target = new Vec3(x, y, z);
		speedModifier = speed;
		lastStuckCheck = tick;
		lastStuckCheckPos = mob.position();
		// Returns true without pathfinding, so the mob is steered in a straight line; the game
		// builds a path and returns false when none is found.
		return true;
	}

	public boolean moveTo(Entity entity, double speed) {
		return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
	}

	public void stop() {
		target = null;
	}

	public boolean isDone() {
		return target == null;
	}

	public void tick() {
		tick++;
		if (target == null) {
			return;
		}
		double dx = target.x - mob.getX();
		double dz = target.z - mob.getZ();
		float width = mob.getBbWidth();
		double reach = width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
		if (dx * dx + dz * dz < reach * reach && Math.abs(target.y - mob.getY()) < 1.0) {
			stop();
			return;
		}
		if (tick - lastStuckCheck > 100) {
			float speed = mob.getSpeed() >= 1.0F ? mob.getSpeed() : mob.getSpeed() * mob.getSpeed();
			float expected = speed * 100.0F * 0.25F;
			if (mob.position().distanceToSqr(lastStuckCheckPos) < expected * expected) {
				stop();
				return;
			}
			lastStuckCheck = tick;
			lastStuckCheckPos = mob.position();
		}
		mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
	}
}
