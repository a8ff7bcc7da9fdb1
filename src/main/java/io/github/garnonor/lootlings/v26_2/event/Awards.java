/*
 * Looks up an advancement by id on the server and grants it to the player unless it is already
 * done; a missing server or an unknown id ends the call quietly.
 */
package io.github.garnonor.lootlings.v26_2.event;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;

/// Grants Lootlings's own advancements, by id under the `lootlings` namespace. Fake players
/// get none.
public final class Awards {
    private Awards() {
    }

    public static void award(ServerPlayer player, String id) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        if (player instanceof FakePlayer) {
            return;
        }
        AdvancementHolder advancement =
                server.getAdvancements().get(Identifier.fromNamespaceAndPath("lootlings", id));
        // An id with no registered advancement gives null and is skipped; a finished advancement
        // is not granted again.
        if (advancement != null && !player.getAdvancements().getOrStartProgress(advancement).isDone()) {
            // Awards the criterion named "trigger", so the advancement must define a criterion by
            // that name.
            player.getAdvancements().award(advancement, "trigger");
        }
    }
}
