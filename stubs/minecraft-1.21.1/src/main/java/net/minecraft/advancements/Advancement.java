// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.advancements;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** An advancement as its file gives it: parent, criterion names, and the requirements (groups of criteria, one of each group). */
public record Advancement(Optional<ResourceLocation> parent, Set<String> criteria, List<List<String>> requirements) {
}
