// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import java.util.HashSet;
import java.util.Set;

/** The client's resource check: a texture the mod binds must be in assets/, or the game says it is missing. */
public final class Assets {
	private static final Set<String> MISSING = new HashSet<>();

	private Assets() {
	}

	public static void texture(String namespace, String path) {
		String file = "assets/" + namespace + "/" + path;
		if (Assets.class.getClassLoader().getResource(file) == null && MISSING.add(file)) {
			System.err.println("[standin] Missing texture " + namespace + ":" + path + " (" + file + ")");
		}
	}
}
