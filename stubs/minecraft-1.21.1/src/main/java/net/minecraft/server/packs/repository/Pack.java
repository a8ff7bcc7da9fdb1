// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.server.packs.repository;

/** A pack found by a pack finder: the classpath folder it reads from, and where it sits among the packs. */
public class Pack {
	private final String id;
	private final String root;
	private final Position position;

	public Pack(String id, String root, Position position) {
		this.id = id;
		this.root = root;
		this.position = position;
	}

	public String getId() {
		return id;
	}

	/** The classpath folder holding the pack's data/ folder. */
	public String root() {
		return root;
	}

	public Position getDefaultPosition() {
		return position;
	}

	public enum Position {
		TOP, BOTTOM
	}
}
