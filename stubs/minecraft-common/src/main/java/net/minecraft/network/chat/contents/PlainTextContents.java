// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public interface PlainTextContents extends ComponentContents {
	PlainTextContents EMPTY = new LiteralContents("");

	String text();

	static PlainTextContents create(String text) {
		return text.isEmpty() ? EMPTY : new LiteralContents(text);
	}

	@Override
	default void visit(StringBuilder out) {
		out.append(text());
	}

	record LiteralContents(String text) implements PlainTextContents {
		@Override
		public String toString() {
			return "literal{" + text + "}";
		}
	}
}
