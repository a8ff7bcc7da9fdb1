// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Random dry spots on solid ground near a mob, where it fits. */
public final class LandRandomPos {
	private LandRandomPos() {
	}

	@Nullable
	public static Vec3 getPos(PathfinderMob mob, int radius, int verticalRange) {
		return find(mob, radius, verticalRange, null);
	}

	/** A spot on the target's side of the mob. */
	@Nullable
	public static Vec3 getPosTowards(PathfinderMob mob, int radius, int verticalRange, Vec3 target) {
		return find(mob, radius, verticalRange, target.subtract(mob.position()));
	}

	@Nullable
	private static Vec3 find(PathfinderMob mob, int radius, int verticalRange, @Nullable Vec3 direction) {
		RandomSource random = mob.getRandom();
		Level level = mob.level();
		// This stub returns the first of up to ten tries that fits, while Minecraft's
		// LandRandomPos scores tries by the mob's walk target value, keeps the best, and honours
		// the mob's home restriction.
		for (int attempt = 0; attempt < 10; attempt++) {
			int dx = random.nextInt(2 * radius + 1) - radius;
			int dz = random.nextInt(2 * radius + 1) - radius;
			if (direction != null && dx * direction.x + dz * direction.z < 0) {
				dx = -dx;
				dz = -dz;
			}
			BlockPos pos = mob.blockPosition().offset(dx, random.nextInt(2 * verticalRange + 1) - verticalRange, dz);
			for (int i = 0; i < verticalRange && solid(level, pos); i++) {
				pos = pos.above();
			}
			for (int i = 0; i < verticalRange && pos.getY() > level.getMinBuildHeight() && !solid(level, pos.below()); i++) {
				pos = pos.below();
			}
			if (!solid(level, pos) && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
					&& level.getFluidState(pos).isEmpty()
					&& level.noCollision(mob.getType().getDimensions().makeBoundingBox(Vec3.atBottomCenterOf(pos)))) {
				return Vec3.atBottomCenterOf(pos);
			}
		}
		return null;
	}

	private static boolean solid(Level level, BlockPos pos) {
		return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
	}
}
