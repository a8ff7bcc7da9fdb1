// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks this game has, 26.x's woods among them (registered as minecraft:<name> when the class is first used). */
public final class Blocks {
	public static final Block AIR = register("air", new Block(Block.Properties.of().air()));
	public static final Block STONE = register("stone", new Block(Block.Properties.of()));
	public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Properties.of()));
	public static final Block OAK_PLANKS = register("oak_planks", new Block(Block.Properties.of()));
	public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(Block.Properties.of()));
	public static final Block BIRCH_PLANKS = register("birch_planks", new Block(Block.Properties.of()));
	public static final Block JUNGLE_PLANKS = register("jungle_planks", new Block(Block.Properties.of()));
	public static final Block ACACIA_PLANKS = register("acacia_planks", new Block(Block.Properties.of()));
	public static final Block CHERRY_PLANKS = register("cherry_planks", new Block(Block.Properties.of()));
	public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(Block.Properties.of()));
	public static final Block MANGROVE_PLANKS = register("mangrove_planks", new Block(Block.Properties.of()));
	public static final Block BAMBOO_PLANKS = register("bamboo_planks", new Block(Block.Properties.of()));
	public static final Block CRIMSON_PLANKS = register("crimson_planks", new Block(Block.Properties.of()));
	public static final Block WARPED_PLANKS = register("warped_planks", new Block(Block.Properties.of()));
	public static final Block PALE_OAK_PLANKS = register("pale_oak_planks", new Block(Block.Properties.of()));
	public static final Block POPLAR_PLANKS = register("poplar_planks", new Block(Block.Properties.of()));
	public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of()));
	public static final Block NETHERRACK = register("netherrack", new Block(Block.Properties.of()));
	public static final Block END_STONE = register("end_stone", new Block(Block.Properties.of()));
	public static final Block WATER = register("water", new Block(Block.Properties.of().liquid(Fluids.WATER)));
	public static final Block LAVA = register("lava", new Block(Block.Properties.of().liquid(Fluids.LAVA)));
	public static final Block CHEST = register("chest", new ChestBlock(Block.Properties.of()));
	public static final Block TRAPPED_CHEST = register("trapped_chest", new ChestBlock(Block.Properties.of()));

	private Blocks() {
	}

	private static Block register(String name, Block block) {
		return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
	}
}
