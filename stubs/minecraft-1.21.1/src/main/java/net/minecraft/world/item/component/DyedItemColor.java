// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** A dyed item's colour (RGB). */
public record DyedItemColor(int rgb, boolean showInTooltip) {
	/**
	 * The game's codec also reads a bare int as the colour; this one does not.
	 */
	public static final Codec<DyedItemColor> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.fieldOf("rgb").forGetter(DyedItemColor::rgb),
			Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(DyedItemColor::showInTooltip)
	).apply(i, DyedItemColor::new));
	public static final StreamCodec<ByteBuf, DyedItemColor> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.INT, DyedItemColor::rgb,
			ByteBufCodecs.BOOL, DyedItemColor::showInTooltip,
			DyedItemColor::new);

	/** 26.x: a colour alone. */
	public DyedItemColor(int rgb) {
		this(rgb, true);
	}

	/** The stack's colour as opaque ARGB, or the fallback when it is not dyed. */
	public static int getOrDefault(ItemStack stack, int fallback) {
		DyedItemColor color = stack.get(DataComponents.DYED_COLOR);
		return color != null ? 0xFF000000 | color.rgb() : fallback;
	}
}
