// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;

/** The mods the loader loaded (standin.ModLoading fills it). */
public class ModList {
	private static ModList instance = new ModList(List.of());
	private final List<ModContainer> mods;

	private ModList(List<ModContainer> mods) {
		this.mods = List.copyOf(mods);
	}

	public static ModList get() {
		return instance;
	}

	/** The loader's part: these mods are now the loaded ones. */
	public static ModList of(List<ModContainer> mods) {
		instance = new ModList(mods);
		return instance;
	}

	public Optional<? extends ModContainer> getModContainerById(String modId) {
		return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst();
	}
}
