// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.server.packs.repository;

public interface PackSource {
	PackSource DEFAULT = () -> false;
	PackSource BUILT_IN = () -> true;

	boolean shouldAddAutomatically();
}
