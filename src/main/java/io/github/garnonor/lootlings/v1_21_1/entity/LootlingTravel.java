package io.github.garnonor.lootlings.v1_21_1.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Places a Lootling next to a point, moving it into another dimension when needed.
 */
public final class LootlingTravel {

    private LootlingTravel() {
    }

    /**
     * Moves {@code lootling} into {@code level}, standing next to {@code target}. A plain teleport
     * when it is already in that level.
     *
     * @return the entity in its new place, or {@code null} if it could not be recreated there.
     */
    @Nullable
    public static Lootling teleportTo(Lootling lootling, ServerLevel level, Vec3 target) {
        // The spot is searched in the destination level, so its blocks are read there even before
        // any dimension change.
        Vec3 spot = freeSpotNear(lootling, level, target);

        // Clear speed and fall distance so the lootling arrives without carrying momentum or fall
        // damage from where it was.
        lootling.setDeltaMovement(Vec3.ZERO);
        lootling.fallDistance = 0.0F;
        lootling.getNavigation().stop();

        if (lootling.level() == level) {
            lootling.moveTo(spot.x, spot.y, spot.z, lootling.getYRot(), lootling.getXRot());
            return lootling;
        }

        // Crossing dimensions yields the entity returned here, so callers must go on with the
        // return value rather than the instance passed in.
        Entity moved = lootling.changeDimension(new DimensionTransition(
                level, spot, Vec3.ZERO, lootling.getYRot(), lootling.getXRot(),
                DimensionTransition.DO_NOTHING));
        // Anything other than a Lootling, including null, is reported as null.
        return moved instanceof Lootling result ? result : null;
    }

    /**
     * A nearby fluid-free position with room for the lootling and solid ground under it, or
     * {@code target} itself if none was found.
     */
    private static Vec3 freeSpotNear(Lootling lootling, ServerLevel level, Vec3 target) {
        RandomSource random = lootling.getRandom();
        BlockPos base = BlockPos.containing(target);

        // At most 16 random tries within 3 blocks sideways and 1 up or down; if none fits, the
        // target point itself is used.
        for (int attempt = 0; attempt < 16; attempt++) {
            int dx = random.nextIntBetweenInclusive(-3, 3);
            int dz = random.nextIntBetweenInclusive(-3, 3);
            // A skipped try still uses up one of the 16.
            if (Math.abs(dx) < 1 && Math.abs(dz) < 1) {
                continue; // never the target column itself
            }

            int dy = random.nextIntBetweenInclusive(-1, 1);
            BlockPos pos = base.offset(dx, dy, dz);
            BlockState below = level.getBlockState(pos.below());
            if (!below.isFaceSturdy(level, pos.below(), Direction.UP)) {
                continue;
            }
            if (!level.getFluidState(pos).isEmpty()) {
                continue;
            }

            // Bottom centre of the block, e.g. pos (10, 64, -3) gives (10.5, 64.0, -2.5).
            Vec3 spot = Vec3.atBottomCenterOf(pos);
            AABB box = lootling.getType().getDimensions().makeBoundingBox(spot);
            if (level.noCollision(box)) {
                return spot;
            }
        }
        return target;
    }
}
