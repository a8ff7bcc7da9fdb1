// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;

/** 26.x: a stack and the container slot it belongs in, as containers save their items. */
public record ItemStackWithSlot(int slot, ItemStack stack) {
	/**
	 * The game saves stack fields beside Slot, not under Item.
	 */
	public static final Codec<ItemStackWithSlot> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.fieldOf("Slot").forGetter(ItemStackWithSlot::slot),
			ItemStack.CODEC.fieldOf("Item").forGetter(ItemStackWithSlot::stack)).apply(i, ItemStackWithSlot::new));

	public boolean isValidInContainer(int size) {
		return slot >= 0 && slot < size;
	}
}
