// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
	private Containers() {
	}

	public static void dropContents(Level level, BlockPos pos, Container container) {
		dropContents(level, pos.getX(), pos.getY(), pos.getZ(), container);
	}

	public static void dropContents(Level level, Entity entity, Container container) {
		dropContents(level, entity.getX(), entity.getY(), entity.getZ(), container);
	}

	private static void dropContents(Level level, double x, double y, double z, Container container) {
		for (int i = 0; i < container.getContainerSize(); i++) {
			dropItemStack(level, x, y, z, container.getItem(i));
		}
	}

	/** Spills the stack as item entities in bunches of 10 to 30, as the game does. */
	public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
		RandomSource random = level.getRandom();
		double px = Math.floor(x) + random.nextDouble() * 0.75 + 0.125;
		double py = Math.floor(y) + random.nextDouble() * 0.75;
		double pz = Math.floor(z) + random.nextDouble() * 0.75 + 0.125;
		while (!stack.isEmpty()) {
			ItemEntity item = new ItemEntity(level, px, py, pz, stack.split(random.nextInt(21) + 10));
			// Up speed is a fixed 0.2 and sideways at most 0.05 either way; the game draws all
			// three from triangular spreads, the upward one centred on 0.2.
			item.setDeltaMovement((random.nextDouble() - 0.5) * 0.1, 0.2, (random.nextDouble() - 0.5) * 0.1);
			level.addFreshEntity(item);
		}
	}
}
