/*
 * Carries a menu id and a new name from client to server and applies the name to the Lootling
 * behind the sender's open Lootling menu. register binds the codec and handle to the server-bound
 * direction only, and handle checks the sender's open menu before renaming.
 */
package io.github.garnonor.lootlings.v26_3.network;

import io.github.garnonor.lootlings.v26_3.menu.LootlingMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sent from the client to rename the Lootling behind its open Lootling menu. */
public record RenamePayload(int containerId, String name) implements CustomPacketPayload {

    /** Namespaced packet id for the rename payload. */
    public static final Type<RenamePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("lootlings", "rename"));

    /**
     * Field order here fixes the wire order, id first and then name; a name longer than 64
     * characters fails to encode or decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RenamePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RenamePayload::containerId,
            ByteBufCodecs.stringUtf8(64), RenamePayload::name,
            RenamePayload::new
    );

    @Override
    public Type<RenamePayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(TYPE, STREAM_CODEC, RenamePayload::handle);
    }

    private static void handle(RenamePayload payload, IPayloadContext context) {
        // Every check must pass or the packet is dropped without reply; comparing containerId
        // stops a packet sent for an earlier menu from renaming the Lootling of a menu opened
        // since.
        if (context.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof LootlingMenu menu
                && menu.containerId == payload.containerId()
                && menu.stillValid(sp)
                && menu.lootling() != null) {
            menu.lootling().rename(sp, payload.name());
        }
    }
}
