/*
 * Handles a player's calls to their own lootlings: a whistle that gathers nearby tamed ones, a key
 * call that brings or locates one bound lootling, and a compass readout. Key-based calls look the
 * lootling up in LootlingIndex, check the key serial and the owner, and then either act on the
 * loaded entity or, for ender keys, load chunks around its last known position and queue a Pending
 * entry. tick is meant to run once per server tick: it advances the shared clock and retries each
 * queued call until the lootling appears, the player or level is gone, or the deadline passes.
 * PENDING and clock are static state shared by call and tick.
 */
package io.github.garnonor.lootlings.v26_2.event;

import io.github.garnonor.lootlings.common.Compass;
import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.v26_2.LootlingsConfig;
import io.github.garnonor.lootlings.v26_2.entity.Lootling;
import io.github.garnonor.lootlings.v26_2.entity.LootlingTravel;
import io.github.garnonor.lootlings.v26_2.item.KeyBinding;
import io.github.garnonor.lootlings.v26_2.registry.ModSounds;
import io.github.garnonor.lootlings.v26_2.world.LootlingIndex;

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

public final class Summons {
    /**
     * A remote call waiting for its lootling to load. It is dropped once the lootling is
     * brought, when the player or level is gone, or after the deadline.
     */
    private record Pending(
        UUID lootling, ResourceKey<Level> dimension, UUID player, Component name, int deadline) {
    }

    /**
     * call removes any earlier entry for the same lootling before adding a new one, so there is at
     * most one entry per lootling.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    /** Server ticks counted by tick(); used for the pending deadlines. */
    private static int clock;

    private Summons() {
    }

    /**
     * Plays the whistle at the player, then switches the player's tamed lootlings near them to
     * FOLLOW. Lootlings that are set to STAY, hiding, dormant or holding a keepsake are skipped.
     * inflate(64) grows the bounding box by 64 on each axis, so the search area is a box, not a
     * sphere.
     */
    public static void whistle(ServerPlayer player) {
        ServerLevel level = player.level();
        level.playSound(
            (Entity) null, player.getX(), player.getY(), player.getZ(),
            ModSounds.WHISTLE.get(), SoundSource.PLAYERS, 1.0f, 1.0f);

        List<Lootling> heard = level.getEntitiesOfClass(
            Lootling.class,
            player.getBoundingBox().inflate(64.0),
            lootling -> lootling.isTame()
                && lootling.isOwnedBy(player)
                && lootling.getMode() != LootlingMode.STAY
                && !lootling.isHiding()
                && !lootling.isDormant()
                && !lootling.hasKeepsake());
        for (Lootling lootling : heard) {
            lootling.setMode(LootlingMode.FOLLOW);
            // More than 16 blocks away: teleport next to the player.
            if (lootling.distanceToSqr(player) > 256.0) {
                LootlingTravel.teleportTo(lootling, level, player.position());
            }
            level.broadcastEntityEvent(lootling, Lootling.EVENT_HAPPY);
        }

        // The count is the number of lootlings that answered. For example, three answering
        // lootlings give the "whistle" message with 3.
        player.sendOverlayMessage(heard.isEmpty()
            ? Component.translatable("lootlings.message.whistle.none")
            : Component.translatable("lootlings.message.whistle", heard.size()));
    }

