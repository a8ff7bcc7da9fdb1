// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The enchantments on a stack and their levels. */
public final class ItemEnchantments {
	public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
	/**
	 * Only the curse of vanishing decodes; any other id is an error, unlike the game, which
	 * resolves every registered enchantment.
	 */
	private static final Codec<Enchantment> BY_ID = Codec.STRING.comapFlatMap(id -> id.equals(Enchantments.VANISHING_CURSE.toString())
			? DataResult.success(Enchantments.VANISHING_CURSE) : DataResult.error(() -> "Unknown enchantment " + id), Enchantment::toString);
	public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(BY_ID, Codec.INT).xmap(ItemEnchantments::new, e -> e.levels);

	private final Map<Enchantment, Integer> levels;

	private ItemEnchantments(Map<Enchantment, Integer> levels) {
		this.levels = Map.copyOf(levels);
	}

	public Set<Enchantment> keySet() {
		return levels.keySet();
	}

	public boolean isEmpty() {
		return levels.isEmpty();
	}

	public ItemEnchantments with(Enchantment enchantment, int level) {
		Map<Enchantment, Integer> copy = new LinkedHashMap<>(levels);
		copy.put(enchantment, level);
		return new ItemEnchantments(copy);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemEnchantments other && levels.equals(other.levels);
	}

	@Override
	public int hashCode() {
		return levels.hashCode();
	}
}
