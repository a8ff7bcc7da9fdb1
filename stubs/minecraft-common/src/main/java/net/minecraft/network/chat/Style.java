// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/** Colour and emphasis (bold, italic, underline, strikethrough, obfuscated) of a text. */
public final class Style {
	public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));
	@Nullable
	private final TextColor color;
	/**
	 * In this stub each emphasis is only present or absent, unlike the game's Style, which keeps
	 * each one as a nullable Boolean so a style can also set it to false explicitly.
	 */
	private final Set<ChatFormatting> formats;

	private Style(@Nullable TextColor color, Set<ChatFormatting> formats) {
		this.color = color;
		this.formats = formats;
	}

	@Nullable
	public TextColor getColor() {
		return color;
	}

	public boolean isBold() {
		return formats.contains(ChatFormatting.BOLD);
	}

	public boolean isItalic() {
		return formats.contains(ChatFormatting.ITALIC);
	}

	public boolean isUnderlined() {
		return formats.contains(ChatFormatting.UNDERLINE);
	}

	public boolean isStrikethrough() {
		return formats.contains(ChatFormatting.STRIKETHROUGH);
	}

	public boolean isObfuscated() {
		return formats.contains(ChatFormatting.OBFUSCATED);
	}

	public boolean isEmpty() {
		return color == null && formats.isEmpty();
	}

	public Style withColor(int rgb) {
		return new Style(TextColor.fromRgb(rgb), formats);
	}

	public Style applyFormat(ChatFormatting format) {
		if (format == ChatFormatting.RESET) return EMPTY;
		if (format.isColor()) return withColor(format.getColor());
		Set<ChatFormatting> more = EnumSet.of(format);
		more.addAll(formats);
		return new Style(color, more);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Style s && Objects.equals(color, s.color) && formats.equals(s.formats);
	}

	@Override
	public int hashCode() {
		return Objects.hash(color, formats);
	}

	@Override
	public String toString() {
		return "Style{color=" + color + ", formats=" + formats + "}";
	}
}