    /**
     * Checks run in a fixed order, and each failure sends its own message and stops: unknown or
     * stale key, wrong owner, keepsake, packed. After that, a loaded lootling within 64 blocks is
     * handled directly. Otherwise a plain key only reports where the lootling is, and an ender key
     * summons it.
     */
    public static void call(ServerPlayer player, KeyBinding key) {
        MinecraftServer server = player.level().getServer();
        LootlingIndex.Entry entry = LootlingIndex.get(server).get(key.lootling());
        // A key whose serial differs from the index entry's key is treated as unbound. For
        // example, key serial 2 against entry key 3 gives "unbound".
        if (entry == null || entry.key() != key.serial()) {
            player.sendOverlayMessage(Component.translatable(
                "lootlings.key.unbound", key.displayName()));
            return;
        }
        if (!entry.owner().equals(player.getUUID())) {
            player.sendOverlayMessage(Component.translatable(
                "lootlings.message.not_yours", entry.displayName()));
            return;
        }
        if (entry.keepsake()) {
            player.sendOverlayMessage(Component.translatable(
                "lootlings.message.summon.guarding", entry.displayName()));
            return;
        }
        if (entry.packed()) {
            player.sendOverlayMessage(Component.translatable(
                "lootlings.key.call.packed", entry.displayName()));
            return;
        }

        // The stored dimension id is parsed into a level key. If that level is not present, level
        // and entity are both null and the near path below cannot match.
        ResourceKey<Level> dimension = ResourceKey.create(
            Registries.DIMENSION, Identifier.parse(entry.dimension()));
        ServerLevel level = server.getLevel(dimension);
        Entity entity = level == null ? null : level.getEntity(entry.id());

        // Near path: the lootling is loaded, in the player's level and within 64 blocks (squared
        // 4096). This works for both plain and ender keys.
        if (entity instanceof Lootling lootling
            && lootling.level() == player.level()
            && lootling.distanceToSqr(player) <= 64.0 * 64.0) {
            player.level().playSound(
                (Entity) null, player.getX(), player.getY(), player.getZ(),
                ModSounds.WHISTLE.get(), SoundSource.PLAYERS, 1.0f, 1.15f);
            // A hiding lootling is not woken or moved; the player only hears the whistle and gets
            // the hiding message.
            if (lootling.isHiding()) {
                player.sendOverlayMessage(Component.translatable(
                    "lootlings.message.hiding", lootling.getDisplayName()));
                return;
            }
            lootling.wakeUp();
            lootling.setMode(LootlingMode.FOLLOW);
            // The lootling is teleported only when it is more than 16 blocks away (squared 256).
            // Closer ones just switch to FOLLOW.
            if (lootling.distanceToSqr(player) > 16.0 * 16.0) {
                LootlingTravel.teleportTo(lootling, player.level(), player.position());
            }
            lootling.level().broadcastEntityEvent(lootling, Lootling.EVENT_HAPPY);
            player.sendOverlayMessage(Component.translatable("lootlings.key.call", entry.displayName()));
            return;
        }

        if (!entry.ender()) {
            // Not an ender key: only report where the lootling is.
            player.level().playSound(
                (Entity) null, player.getX(), player.getY(), player.getZ(),
                ModSounds.WHISTLE.get(), SoundSource.PLAYERS, 0.6f, 0.8f);
            // Dimensions are compared as id strings. The distance is a straight 3D line from the
            // bottom centre of the stored block, rounded. For example, horizontal offsets of 30
            // and 40 at equal height give 50.
            if (entry.dimension().equals(player.level().dimension().identifier().toString())) {
                int distance = (int) Math.round(Math.sqrt(
                    Vec3.atBottomCenterOf(entry.pos()).distanceToSqr(player.position())));
                player.sendOverlayMessage(Component.translatable(
                    "lootlings.key.call.far", entry.displayName(), distance));
            } else {
                player.sendOverlayMessage(Component.translatable(
                    "lootlings.key.call.elsewhere", entry.displayName(), dimensionName(entry.dimension())));
            }
            return;
        }

        // Ender path: the lootling is either not loaded, or farther than 64 blocks, or in another
        // dimension.
        player.level().playSound(
            (Entity) null, player.getX(), player.getY(), player.getZ(),
            ModSounds.SUMMON.get(), SoundSource.PLAYERS, 1.0f, 1.0f);

        // The summon is blocked when the target level is absent, or when it is another dimension
        // and the config does not allow summoning across dimensions.
        if (level == null || (level != player.level()
            && !LootlingsConfig.get(LootlingsConfig.SUMMON_ACROSS_DIMENSIONS))) {
            player.sendOverlayMessage(Component.translatable(
                "lootlings.key.call.blocked", entry.displayName(), dimensionName(entry.dimension())));
            return;
        }

        // A loaded lootling is brought at once. An unloaded one is queued for tick to bring once
        // its chunks load.
        if (entity instanceof Lootling existing) {
            bring(existing, player);
        } else {
            // Load the chunks around its last known position and bring it once it appears.
            level.getChunkSource().addTicketWithRadius(
                TicketType.PORTAL, ChunkPos.containing(entry.pos()), 2);
            // Replacing any earlier pending call for this lootling keeps a single entry per
            // lootling and restarts its deadline.
            PENDING.removeIf(pending -> pending.lootling().equals(entry.id()));
            // The deadline is 200 ticks after the current clock value.
            PENDING.add(new Pending(entry.id(), dimension, player.getUUID(), entry.displayName(), clock + 200));
        }
        // The confirmation is sent in both branches, before a queued lootling has actually
        // arrived.
        player.sendOverlayMessage(Component.translatable("lootlings.key.call.ender", entry.displayName()));
    }

