// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Stops goals that cannot go on, starts those whose flags are free or held by a lower priority, ticks the running. */
public class GoalSelector {
	private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
		@Override
		public boolean canUse() {
			return false;
		}
	});
	private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
	private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

	public void addGoal(int priority, Goal goal) {
		availableGoals.add(new WrappedGoal(priority, goal));
	}

	public void tick() {
		for (WrappedGoal goal : availableGoals) {
			if (goal.isRunning() && !goal.canContinueToUse()) {
				goal.stop();
			}
		}
		lockedFlags.entrySet().removeIf(entry -> !entry.getValue().isRunning());
		for (WrappedGoal goal : availableGoals) {
			if (!goal.isRunning() && replaceable(goal) && goal.canUse()) {
				for (Goal.Flag flag : goal.getFlags()) {
					lockedFlags.getOrDefault(flag, NO_GOAL).stop();
					lockedFlags.put(flag, goal);
				}
				goal.start();
			}
		}
		tickRunningGoals(true);
	}

	public void tickRunningGoals(boolean tickAll) {
		for (WrappedGoal goal : availableGoals) {
			if (goal.isRunning() && (tickAll || goal.requiresUpdateEveryTick())) {
				goal.tick();
			}
		}
	}

	private boolean replaceable(WrappedGoal goal) {
		for (Goal.Flag flag : goal.getFlags()) {
			if (!lockedFlags.getOrDefault(flag, NO_GOAL).canBeReplacedBy(goal)) {
				return false;
			}
		}
		return true;
	}

}
