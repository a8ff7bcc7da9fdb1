/*
 * Handles three ways a player reaches a lootling: a whistle that rallies nearby followers, a key
 * call that walks, reports or ender-fetches the one lootling a key is bound to, and an actionbar
 * compass. Key calls and the compass first check the LootlingIndex entry's serial and owner
 * against the key and the player. An ender fetch of an entity that is not loaded adds a chunk
 * ticket and a Pending record to a shared static list. Each tick call advances a shared counter,
 * then brings any lootling whose entity now exists, drops records whose player or level is gone,
 * and reports the rest as lost once past their deadline.
 */
package io.github.garnonor.lootlings.v26_3.event;

import io.github.garnonor.lootlings.common.Compass;
import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.v26_3.LootlingsConfig;
import io.github.garnonor.lootlings.v26_3.entity.Lootling;
import io.github.garnonor.lootlings.v26_3.entity.LootlingTravel;
import io.github.garnonor.lootlings.v26_3.item.KeyBinding;
import io.github.garnonor.lootlings.v26_3.registry.ModSounds;
import io.github.garnonor.lootlings.v26_3.world.LootlingIndex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Summoning by whistle, by key, and the key compass. Ender summons of lootlings that are not
 * loaded wait in a pending list until the lootling appears or the deadline passes.
 */
public final class Summons {
    /**
     * One deferred ender summon; deadline is an absolute clock value, not a duration, because tick
     * compares it directly against clock.
     */
    private record Pending(UUID lootling, ResourceKey<Level> dimension, UUID player, Component name, int deadline) {}

    /**
     * Shared by every level and player; call adds to it and tick removes from it while iterating.
     * call drops any earlier record for the same lootling before adding, so there is at most one
     * record per lootling.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    /**
     * Grows by one on each tick call and is never reset; a new Pending record gets clock plus 200
     * as its deadline.
     */
    private static int clock;

    private Summons() {}

    /** Calls every tamed follower of the player within 64 blocks to its side. */
    public static void whistle(ServerPlayer player) {
        ServerLevel level = player.level();
        level.playSound(
                (Entity) null,
                player.getX(),
                player.getY(),
                player.getZ(),
                ModSounds.WHISTLE.get(),
                SoundSource.PLAYERS,
                1f,
                1f);
        // The player's box is grown by 64 blocks on each axis, so the search area is a cube, not a
        // sphere. Only tame lootlings owned by this player answer, and only those not in STAY mode
        // and not hiding, dormant or holding a keepsake.
        List<Lootling> heard = level.getEntitiesOfClass(
                Lootling.class,
                player.getBoundingBox().inflate(64),
                l -> l.isTame()
                        && l.isOwnedBy(player)
                        && l.getMode() != LootlingMode.STAY
                        && !l.isHiding()
                        && !l.isDormant()
                        && !l.hasKeepsake());
        for (var lootling : heard) {
            lootling.setMode(LootlingMode.FOLLOW);
            // 256 is 16 squared, so a lootling more than 16 blocks away is teleported to the
            // player, while a closer one keeps its place and just follows.
            if (lootling.distanceToSqr(player) > 256) {
                LootlingTravel.teleportTo(lootling, level, player.position());
            }
            level.broadcastEntityEvent(lootling, Lootling.EVENT_HAPPY);
        }
        // The count shown is the number of lootlings the filter matched.
        player.sendOverlayMessage(
                heard.isEmpty()
                        ? Component.translatable("lootlings.message.whistle.none")
                        : Component.translatable("lootlings.message.whistle", heard.size()));
    }

