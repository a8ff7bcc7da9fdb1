// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item;

import io.netty.buffer.ByteBuf;

import javax.annotation.Nullable;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/** The 16 dye colours with the game's texture and text colours. */
public enum DyeColor implements StringRepresentable {
	WHITE("white", 0xF9FFFE, 0xFFFFFF),
	ORANGE("orange", 0xF9801D, 0xFF681F),
	MAGENTA("magenta", 0xC74EBD, 0xFF00FF),
	LIGHT_BLUE("light_blue", 0x3AB3DA, 0x9AC0CD),
	YELLOW("yellow", 0xFED83D, 0xFFFF00),
	LIME("lime", 0x80C71F, 0xBFFF00),
	PINK("pink", 0xF38BAA, 0xFF69B4),
	GRAY("gray", 0x474F52, 0x808080),
	LIGHT_GRAY("light_gray", 0x9D9D97, 0xD3D3D3),
	CYAN("cyan", 0x169C9C, 0x00FFFF),
	PURPLE("purple", 0x8932B8, 0xA020F0),
	BLUE("blue", 0x3C44AA, 0x0000FF),
	BROWN("brown", 0x835432, 0x8B4513),
	GREEN("green", 0x5E7C16, 0x00FF00),
	RED("red", 0xB02E26, 0xFF0000),
	BLACK("black", 0x1D1D21, 0x000000);

	public static final StringRepresentable.EnumCodec<DyeColor> CODEC = StringRepresentable.fromEnum(DyeColor::values);
	public static final StreamCodec<ByteBuf, DyeColor> STREAM_CODEC = ByteBufCodecs.idMapper(DyeColor::byId, DyeColor::getId);

	private final String name;
	private final int textureDiffuseColor;
	private final int textColor;

	DyeColor(String name, int textureDiffuseColor, int textColor) {
		this.name = name;
		this.textureDiffuseColor = 0xFF000000 | textureDiffuseColor;
		this.textColor = textColor;
	}

	public int getId() {
		return ordinal();
	}

	public String getName() {
		return name;
	}

	/** The colour (opaque ARGB) that tints textures. */
	public int getTextureDiffuseColor() {
		return textureDiffuseColor;
	}

	public int getTextColor() {
		return textColor;
	}

	@Override
	public String getSerializedName() {
		return name;
	}

	public static DyeColor byId(int id) {
		DyeColor[] all = values();
		return id >= 0 && id < all.length ? all[id] : WHITE;
	}

	@Nullable
	public static DyeColor byName(String name, @Nullable DyeColor fallback) {
		for (DyeColor color : values()) {
			if (color.name.equals(name)) {
				return color;
			}
		}
		return fallback;
	}
}
