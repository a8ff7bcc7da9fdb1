// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import standin.Client;

/** The client's own player, a copy of the server player the client plays (see standin.Client). */
public class LocalPlayer extends Player {
	public LocalPlayer(ClientLevel level, String name) {
		super(level, name);
	}

	@Override
	public boolean isSpectator() {
		Player server = Client.serverPlayer();
		return server != null && server.isSpectator();
	}

	@Override
	public boolean isCreative() {
		Player server = Client.serverPlayer();
		return server != null && server.isCreative();
	}

	/** Tells the server, then closes the menu and its screen here. */
	@Override
	public void closeContainer() {
		Client.serverCloseContainer(containerMenu.containerId);
		clientSideCloseContainer();
	}

	public void clientSideCloseContainer() {
		super.closeContainer();
		Minecraft.getInstance().setScreen(null);
	}
}
