// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head toward a point for a couple of ticks, else back toward its body. */
public class LookControl {
	protected final Mob mob;
	protected float yMaxRotSpeed;
	protected float xMaxRotAngle;
	protected int lookAtCooldown;
	protected double wantedX;
	protected double wantedY;
	protected double wantedZ;

	public LookControl(Mob mob) {
		this.mob = mob;
	}

	public void setLookAt(Entity entity) {
		setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
	}

	public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
		setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
	}

	public void setLookAt(double x, double y, double z) {
		setLookAt(x, y, z, 10.0F, mob.getMaxHeadXRot());
	}

	public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
		wantedX = x;
		wantedY = y;
		wantedZ = z;
		this.yMaxRotSpeed = yMaxRotSpeed;
		this.xMaxRotAngle = xMaxRotAngle;
		lookAtCooldown = 2;
	}

	/**
	 * Unlike the game's LookControl, this tick never resets the pitch to zero and never clamps the
	 * head rotation to the body.
	 */
	public void tick() {
		if (lookAtCooldown > 0) {
			lookAtCooldown--;
			double dx = wantedX - mob.getX();
			double dy = wantedY - mob.getEyeY();
			double dz = wantedZ - mob.getZ();
			double horizontal = Math.sqrt(dx * dx + dz * dz);
			if (horizontal > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
				mob.setYHeadRot(rotateTowards(mob.getYHeadRot(), (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F, yMaxRotSpeed));
				mob.setXRot(rotateTowards(mob.getXRot(), (float) -(Math.atan2(dy, horizontal) * 180.0 / Math.PI), xMaxRotAngle));
			}
		} else {
			mob.setYHeadRot(rotateTowards(mob.getYHeadRot(), mob.yBodyRot, 10.0F));
		}
	}

	protected float rotateTowards(float from, float to, float maxDelta) {
		float delta = MoveControl.wrapDegrees(to - from);
		return from + Math.max(-maxDelta, Math.min(maxDelta, delta));
	}
}
