// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;

/** An enchantment: its id and the effects it has. */
public record Enchantment(String id, Set<DataComponentType<?>> effects) {
	public boolean hasEffect(DataComponentType<?> effect) {
		return effects.contains(effect);
	}

	@Override
	public String toString() {
		return "minecraft:" + id;
	}
}
