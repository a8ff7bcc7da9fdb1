// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which criteria of an advancement a player has; done when every requirement group has one. */
public class AdvancementProgress {
	private final List<List<String>> requirements;
	private final Set<String> completed = new LinkedHashSet<>();

	public AdvancementProgress(List<List<String>> requirements) {
		this.requirements = requirements;
	}

	public boolean grantProgress(String criterion) {
		return requirements.stream().anyMatch(group -> group.contains(criterion)) && completed.add(criterion);
	}

	public boolean isDone() {
		return !requirements.isEmpty() && requirements.stream().allMatch(group -> group.stream().anyMatch(completed::contains));
	}
}