    /** Pull a loaded lootling to its owner: wake, teleport, follow. */
    private static void bring(Lootling lootling, ServerPlayer player) {
        // far must be worked out before teleporting, because the lootling's level and position
        // change afterwards. It is true for another dimension or a distance beyond 256 blocks
        // (squared 65536).
        boolean far = lootling.level() != player.level()
            || lootling.distanceToSqr(player) > 256.0 * 256.0;
        lootling.wakeUp();
        // teleportTo's result may differ from the entity passed in, so the rest of the method uses
        // moved.
        Lootling moved = LootlingTravel.teleportTo(lootling, player.level(), player.position());
        if (moved == null) {
            // Teleport failed.
            return;
        }
        moved.setMode(LootlingMode.FOLLOW);
        moved.level().broadcastEntityEvent(moved, Lootling.EVENT_HAPPY);
        // Refreshes the index entry with the lootling's new position and dimension.
        LootlingIndex.update(moved);
        if (far) {
            Awards.award(player, "never_far");
        }
    }

    public static void tick(MinecraftServer server) {
        // clock advances even when nothing is pending, so deadlines stay measured from the tick
        // when each call was made.
        clock++;
        if (PENDING.isEmpty()) {
            return;
        }
        // An explicit iterator lets entries be removed while the list is walked.
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending pending = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(pending.player());
            ServerLevel level = server.getLevel(pending.dimension());
            // If the player is offline or the level is gone, the call is dropped with no message.
            if (player == null || level == null) {
                it.remove();
                continue;
            }
            if (level.getEntity(pending.lootling()) instanceof Lootling lootling) {
                bring(lootling, player);
                it.remove();
            } else if (clock > pending.deadline()) {
                player.sendSystemMessage(Component.translatable(
                    "lootlings.message.summon.lost", pending.name()));
                it.remove();
            }
        }
    }

    /**
     * Tell the player where a lootling is: distance and bearing in the same dimension,
     * otherwise the dimension's name.
     *
     * With no key, keepsakes come first, then lootlings in this dimension by distance.
     */
    public static void showCompass(ServerPlayer player, @Nullable KeyBinding key) {
        LootlingIndex index = LootlingIndex.get(player.level().getServer());
        String here = player.level().dimension().identifier().toString();

        LootlingIndex.Entry best = null;
        // A stale or unknown key returns silently here, unlike call, which reports it as unbound.
        if (key != null) {
            best = index.get(key.lootling());
            if (best == null || best.key() != key.serial()) {
                return;
            }
            if (!best.owner().equals(player.getUUID())) {
                player.sendOverlayMessage(Component.translatable(
                    "lootlings.message.not_yours", best.displayName()));
                return;
            }
        } else {
            List<LootlingIndex.Entry> owned = index.owned(player.getUUID());
            if (owned.isEmpty()) {
                player.sendOverlayMessage(Component.translatable("lootlings.key.compass.none"));
                return;
            }
            // Lower score wins. Entries in this dimension score their squared distance, others
            // score 1e18, and keepsakes subtract 1e19. So any keepsake beats any non-keepsake: a
            // keepsake 100 blocks away scores 10000 - 1e19, below a non-keepsake at 5 blocks
            // scoring 25.
            double bestScore = Double.MAX_VALUE;
            for (LootlingIndex.Entry entry : owned) {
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
            // Guards the selection so best is set before it is read below.
            if (best == null) {
                return;
            }
        }

        if (best.packed()) {
            player.sendOverlayMessage(Component.translatable(
                "lootlings.key.compass.packed", best.displayName()));
            return;
        }
        if (!best.dimension().equals(here)) {
            player.sendOverlayMessage(Component.translatable(
                "lootlings.key.compass.elsewhere",
                best.displayName(), dimensionName(best.dimension())));
            return;
        }

        // Unlike call, the distance here is horizontal only, measured to the centre of the stored
        // block. The x/z offset and the player's yaw are passed to Compass.arrow.
        double dx = best.pos().getX() + 0.5 - player.getX();
        double dz = best.pos().getZ() + 0.5 - player.getZ();
        int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        String arrow = Compass.arrow(dx, dz, player.getYRot());

        // The message key is chosen in order: keepsake first, then asleep, then the plain compass
        // message.
        player.sendOverlayMessage(Component.translatable(
            best.keepsake() ? "lootlings.key.compass.keepsake"
                : best.asleep() ? "lootlings.key.compass.asleep" : "lootlings.key.compass",
            best.displayName(), distance, arrow));
    }

    /** Translated dimension name, falling back to the dimension id. */
    private static Component dimensionName(String id) {
        // For example, "minecraft:the_nether" gives the key
        // "lootlings.dimension.minecraft.the_nether" with the fallback text
        // "minecraft:the_nether".
        Identifier dim = Identifier.parse(id);
        return Component.translatableWithFallback(
            "lootlings.dimension." + dim.getNamespace() + "." + dim.getPath(), dim.toString());
    }
}
