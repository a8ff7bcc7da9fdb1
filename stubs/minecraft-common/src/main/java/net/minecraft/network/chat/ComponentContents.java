// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.network.chat;

/** What a component says by itself, before its siblings. */
public interface ComponentContents {
	/** Appends the resolved text (translations looked up) to out. */
	void visit(StringBuilder out);
}
