// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {
	private ClientPacketDistributor() {
	}

	/** From the client to the server: the payload goes through its stream codec and its handler runs for the sending player. */
	public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
		standin.Network.toServer(payload);
		for (CustomPacketPayload other : payloads) {
			standin.Network.toServer(other);
		}
	}
}
