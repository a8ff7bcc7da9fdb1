// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/** A goal that picks the mob's target; the target is kept while it can be attacked within follow range. */
public abstract class TargetGoal extends Goal {
	protected final Mob mob;
	protected final boolean mustSee;
	@Nullable
	protected LivingEntity targetMob;
	private int unseenTicks;

	protected TargetGoal(Mob mob, boolean mustSee) {
		this.mob = mob;
		this.mustSee = mustSee;
	}

	protected double getFollowDistance() {
		return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
	}

	/** Whether the mob may pick this target (alive, an enemy to it, in range, and seen when it must be). */
	protected boolean canAttack(@Nullable LivingEntity target, boolean checkSight) {
		if (target == null || target == mob || !target.isAlive() || !mob.canAttack(target)) {
			return false;
		}
		double range = getFollowDistance();
		return mob.distanceToSqr(target) <= range * range && (!checkSight || mob.hasLineOfSight(target));
	}

	@Override
	public boolean canContinueToUse() {
		LivingEntity target = mob.getTarget() != null ? mob.getTarget() : targetMob;
		if (target == null || !target.isAlive() || !mob.canAttack(target)) {
			return false;
		}
		double range = getFollowDistance();
		if (mob.distanceToSqr(target) > range * range) {
			return false;
		}
		if (mustSee) {
			if (mob.hasLineOfSight(target)) {
				unseenTicks = 0;
			} else if (++unseenTicks > reducedTickDelay(60)) {
				return false;
			}
		}
		mob.setTarget(target);
		return true;
	}

	@Override
	public void start() {
		unseenTicks = 0;
	}

	@Override
	public void stop() {
		mob.setTarget(null);
		targetMob = null;
	}
}
