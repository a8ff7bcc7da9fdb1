// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.core;

public interface HolderLookup<T> {
	/** The world's registries (standin.Data.registries()); the registries are global here, so codecs need nothing from it. */
	interface Provider {
	}
}