    /**
     * Uses a summoning key: a lootling within 64 blocks is called over, a farther one is only
     * reported unless the key can ender-summon it.
     */
    public static void call(ServerPlayer player, KeyBinding key) {
        var server = player.level().getServer();
        var index = LootlingIndex.get(server);
        var entry = index.get(key.lootling());
        // Checks run in order: binding, owner, keepsake, packed. The first one that fails sends
        // its message and ends the call.
        if (entry == null || entry.key() != key.serial()) {
            // The key no longer matches the index entry.
            player.sendOverlayMessage(Component.translatable("lootlings.key.unbound", key.displayName()));
            return;
        }
        if (!entry.owner().equals(player.getUUID())) {
            player.sendOverlayMessage(Component.translatable("lootlings.message.not_yours", entry.displayName()));
            return;
        }
        if (entry.keepsake()) {
            player.sendOverlayMessage(Component.translatable("lootlings.message.summon.guarding", entry.displayName()));
            return;
        }
        if (entry.packed()) {
            player.sendOverlayMessage(Component.translatable("lootlings.key.call.packed", entry.displayName()));
            return;
        }
        // Turns the stored dimension string back into a level key. home is null when no such level
        // exists on the server, and body is null when the entity is not found in that level.
        var dimension = ResourceKey.create(Registries.DIMENSION, Identifier.parse(entry.dimension()));
        var home = server.getLevel(dimension);
        var body = home == null ? null : home.getEntity(entry.id());
        // 64 * 64 = 4096, so this branch needs the same level as the player and at most 64 blocks.
        // Anything else goes to the ender flag, which decides between only reporting and fetching.
        if (body instanceof Lootling lootling && lootling.level() == player.level() && lootling.distanceToSqr(player) <= 64 * 64) {
            // In range: walk over, waking it if needed; a hiding one stays put.
            player.level()
                    .playSound(
                            (Entity) null,
                            player.getX(),
                            player.getY(),
                            player.getZ(),
                            ModSounds.WHISTLE.get(),
                            SoundSource.PLAYERS,
                            1f,
                            1.15f);
            // The whistle sound plays before this check, so calling a hiding lootling still gives
            // the player audible feedback.
            if (lootling.isHiding()) {
                player.sendOverlayMessage(Component.translatable("lootlings.message.hiding", lootling.getDisplayName()));
                return;
            }
            lootling.wakeUp();
            lootling.setMode(LootlingMode.FOLLOW);
            if (lootling.distanceToSqr(player) > 256) {
                LootlingTravel.teleportTo(lootling, player.level(), player.position());
            }
            lootling.level().broadcastEntityEvent(lootling, Lootling.EVENT_HAPPY);
            player.sendOverlayMessage(Component.translatable("lootlings.key.call", entry.displayName()));
        } else if (!entry.ender()) {
            // Out of range without ender: only report where it is.
            player.level()
                    .playSound(
                            (Entity) null,
                            player.getX(),
                            player.getY(),
                            player.getZ(),
                            ModSounds.WHISTLE.get(),
                            SoundSource.PLAYERS,
                            0.6f,
                            0.8f);
            // Compares the stored dimension string with the player's own level identifier to
            // choose between a distance report and a dimension report.
            if (entry.dimension().equals(player.level().dimension().identifier().toString())) {
                // Uses rounded 3D distance to the bottom centre of the stored block. For example,
                // a player at (0.5, 64, 0.5) and a stored position (30, 64, 40) give offsets of
                // 30, 0 and 40, so the report is 50.
                int distance = (int) Math.round(
                        Math.sqrt(Vec3.atBottomCenterOf(entry.pos()).distanceToSqr(player.position())));
                player.sendOverlayMessage(Component.translatable("lootlings.key.call.far", entry.displayName(), distance));
            } else {
                player.sendOverlayMessage(Component.translatable(
                        "lootlings.key.call.elsewhere", entry.displayName(), dimensionName(entry.dimension())));
            }
        } else {
            // Ender keys fetch it; from another dimension only when the config allows.
            player.level()
                    .playSound(
                            (Entity) null,
                            player.getX(),
                            player.getY(),
                            player.getZ(),
                            ModSounds.SUMMON.get(),
                            SoundSource.PLAYERS,
                            1f,
                            1f);
            // && binds tighter than ||, so the config flag only matters when the home level
            // differs from the player's level; a home level that is not loaded always blocks.
            if (home == null
                    || home != player.level() && !LootlingsConfig.get(LootlingsConfig.SUMMON_ACROSS_DIMENSIONS)) {
                player.sendOverlayMessage(Component.translatable(
                        "lootlings.key.call.blocked", entry.displayName(), dimensionName(entry.dimension())));
                return;
            }
            // body was resolved from the home level above. If it is already loaded, it is brought
            // at once.
            if (body instanceof Lootling lootling) {
                bring(lootling, player);
            } else {
                // Load its chunk and bring it once it appears, waiting up to 200 ticks.
                home.getChunkSource().addTicketWithRadius(TicketType.PORTAL, ChunkPos.containing(entry.pos()), 2);
                // Replacing an earlier record keeps one per lootling and restarts its deadline at
                // clock + 200.
                PENDING.removeIf(pending -> pending.lootling().equals(entry.id()));
                PENDING.add(new Pending(entry.id(), dimension, player.getUUID(), entry.displayName(), clock + 200));
            }
            // Sent both for an immediate fetch and for a queued one, so it does not confirm
            // arrival.
            player.sendOverlayMessage(Component.translatable("lootlings.key.call.ender", entry.displayName()));
        }
    }

    /**
     * Shared by the immediate ender path and by tick. Everything after the teleport runs only when
     * teleportTo returns an entity.
     */
    private static void bring(Lootling lootling, ServerPlayer player) {
        // Decided before the move: another level, or more than 256 blocks (65536 squared). For
        // example, 300 blocks away in the same level earns the award, while 200 does not.
        boolean far = lootling.level() != player.level() || lootling.distanceToSqr(player) > 256 * 256;
        lootling.wakeUp();
        // From here on the returned entity is used, not the argument. On null, nothing further
        // happens and no message is sent.
        var moved = LootlingTravel.teleportTo(lootling, player.level(), player.position());
        if (moved == null) {
            return;
        }
        moved.setMode(LootlingMode.FOLLOW);
        moved.level().broadcastEntityEvent(moved, Lootling.EVENT_HAPPY);
        // Records the moved lootling in the index after the teleport.
        LootlingIndex.update(moved);
        if (far) {
            Awards.award(player, "never_far");
        }
    }

