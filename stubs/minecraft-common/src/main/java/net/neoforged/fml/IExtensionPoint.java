// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.fml;

/** Something a mod hands to the loader or the game through {@link ModContainer#registerExtensionPoint}. */
public interface IExtensionPoint {
}
