// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item.enchantment;

import java.util.Set;

/** The game's enchantments that matter here. */
public final class Enchantments {
	public static final Enchantment VANISHING_CURSE =
			new Enchantment("vanishing_curse", Set.of(EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP));

	private Enchantments() {
	}
}