    /**
     * clock advances even when nothing is pending, so deadlines set later still count from the
     * current value.
     */
    public static void tick(MinecraftServer server) {
        clock++;
        if (PENDING.isEmpty()) {
            return;
        }
        // An explicit Iterator allows records to be removed during the loop.
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            var pending = it.next();
            var player = server.getPlayerList().getPlayer(pending.player());
            var level = server.getLevel(pending.dimension());
            // A player who is not on the player list, or a level that does not exist, drops the
            // record without any message.
            if (player == null || level == null) {
                it.remove();
            } else if (level.getEntity(pending.lootling()) instanceof Lootling lootling) {
                bring(lootling, player);
                it.remove();
            } else if (clock > pending.deadline()) {
                player.sendSystemMessage(Component.translatable("lootlings.message.summon.lost", pending.name()));
                it.remove();
            }
        }
    }

    /**
     * Shows distance and a direction arrow in the actionbar: to the key's lootling, or with no
     * key to the player's nearest one, keepsakes first and other dimensions last.
     */
    public static void showCompass(ServerPlayer player, @Nullable KeyBinding key) {
        var index = LootlingIndex.get(player.level().getServer());
        String here = player.level().dimension().identifier().toString();

        LootlingIndex.Entry best = null;
        // With a key, the bound entry is used. A stale binding returns with no message here,
        // unlike in call.
        if (key != null) {
            best = index.get(key.lootling());
            if (best == null || best.key() != key.serial()) {
                return;
            }
            if (!best.owner().equals(player.getUUID())) {
                player.sendOverlayMessage(Component.translatable("lootlings.message.not_yours", best.displayName()));
                return;
            }
        } else {
            List<LootlingIndex.Entry> owned = index.owned(player.getUUID());
            if (owned.isEmpty()) {
                player.sendOverlayMessage(Component.translatable("lootlings.key.compass.none"));
                return;
            }
            // Same-dimension entries score their squared distance, others score 1e18, and
            // keepsakes subtract 1e19. So any keepsake beats any non-keepsake: a keepsake
            // elsewhere scores -9e18 and wins over a non-keepsake 10 blocks away at 100. At that
            // size, small distance differences are lost to double rounding, and ties keep the
            // earlier entry because the comparison is strict.
            double bestScore = Double.MAX_VALUE;
            for (var entry : owned) {
                double score = entry.dimension().equals(here)
                        ? Vec3.atBottomCenterOf(entry.pos()).distanceToSqr(player.position())
                        : 1e18;
                if (entry.keepsake()) {
                    score -= 1e19;
                }
                if (score < bestScore) {
                    bestScore = score;
                    best = entry;
                }
            }
            if (best == null) {
                return;
            }
        }
        // Packed entries and entries in other dimensions get a message instead of an arrow.
        if (best.packed()) {
            player.sendOverlayMessage(Component.translatable("lootlings.key.compass.packed", best.displayName()));
            return;
        }
        if (!best.dimension().equals(here)) {
            player.sendOverlayMessage(Component.translatable(
                    "lootlings.key.compass.elsewhere", best.displayName(), dimensionName(best.dimension())));
            return;
        }
        // Only x and z are used, with the offset from the player to the block centre. Height is
        // ignored here, unlike in call's far report.
        double dx = best.pos().getX() + 0.5 - player.getX();
        double dz = best.pos().getZ() + 0.5 - player.getZ();
        int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        // The arrow is derived by Compass.arrow from the offset and the player's yaw.
        String arrow = Compass.arrow(dx, dz, player.getYRot());
        // Keepsake wins over asleep when choosing the message key.
        player.sendOverlayMessage(Component.translatable(
                best.keepsake()
                        ? "lootlings.key.compass.keepsake"
                        : best.asleep() ? "lootlings.key.compass.asleep" : "lootlings.key.compass",
                best.displayName(),
                distance,
                arrow));
    }

    /**
     * Builds the key lootlings.dimension.<namespace>.<path>, and falls back to the raw identifier
     * text when no translation exists. For example, minecraft:the_nether gives
     * lootlings.dimension.minecraft.the_nether.
     */
    private static Component dimensionName(String id) {
        var dim = Identifier.parse(id);
        return Component.translatableWithFallback(
                "lootlings.dimension." + dim.getNamespace() + "." + dim.getPath(), dim.toString());
    }
}
