package io.github.garnonor.lootlings.v26_3.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Moves a lootling to a free spot near a target position. */
public final class LootlingTravel {
    private LootlingTravel() {}

    /**
     * Puts the lootling next to the target position. It is allowed to move between dimensions.
     * Returns the moved lootling, or null if the teleport did not produce one.
     */
    public static @Nullable Lootling teleportTo(Lootling lootling, ServerLevel to, Vec3 target) {
        // The spot is searched in the target level, so it can sit in a dimension the lootling is
        // not in yet.
        Vec3 spot = freeSpotNear(lootling, to, target);
        lootling.setDeltaMovement(Vec3.ZERO);
        lootling.fallDistance = 0;
        lootling.getNavigation().stop();
        // Same level: the lootling is moved in place and stays the same entity. Other level:
        // teleport may hand back a new entity, so callers must use the returned one.
        if (lootling.level() == to) {
            lootling.snapTo(spot.x, spot.y, spot.z, lootling.getYRot(), lootling.getXRot());
            return lootling;
        }
        Entity moved = lootling.teleport(
            new TeleportTransition(to, spot, Vec3.ZERO, lootling.getYRot(), lootling.getXRot(),
            TeleportTransition.DO_NOTHING));
        // A failed teleport, or one that yields something other than a lootling, gives null.
        return moved instanceof Lootling result ? result : null;
    }

    /**
     * Tries a few random spots a few blocks away from the target: on sturdy ground, out of
     * liquid and with room for the lootling. Falls back to the target itself.
     */
    private static Vec3 freeSpotNear(Lootling lootling, ServerLevel level, Vec3 target) {
        RandomSource random = lootling.getRandom();
        BlockPos base = BlockPos.containing(target);
        // At most 16 random tries. x and z offsets are in -3..3 and y in -1..1, so a spot is at
        // most 3 blocks off sideways and 1 up or down.
        for (int attempt = 0; attempt < 16; attempt++) {
            int dx = random.nextIntBetweenInclusive(-3, 3);
            int dz = random.nextIntBetweenInclusive(-3, 3);
            // Skips the target's own column, so the lootling never lands on top of whoever stands
            // there. A skipped roll still uses up a try.
            if (Math.abs(dx) < 1 && Math.abs(dz) < 1) {
                continue;
            }
            int dy = random.nextIntBetweenInclusive(-1, 1);
            BlockPos pos = base.offset(dx, dy, dz);
            BlockState below = level.getBlockState(pos.below());
            // Needs a sturdy top face underneath and no fluid in the spot itself.
            if (!below.isFaceSturdy(level, pos.below(), Direction.UP)
                || !level.getFluidState(pos).isEmpty()) {
                continue;
            }
            Vec3 spot = Vec3.atBottomCenterOf(pos);
            // The box comes from the type's default size at the bottom centre of the block. The
            // same spot may be rejected for another size.
            AABB box = lootling.getType().getDimensions().makeBoundingBox(spot);
            if (level.noCollision(box)) {
                return spot;
            }
        }
        // Used when all 16 tries fail. This spot is not checked for ground, liquid or room.
        return target;
    }
}
