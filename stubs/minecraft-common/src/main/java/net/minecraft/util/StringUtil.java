// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.util;

public final class StringUtil {
	private StringUtil() {
	}

	/** Drops what chat may not carry: section signs, control characters and DEL. */
	public static String filterText(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c != '\u00a7' && c >= ' ' && c != 127) out.append(c);
		}
		return out.toString();
	}
}
