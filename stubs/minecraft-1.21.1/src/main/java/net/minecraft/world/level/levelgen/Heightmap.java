// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
	public enum Types {
		WORLD_SURFACE, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

		/** Whether a block of this state counts for the height. */
		public boolean isOpaque(BlockState state) {
			return switch (this) {
				case WORLD_SURFACE -> !state.isAir();
				case OCEAN_FLOOR -> state.blocksMotion();
				default -> state.blocksMotion() || !state.getFluidState().isEmpty();
			};
		}
	}
}
