// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.block;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block implements ItemLike {
	private final Properties properties;
	private BlockState defaultState;
	@Nullable
	private String descriptionId;

	public Block(Properties properties) {
		this.properties = properties;
		this.defaultState = new BlockState(this, Map.of());
	}

	public Properties properties() {
		return properties;
	}

	protected final void registerDefaultState(BlockState state) {
		defaultState = state;
	}

	public final BlockState defaultBlockState() {
		return defaultState;
	}

	@Override
	public Item asItem() {
		return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
	}

	public String getDescriptionId() {
		if (descriptionId == null) {
			ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
			descriptionId = "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
		}
		return descriptionId;
	}

	public Component getName() {
		return Component.translatable(getDescriptionId());
	}

	/**
	 * The same shape for every state and position, unlike the game, whose collision shape follows
	 * the block's shape and can change with its state.
	 */
	public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
		return properties.shape;
	}

	/** The state placed by an item used on a block face. */
	@Nullable
	public BlockState getStateForPlacement(UseOnContext context) {
		// Takes a UseOnContext, unlike the game, whose method takes a BlockPlaceContext.
		return defaultBlockState();
	}

	/** A player's use of the block with nothing that the item does first. */
	public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
		return InteractionResult.PASS;
	}

	/** Called when the block at pos is replaced by another one. */
	public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
	}

	@Override
	public String toString() {
		return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
	}

	public static class Properties {
		public VoxelShape shape = Shapes.block();
		public boolean replaceable;
		public boolean air;
		public Fluid fluid = Fluids.EMPTY;

		public static Properties of() {
			return new Properties();
		}

		public Properties noCollission() {
			shape = Shapes.empty();
			return this;
		}

		public Properties shape(VoxelShape shape) {
			this.shape = shape;
			return this;
		}

		public Properties replaceable() {
			replaceable = true;
			return this;
		}

		public Properties air() {
			air = true;
			return noCollission().replaceable();
		}

		public Properties liquid(Fluid fluid) {
			this.fluid = fluid;
			return noCollission().replaceable();
		}
	}
}
