// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Turns the mob toward a wanted position and walks it there at a speed; jumps up steps and walls. */
public class MoveControl {
	protected final Mob mob;
	protected double wantedX;
	protected double wantedY;
	protected double wantedZ;
	protected double speedModifier;
	protected Operation operation = Operation.WAIT;

	public MoveControl(Mob mob) {
		this.mob = mob;
	}

	public void setWantedPosition(double x, double y, double z, double speed) {
		wantedX = x;
		wantedY = y;
		wantedZ = z;
		speedModifier = speed;
		if (operation != Operation.JUMPING) {
			operation = Operation.MOVE_TO;
		}
	}

	public void tick() {
		float speed = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
		if (operation == Operation.MOVE_TO) {
			operation = Operation.WAIT;
			double dx = wantedX - mob.getX();
			double dy = wantedY - mob.getY();
			double dz = wantedZ - mob.getZ();
			if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
				mob.setZza(0.0F);
				return;
			}
			mob.setYRot(rotlerp(mob.getYRot(), (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F, 90.0F));
			mob.setSpeed(speed);
			// The game tests the block shape ahead (skipping doors and fences) rather than
			// horizontal collision on the ground, and it also has a strafe operation this stub
			// lacks.
			if (dy > mob.maxUpStep() && dx * dx + dz * dz < Math.max(1.0F, mob.getBbWidth())
					|| mob.horizontalCollision && mob.onGround()) {
				mob.getJumpControl().jump();
				operation = Operation.JUMPING;
			}
		} else if (operation == Operation.JUMPING) {
			mob.setSpeed(speed);
			if (mob.onGround()) {
				operation = Operation.WAIT;
			}
		} else {
			mob.setZza(0.0F);
		}
	}

	protected float rotlerp(float from, float to, float max) {
		float delta = wrapDegrees(to - from);
		float angle = from + Math.max(-max, Math.min(max, delta));
		return angle < 0.0F ? angle + 360.0F : angle > 360.0F ? angle - 360.0F : angle;
	}

	static float wrapDegrees(float degrees) {
		float d = degrees % 360.0F;
		return d >= 180.0F ? d - 360.0F : d < -180.0F ? d + 360.0F : d;
	}

	protected enum Operation {
		WAIT,
		MOVE_TO,
		JUMPING
	}
}
