// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** One player's progress on the advancements. */
public class PlayerAdvancements {
	private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();

	/** A player's progress starts empty; the stand-in keeps it in memory only. */
	public PlayerAdvancements(ServerAdvancementManager manager, ServerPlayer player) {
	}

	public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
		return progress.computeIfAbsent(holder.id(), id -> new AdvancementProgress(holder.value().requirements()));
	}

	/** Grants a criterion; true when it was not had before. */
	public boolean award(AdvancementHolder holder, String criterion) {
		AdvancementProgress p = getOrStartProgress(holder);
		return !p.isDone() && p.grantProgress(criterion);
	}
}
