// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.gui;

/** The default font's metrics: each character's advance in pixels, as the game's ASCII glyphs have them. */
public class Font {
	private static final String NARROW_2 = "!',.:;i|";
	private static final String NARROW_3 = "`l";
	private static final String NARROW_4 = " \"()*I[]t{}";
	private static final String NARROW_5 = "<>fk";
	private static final String WIDE_7 = "@~";
	public final int lineHeight = 9;

	private static int advance(char c) {
		return NARROW_2.indexOf(c) >= 0 ? 2 : NARROW_3.indexOf(c) >= 0 ? 3 : NARROW_4.indexOf(c) >= 0 ? 4
				: NARROW_5.indexOf(c) >= 0 ? 5 : WIDE_7.indexOf(c) >= 0 ? 7 : 6;
	}

	public int width(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += advance(text.charAt(i));
		}
		return width;
	}

	public String plainSubstrByWidth(String text, int maxWidth) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += advance(text.charAt(i));
			if (width > maxWidth) {
				return text.substring(0, i);
			}
		}
		return text;
	}
}
