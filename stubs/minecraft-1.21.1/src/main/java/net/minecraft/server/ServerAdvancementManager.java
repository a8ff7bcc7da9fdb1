// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.server;

import java.util.Collection;

import javax.annotation.Nullable;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

/** The server's advancements: the files standin.Data loaded (data/<ns>/advancement/..., packs on top). */
public class ServerAdvancementManager {
	@Nullable
	public AdvancementHolder get(ResourceLocation id) {
		return standin.Data.advancement(id);
	}

	public Collection<AdvancementHolder> getAllAdvancements() {
		return standin.Data.advancements();
	}
}
