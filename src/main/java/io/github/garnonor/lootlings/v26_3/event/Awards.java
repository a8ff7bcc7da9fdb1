/*
 * Grants one of the mod's own advancements to a real player, skipping fake players and
 * advancements that are already done.
 */
package io.github.garnonor.lootlings.v26_3.event;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;

/** Advancement awards. */
public final class Awards {
    private Awards() {}

    public static void award(ServerPlayer player, String id) {
        MinecraftServer server = player.level().getServer();
        if (server == null || player instanceof FakePlayer) {
            return;
        }
        // The id is looked up under the lootlings namespace, so "parade" resolves to
        // lootlings:parade; an unknown id gives null and nothing is awarded.
        AdvancementHolder holder = server.getAdvancements().get(
            Identifier.fromNamespaceAndPath("lootlings", id));
        if (holder != null && !player.getAdvancements().getOrStartProgress(holder).isDone()) {
            player.getAdvancements().award(holder, "trigger");
        }
    }
}
