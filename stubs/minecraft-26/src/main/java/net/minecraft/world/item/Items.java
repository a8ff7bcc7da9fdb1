// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items this game has, 26.x's woods among them (registered as minecraft:<name> when the class is first used). */
public final class Items {
	public static final Item AIR = block(Blocks.AIR);
	public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
	public static final Item SPRUCE_PLANKS = block(Blocks.SPRUCE_PLANKS);
	public static final Item BIRCH_PLANKS = block(Blocks.BIRCH_PLANKS);
	public static final Item JUNGLE_PLANKS = block(Blocks.JUNGLE_PLANKS);
	public static final Item ACACIA_PLANKS = block(Blocks.ACACIA_PLANKS);
	public static final Item CHERRY_PLANKS = block(Blocks.CHERRY_PLANKS);
	public static final Item DARK_OAK_PLANKS = block(Blocks.DARK_OAK_PLANKS);
	public static final Item MANGROVE_PLANKS = block(Blocks.MANGROVE_PLANKS);
	public static final Item BAMBOO_PLANKS = block(Blocks.BAMBOO_PLANKS);
	public static final Item CRIMSON_PLANKS = block(Blocks.CRIMSON_PLANKS);
	public static final Item WARPED_PLANKS = block(Blocks.WARPED_PLANKS);
	public static final Item PALE_OAK_PLANKS = block(Blocks.PALE_OAK_PLANKS);
	public static final Item POPLAR_PLANKS = block(Blocks.POPLAR_PLANKS);
	public static final Item CHEST = block(Blocks.CHEST);
	public static final Item TRAPPED_CHEST = block(Blocks.TRAPPED_CHEST);
	public static final Item COAL = item("coal");
	public static final Item IRON_INGOT = item("iron_ingot");
	public static final Item GOLD_INGOT = item("gold_ingot");
	public static final Item STICK = item("stick");
	public static final Item STRING = item("string");
	public static final Item GUNPOWDER = item("gunpowder");
	public static final Item BONE = item("bone");
	public static final Item ROTTEN_FLESH = food("rotten_flesh", 4, 0.1F);
	public static final Item APPLE = food("apple", 4, 0.3F);
	public static final Item BREAD = food("bread", 5, 0.6F);
	public static final Item CARROT = food("carrot", 3, 0.6F);
	public static final Item COOKIE = food("cookie", 2, 0.1F);
	public static final Item SWEET_BERRIES = food("sweet_berries", 2, 0.1F);
	public static final Item GLOW_BERRIES = food("glow_berries", 2, 0.1F);
	public static final Item MELON_SLICE = food("melon_slice", 2, 0.3F);
	public static final Item SUGAR = item("sugar");
	public static final Item COOKED_BEEF = food("cooked_beef", 8, 0.8F);
	public static final Item GOLDEN_CARROT = food("golden_carrot", 6, 1.2F);
	public static final Item GOLDEN_APPLE = register("golden_apple", Item::new, new Item.Properties().rarity(Rarity.RARE)
			.food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2F).alwaysEdible().build()));
	public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", Item::new, new Item.Properties().rarity(Rarity.EPIC)
			.food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2F).alwaysEdible().build()));
	public static final Item NAME_TAG = register("name_tag", NameTagItem::new, new Item.Properties());
	public static final Item LEAD = item("lead");
	public static final Item WHITE_DYE = dye(DyeColor.WHITE);
	public static final Item ORANGE_DYE = dye(DyeColor.ORANGE);
	public static final Item MAGENTA_DYE = dye(DyeColor.MAGENTA);
	public static final Item LIGHT_BLUE_DYE = dye(DyeColor.LIGHT_BLUE);
	public static final Item YELLOW_DYE = dye(DyeColor.YELLOW);
	public static final Item LIME_DYE = dye(DyeColor.LIME);
	public static final Item PINK_DYE = dye(DyeColor.PINK);
	public static final Item GRAY_DYE = dye(DyeColor.GRAY);
	public static final Item LIGHT_GRAY_DYE = dye(DyeColor.LIGHT_GRAY);
	public static final Item CYAN_DYE = dye(DyeColor.CYAN);
	public static final Item PURPLE_DYE = dye(DyeColor.PURPLE);
	public static final Item BLUE_DYE = dye(DyeColor.BLUE);
	public static final Item BROWN_DYE = dye(DyeColor.BROWN);
	public static final Item GREEN_DYE = dye(DyeColor.GREEN);
	public static final Item RED_DYE = dye(DyeColor.RED);
	public static final Item BLACK_DYE = dye(DyeColor.BLACK);

	private Items() {
	}

	private static Item item(String name) {
		return register(name, Item::new, new Item.Properties());
	}

	private static Item food(String name, int nutrition, float saturation) {
		return register(name, Item::new, new Item.Properties()
				.food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build()));
	}

	private static Item dye(DyeColor color) {
		return register(color.getName() + "_dye", p -> new DyeItem(color, p), new Item.Properties().component(DataComponents.DYE, color));
	}

	private static Item block(Block block) {
		return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block),
				new BlockItem(block, new Item.Properties()));
	}

	private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
		return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), factory.apply(properties));
	}
}
