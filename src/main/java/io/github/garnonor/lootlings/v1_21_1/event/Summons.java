/*
 * Handles the three ways a player can recall Lootlings: a whistle for all nearby owned ones, a Key
 * call for one bound Lootling, and a Compass reading that only reports direction. `call` looks the
 * Lootling up in `LootlingIndex` and checks the binding, owner, keepsake and packed state. It then
 * either acts on a nearby loaded entity, reports where a regular Lootling is, or brings an Ender
 * one. When the Ender one's chunk is not loaded, it queues a `Pending` request. `tick` must be
 * called repeatedly: it advances the shared clock and finishes or expires those requests through
 * `bring`.
 */
package io.github.garnonor.lootlings.v1_21_1.event;

import io.github.garnonor.lootlings.common.Compass;
import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.v1_21_1.LootlingsConfig;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.entity.LootlingTravel;
import io.github.garnonor.lootlings.v1_21_1.item.KeyBinding;
import io.github.garnonor.lootlings.v1_21_1.registry.ModSounds;
import io.github.garnonor.lootlings.v1_21_1.world.LootlingIndex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Everything that moves a Lootling on a summons (whistle, Lootling Key, Lootlings Compass).
 * <p>
 * A regular Lootling only answers a Key when it is loaded nearby. An Ender Lootling can be
 * brought from anywhere; bringing it from another dimension is gated behind a config option.
 */
public final class Summons {

    /** A summon waiting for its chunk to finish loading. */
    private record Pending(UUID lootling, ResourceKey<Level> dimension, UUID player, Component name, int deadline) {
    }

    /**
     * Queued Key calls for Ender Lootlings whose entity was not loaded. `call` keeps at most one
     * entry per Lootling, and `tick` removes entries once they are served, dropped or past their
     * deadline.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    /**
     * Counts calls to `tick`. A request made at clock 500 gets deadline 700 and is dropped on the
     * first tick where the clock exceeds 700.
     */
    private static int clock;

    private Summons() {
    }

    /** The whistle: every active Lootling of the player within 64 blocks comes to follow them. */
    public static void whistle(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.WHISTLE.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);

