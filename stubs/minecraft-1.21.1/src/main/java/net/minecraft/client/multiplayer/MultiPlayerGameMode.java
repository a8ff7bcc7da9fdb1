// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import standin.Client;

/** The client's actions, sent to the server (through standin.Client). */
public class MultiPlayerGameMode {
	public void handleInventoryButtonClick(int containerId, int buttonId) {
		Client.serverButtonClick(containerId, buttonId);
	}

	public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
		AbstractContainerMenu menu = player.containerMenu;
		if (containerId != menu.containerId) {
			return;
		}
		menu.clicked(slotId, mouseButton, clickType, player);
		Client.serverContainerClick(containerId, slotId, mouseButton, clickType);
	}
}
