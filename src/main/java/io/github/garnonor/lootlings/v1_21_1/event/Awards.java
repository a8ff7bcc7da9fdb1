/*
 * Grants an advancement from the lootlings namespace to a real server player by its id, completing
 * it through its "trigger" criterion, and does nothing for ids the server has not loaded.
 */
package io.github.garnonor.lootlings.v1_21_1.event;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Server-side advancement grants. Unknown advancement ids and fake players are ignored.
 */
public final class Awards {

    private Awards() {
    }

    public static void award(ServerPlayer player, String id) {
        MinecraftServer server = player.getServer();
        if (server == null || player instanceof FakePlayer) {
            return;
        }
        AdvancementHolder holder = server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("lootlings", id));
        // The isDone check turns repeat calls into no-ops, so callers can award on every
        // qualifying event without tracking whether it was already granted.
        if (holder != null && !player.getAdvancements().getOrStartProgress(holder).isDone()) {
            player.getAdvancements().award(holder, "trigger");
        }
    }
}
