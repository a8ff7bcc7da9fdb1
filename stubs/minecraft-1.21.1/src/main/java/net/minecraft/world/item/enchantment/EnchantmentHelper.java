// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
	private EnchantmentHelper() {
	}

	/** True if an enchantment on the stack has the effect. */
	public static boolean has(ItemStack stack, DataComponentType<?> effect) {
		for (Enchantment enchantment : getEnchantmentsForCrafting(stack).keySet()) {
			if (enchantment.hasEffect(effect)) {
				return true;
			}
		}
		return false;
	}

	public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
		return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
	}
}
