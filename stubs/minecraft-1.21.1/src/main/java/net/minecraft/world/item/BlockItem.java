// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** An item that places its block. */
public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Properties properties) {
		super(properties);
		this.block = block;
		BY_BLOCK.put(block, this);
	}

	public Block getBlock() {
		return block;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		if (!level.getBlockState(pos).canBeReplaced()) {
			pos = pos.relative(context.getClickedFace());
		}
		if (!level.getBlockState(pos).canBeReplaced() || level.isOutsideBuildHeight(pos)) {
			return InteractionResult.FAIL;
		}
		BlockState state = block.getStateForPlacement(context);
		// The block is set directly, without the game's checks for entities in the way, its
		// placement sound or block entity data from the stack.
		if (state == null || !level.setBlockAndUpdate(pos, state)) {
			return InteractionResult.FAIL;
		}
		context.getItemInHand().consume(1, context.getPlayer());
		return InteractionResult.sidedSuccess(level.isClientSide());
	}

	@Override
	public String getDescriptionId() {
		return block.getDescriptionId();
	}
}
