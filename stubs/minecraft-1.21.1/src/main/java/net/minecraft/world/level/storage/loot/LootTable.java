// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** A loot table: a number of rolls, each picking one weighted entry with a count range. */
public class LootTable {
	public static final LootTable EMPTY = new LootTable(0, 0, List.of());
	private static final Map<ResourceLocation, LootTable> TABLES = new HashMap<>();

	private final int minRolls;
	private final int maxRolls;
	private final List<Entry> entries;

	public LootTable(int minRolls, int maxRolls, List<Entry> entries) {
		this.minRolls = minRolls;
		this.maxRolls = maxRolls;
		this.entries = List.copyOf(entries);
	}

	/** The table with that key, or EMPTY when there is none. */
	public static LootTable byKey(ResourceKey<LootTable> key) {
		// Unlike the game, whose tables come from data packs through the server's registries, this
		// stub fills two fixed tables on first call and gives EMPTY for any other key.
		synchronized (TABLES) {
			if (TABLES.isEmpty()) {
				builtIn();
			}
			return TABLES.getOrDefault(key.location(), EMPTY);
		}
	}

	public List<ItemStack> getRandomItems(RandomSource random) {
		List<ItemStack> stacks = new ArrayList<>();
		int total = 0;
		for (Entry entry : entries) {
			total += entry.weight();
		}
		int rolls = maxRolls > minRolls ? random.nextIntBetweenInclusive(minRolls, maxRolls) : minRolls;
		for (int i = 0; i < rolls && total > 0; i++) {
			int pick = random.nextInt(total);
			for (Entry entry : entries) {
				pick -= entry.weight();
				if (pick < 0) {
					stacks.add(new ItemStack(entry.item(), random.nextIntBetweenInclusive(entry.min(), entry.max())));
					break;
				}
			}
		}
		return stacks;
	}

	/** Rolls the table into random empty slots of the container. */
	public void fill(Container container, RandomSource random) {
		// The game's fill takes loot parameters and a seed and splits stacks over free slots; here
		// each whole stack takes one random slot.
		List<Integer> free = new ArrayList<>();
		for (int i = 0; i < container.getContainerSize(); i++) {
			if (container.getItem(i).isEmpty()) {
				free.add(i);
			}
		}
		for (ItemStack stack : getRandomItems(random)) {
			if (free.isEmpty()) {
				return;
			}
			container.setItem(free.remove(random.nextInt(free.size())), stack);
		}
	}

	public record Entry(Item item, int weight, int min, int max) {
	}

	private static void builtIn() {
		TABLES.put(BuiltInLootTables.SPAWN_BONUS_CHEST.location(), new LootTable(3, 5, List.of(
				new Entry(Items.STICK, 10, 1, 12), new Entry(Items.OAK_PLANKS, 10, 1, 12),
				new Entry(Items.APPLE, 5, 1, 2), new Entry(Items.BREAD, 3, 1, 2))));
		TABLES.put(BuiltInLootTables.SIMPLE_DUNGEON.location(), new LootTable(3, 6, List.of(
				new Entry(Items.NAME_TAG, 20, 1, 1), new Entry(Items.GOLDEN_APPLE, 15, 1, 1),
				new Entry(Items.ENCHANTED_GOLDEN_APPLE, 2, 1, 1), new Entry(Items.IRON_INGOT, 10, 1, 4),
				new Entry(Items.GOLD_INGOT, 5, 1, 4), new Entry(Items.BREAD, 20, 1, 1), new Entry(Items.COAL, 15, 1, 4),
				new Entry(Items.BONE, 10, 1, 8), new Entry(Items.GUNPOWDER, 10, 1, 8),
				new Entry(Items.ROTTEN_FLESH, 10, 1, 8), new Entry(Items.STRING, 10, 1, 8))));
	}
}
