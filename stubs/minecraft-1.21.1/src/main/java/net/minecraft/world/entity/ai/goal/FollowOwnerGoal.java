// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/** Walks to the owner once farther than the start distance, until within the stop distance; teleports past 12. */
public class FollowOwnerGoal extends Goal {
	private final TamableAnimal tamable;
	private final double speedModifier;
	private final float startDistance;
	private final float stopDistance;
	private LivingEntity owner;
	private int timeToRecalcPath;

	public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance) {
		this.tamable = tamable;
		this.speedModifier = speedModifier;
		this.startDistance = startDistance;
		this.stopDistance = stopDistance;
		// The game's constructor throws IllegalArgumentException unless the mob has ground or
		// flying navigation; this stub does not check.
		setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		LivingEntity owner = tamable.getOwner();
		if (owner == null || tamable.unableToMoveToOwner()
				|| tamable.distanceToSqr(owner) < (double) (startDistance * startDistance)) {
			return false;
		}
		this.owner = owner;
		return true;
	}

	@Override
	public boolean canContinueToUse() {
		return !tamable.getNavigation().isDone() && !tamable.unableToMoveToOwner()
				&& tamable.distanceToSqr(owner) > (double) (stopDistance * stopDistance);
	}

	@Override
	public void start() {
		// The game also zeroes the water path cost until stop(); not here.
		timeToRecalcPath = 0;
	}

	@Override
	public void stop() {
		owner = null;
		tamable.getNavigation().stop();
	}

	@Override
	public void tick() {
		boolean teleport = tamable.shouldTryTeleportToOwner();
		if (!teleport) {
			tamable.getLookControl().setLookAt(owner, 10.0F, tamable.getMaxHeadXRot());
		}
		if (--timeToRecalcPath <= 0) {
			timeToRecalcPath = adjustedTickDelay(10);
			if (teleport) {
				tamable.tryToTeleportToOwner();
			} else {
				tamable.getNavigation().moveTo(owner, speedModifier);
			}
		}
	}
}
