// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer of play packets and menu-opening data. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
	/**
	 * Takes no RegistryAccess, unlike the game's buffer.
	 */
	public RegistryFriendlyByteBuf(ByteBuf source) {
		super(source);
	}
}
