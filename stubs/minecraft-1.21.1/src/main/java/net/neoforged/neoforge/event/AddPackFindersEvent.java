// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted once per pack type; mods add packs kept inside their own files. */
public class AddPackFindersEvent extends Event implements IModBusEvent {
	private final PackType packType;
	private final List<Pack> packs = new ArrayList<>();

	public AddPackFindersEvent(PackType packType) {
		this.packType = packType;
	}

	public PackType getPackType() {
		return packType;
	}

	public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
			PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
		if (packType == this.packType) {
			packs.add(new Pack("mod/" + packLocation, packLocation.getPath(), packPosition));
		}
	}

	/** The packs added, in the order they were added. */
	public List<Pack> getPacks() {
		return packs;
	}
}