        // `inflate(64.0)` makes a box reaching 64 blocks along each axis, so the reach is a cube,
        // not a sphere. Staying, hiding, dormant and keepsake Lootlings are skipped and are not
        // counted in the message.
        List<Lootling> heard = level.getEntitiesOfClass(Lootling.class, player.getBoundingBox().inflate(64.0),
                l -> l.isTame() && l.isOwnedBy(player) && l.getMode() != LootlingMode.STAY
                        && !l.isHiding() && !l.isDormant() && !l.hasKeepsake());
        for (Lootling lootling : heard) {
            lootling.setMode(LootlingMode.FOLLOW);
            // Squared distances avoid a square root; 16 * 16 = 256, so only Lootlings more than 16
            // blocks away are teleported, and closer ones walk over in follow mode.
            if (lootling.distanceToSqr(player) > 16 * 16) {
                LootlingTravel.teleportTo(lootling, level, player.position());
            }
            level.broadcastEntityEvent(lootling, Lootling.EVENT_HAPPY);
        }
        player.displayClientMessage(heard.isEmpty()
                        ? Component.translatable("lootlings.message.whistle.none")
                        : Component.translatable("lootlings.message.whistle", heard.size()),
                true);
    }

    /** Lootling Key: summon the bound Lootling. */
    public static void call(ServerPlayer player, KeyBinding key) {
        MinecraftServer server = player.getServer();
        LootlingIndex index = LootlingIndex.get(server);
        LootlingIndex.Entry entry = index.get(key.lootling());
        // A missing entry or a serial that differs from the key's means this key no longer
        // controls the Lootling, so it is reported as unbound.
        if (entry == null || entry.key() != key.serial()) {
            player.displayClientMessage(Component.translatable("lootlings.key.unbound", key.displayName()), true);
            return;
        }
        if (!entry.owner().equals(player.getUUID())) {
            player.displayClientMessage(Component.translatable("lootlings.message.not_yours", entry.displayName()), true);
            return;
        }
        if (entry.keepsake()) {
            player.displayClientMessage(Component.translatable("lootlings.message.summon.guarding", entry.displayName()), true);
            return;
        }
        if (entry.packed()) {
            // Packed away: the Call cannot reach it.
            player.displayClientMessage(Component.translatable("lootlings.key.call.packed", entry.displayName()), true);
            return;
        }

        // The index stores the dimension as a string id. An unknown or unloaded dimension gives a
        // null level, and the entity then stays null, which falls through to the regular or Ender
        // branches.
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(entry.dimension()));
        ServerLevel level = server.getLevel(dimension);
        Entity entity = level == null ? null : level.getEntity(entry.id());

        // Loaded in this dimension and within 64 blocks: handle it on the spot (as with the whistle).
        if (entity instanceof Lootling lootling && lootling.level() == player.level()
                && lootling.distanceToSqr(player) <= 64 * 64) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.WHISTLE.get(), SoundSource.PLAYERS, 1.0F, 1.15F);
            if (lootling.isHiding()) {
                player.displayClientMessage(Component.translatable("lootlings.message.hiding",
                        lootling.getDisplayName()), true);
                return;
            }
            // `wakeUp` runs before `setMode` so a sleeping Lootling follows at once.
            lootling.wakeUp();
            lootling.setMode(LootlingMode.FOLLOW);
            if (lootling.distanceToSqr(player) > 16 * 16) {
                LootlingTravel.teleportTo(lootling, player.serverLevel(), player.position());
            }
            lootling.level().broadcastEntityEvent(lootling, Lootling.EVENT_HAPPY);
            player.displayClientMessage(Component.translatable("lootlings.key.call", entry.displayName()), true);
            return;
        }

        if (!entry.ender()) {
            // A regular Lootling out of reach stays where it is; only report where that is.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.WHISTLE.get(), SoundSource.PLAYERS, 0.6F, 0.8F);
            // Compares string ids, the form the index stores. The reported distance is 3D,
            // measured to the bottom centre of the stored block: an entry at (10, 64, 0) seen from
            // (0.5, 64, 0.5) gives 10.
            if (entry.dimension().equals(player.level().dimension().location().toString())) {
                int distance = (int) Math.round(Math.sqrt(Vec3.atBottomCenterOf(entry.pos())
                        .distanceToSqr(player.position())));
                player.displayClientMessage(Component.translatable("lootlings.key.call.far",
                        entry.displayName(), distance), true);
            } else {
                player.displayClientMessage(Component.translatable("lootlings.key.call.elsewhere",
                        entry.displayName(), dimensionName(entry.dimension())), true);
            }
            return;
        }

        // The summon sound plays before the dimension check, so a blocked call is still heard.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.SUMMON.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);

        boolean sameDimension = level == player.level();
        // A missing level blocks the call even when cross-dimension summoning is enabled. A loaded
        // level in another dimension is allowed only when the config option is on.
        if (level == null || (!sameDimension && !LootlingsConfig.get(LootlingsConfig.SUMMON_ACROSS_DIMENSIONS))) {
            player.displayClientMessage(Component.translatable("lootlings.key.call.blocked",
                    entry.displayName(), dimensionName(entry.dimension())), true);
            return;
        }

        if (entity instanceof Lootling lootling) {
            bring(lootling, player);
        } else {
            // Not loaded: request the chunk, finish when the Lootling has loaded.
            level.getChunkSource().addRegionTicket(TicketType.PORTAL, new ChunkPos(entry.pos()), 2, entry.pos());
            // Replacing an older request for the same Lootling restarts its 200-tick deadline
            // instead of queueing a second bring.
            PENDING.removeIf(request -> request.lootling().equals(entry.id()));
            PENDING.add(new Pending(entry.id(), dimension, player.getUUID(), entry.displayName(), clock + 200));
        }
        player.displayClientMessage(Component.translatable("lootlings.key.call.ender", entry.displayName()), true);
    }

    private static void bring(Lootling lootling, ServerPlayer player) {
        // "Far" is decided before teleporting, from the original position: another dimension, or
        // more than 256 blocks (65536 squared). Only then is the "never_far" award granted.
        boolean far = lootling.level() != player.level() || lootling.distanceToSqr(player) > 256.0 * 256.0;
        lootling.wakeUp();
        // The teleport may return a different entity than the one passed in, or null. Later steps
        // use the returned one, and nothing further happens on null.
        Lootling moved = LootlingTravel.teleportTo(lootling, player.serverLevel(), player.position());
        if (moved != null) {
            moved.setMode(LootlingMode.FOLLOW);
            moved.level().broadcastEntityEvent(moved, Lootling.EVENT_HAPPY);
            // Updates the index so later calls and compass readings see the new position and
            // dimension.
            LootlingIndex.update(moved);
            if (far) {
                Awards.award(player, "never_far");
            }
        }
    }

    /** Finishes summons whose Lootling has now loaded, and drops those past their deadline. */
    public static void tick(MinecraftServer server) {
        // The clock advances even when nothing is pending, so deadlines stay relative to the tick
        // count.
        clock++;
        if (PENDING.isEmpty()) {
            return;
        }
        Iterator<Pending> iterator = PENDING.iterator();
        // The iterator is used so requests can be removed while looping. `bring` does not touch
        // `PENDING`.
        while (iterator.hasNext()) {
            Pending request = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(request.player());
            ServerLevel level = server.getLevel(request.dimension());
            // An offline player or a missing dimension drops the request without any message.
            if (player == null || level == null) {
                iterator.remove();
                continue;
            }
            if (level.getEntity(request.lootling()) instanceof Lootling lootling) {
                bring(lootling, player);
                iterator.remove();
            } else if (clock > request.deadline()) {
                player.sendSystemMessage(Component.translatable("lootlings.message.summon.lost", request.name()));
                iterator.remove();
            }
        }
    }

    /** The Compass: point at the bound Lootling, or at the nearest one when unbound. */
    public static void showCompass(ServerPlayer player, @Nullable KeyBinding key) {
        LootlingIndex index = LootlingIndex.get(player.getServer());
        String here = player.level().dimension().location().toString();

        LootlingIndex.Entry best = null;
        if (key != null) {
            best = index.get(key.lootling());
            if (best == null || best.key() != key.serial()) {
                // Unlike `call`, an unbound key gives no message here.
                return; // unbound key: nothing to point at
            }
            if (!best.owner().equals(player.getUUID())) {
                player.displayClientMessage(Component.translatable("lootlings.message.not_yours", best.displayName()), true);
                return;
            }
        } else {
            List<LootlingIndex.Entry> owned = index.owned(player.getUUID());
            if (owned.isEmpty()) {
                player.displayClientMessage(Component.translatable("lootlings.key.compass.none"), true);
                return;
            }
            // The lowest score wins. A Lootling here scores its squared distance, one elsewhere
            // scores 1e18, and a keepsake subtracts 1e19. So a keepsake elsewhere (-9e18) beats an
            // ordinary Lootling 100 blocks away here (10000).
            double bestScore = Double.MAX_VALUE;
            for (LootlingIndex.Entry entry : owned) {
                double score = entry.dimension().equals(here)
                        ? Vec3.atBottomCenterOf(entry.pos()).distanceToSqr(player.position())
                        : 1.0E18; // another dimension always loses to anything here
                if (entry.keepsake()) {
                    score -= 1.0E19; // a Keepsake is always preferred
                }
                if (score < bestScore) {
                    bestScore = score;
                    best = entry;
                }
            }
        }
        if (best == null) {
            return;
        }
        if (best.packed()) {
            // Packed away: there is nothing to walk towards.
            player.displayClientMessage(Component.translatable("lootlings.key.compass.packed", best.displayName()), true);
            return;
        }
        if (!best.dimension().equals(here)) {
            player.displayClientMessage(Component.translatable("lootlings.key.compass.elsewhere",
                    best.displayName(), dimensionName(best.dimension())), true);
            return;
        }
        // Only the horizontal offset to the block centre is used. A stored x of 10 with the player
        // at x 0.5 gives dx 10, so height differences do not change the reported distance.
        double dx = best.pos().getX() + 0.5 - player.getX();
        double dz = best.pos().getZ() + 0.5 - player.getZ();
        int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        // The arrow is worked out from the offset together with the player's yaw, so it is
        // relative to where the player is facing.
        String arrow = Compass.arrow(dx, dz, player.getYRot());
        player.displayClientMessage(Component.translatable(
                best.keepsake() ? "lootlings.key.compass.keepsake"
                        : best.asleep() ? "lootlings.key.compass.asleep" : "lootlings.key.compass",
                best.displayName(), distance, arrow), true);
    }

    /** "lootlings.dimension.<namespace>.<path>" -> translated name, falling back to the dimension id. */
    private static Component dimensionName(String id) {
        // For example, "minecraft:the_nether" uses key "lootlings.dimension.minecraft.the_nether",
        // falling back to "minecraft:the_nether" when no translation exists.
        ResourceLocation dim = ResourceLocation.parse(id);
        return Component.translatableWithFallback(
                "lootlings.dimension." + dim.getNamespace() + "." + dim.getPath(), dim.toString());
    }
}
