package io.github.garnonor.lootlings.v26_2.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// Moves Lootlings between places, within one dimension or across dimensions;
/// [io.github.garnonor.lootlings.v26_2.event.Events] uses [#teleportTo] for the Lootlings that
/// follow their owner through a portal.
public final class LootlingTravel {
    private LootlingTravel() {
    }

    /// Puts the Lootling on a free spot next to `at` — moved in place within one dimension,
    /// teleported across dimensions — and returns the entity now standing there, or `null` when
    /// the teleport gave back no Lootling.
    @Nullable
    public static Lootling teleportTo(Lootling lootling, ServerLevel target, Vec3 at) {
        Vec3 spot = freeSpotNear(lootling, target, at);
        // Velocity, fall distance and path are cleared first, so the Lootling arrives without the
        // old momentum, without carrying earlier falling into its landing, and without walking on
        // towards a target in the old place.
        lootling.setDeltaMovement(Vec3.ZERO);
        lootling.fallDistance = 0.0D;
        lootling.getNavigation().stop();
        // Within one level the same entity is moved with snapTo; across levels `teleport` may hand
        // back a different entity, so callers must use the returned one.
        if (lootling.level() == target) {
            lootling.snapTo(spot.x, spot.y, spot.z, lootling.getYRot(), lootling.getXRot());
            return lootling;
        }
        Entity moved = lootling.teleport(
                new TeleportTransition(target, spot, Vec3.ZERO, lootling.getYRot(), lootling.getXRot(),
                        TeleportTransition.DO_NOTHING));
        // A null or non-Lootling result from the teleport becomes `null`.
        return moved instanceof Lootling ling ? ling : null;
    }

    /// A spot near `at` on a sturdy block, out of fluids, where the Lootling fits, falling back to
    /// `at` itself when none of a few random tries is free.
    private static Vec3 freeSpotNear(Lootling lootling, ServerLevel level, Vec3 at) {
        RandomSource random = lootling.getRandom();
        BlockPos centre = BlockPos.containing(at);
        // Up to 16 tries, each offset -3..3 blocks on x and z and -1..1 on y; 48 of the 49 x/z
        // pairs are off the centre column.
        for (int attempt = 0; attempt < 16; attempt++) {
            int dx = random.nextIntBetweenInclusive(-3, 3);
            int dz = random.nextIntBetweenInclusive(-3, 3);
            // keep at least one block of horizontal separation: never the target's own column
            if (Math.abs(dx) < 1 && Math.abs(dz) < 1) {
                continue;
            }
            int rise = random.nextIntBetweenInclusive(-1, 1);
            BlockPos feet = centre.offset(dx, rise, dz);
            // The feet block must sit on a block whose top face is sturdy.
            if (!level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)) {
                continue;
            }
            if (!level.getFluidState(feet).isEmpty()) {
                continue;
            }
            Vec3 spot = Vec3.atBottomCenterOf(feet);
            // The box comes from the type's default dimensions, placed at the bottom centre of the
            // feet block.
            if (level.noCollision(lootling.getType().getDimensions().makeBoundingBox(spot))) {
                return spot;
            }
        }
        // The fallback is returned unchecked and may overlap blocks or fluid.
        return at;
    }
}
