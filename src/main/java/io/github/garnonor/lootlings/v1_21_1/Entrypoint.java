/*
 * Wires the NeoForge 1.21.1 side of Lootlings into the mod event bus at startup. `init` registers
 * each deferred registry, the network payload listener, the entity attribute listener and the
 * built-in data pack finder. It then registers the server config and calls `Events.register()`.
 * Client-only rendering setup is added last, and only on a client distribution.
 */
package io.github.garnonor.lootlings.v1_21_1;

import io.github.garnonor.lootlings.LootlingsEntrypoint;
import io.github.garnonor.lootlings.v1_21_1.client.ClientSetup;
import io.github.garnonor.lootlings.v1_21_1.event.Events;
import io.github.garnonor.lootlings.v1_21_1.network.RenamePayload;
import io.github.garnonor.lootlings.v1_21_1.registry.ModComponents;
import io.github.garnonor.lootlings.v1_21_1.registry.ModCreativeTabs;
import io.github.garnonor.lootlings.v1_21_1.registry.ModEntities;
import io.github.garnonor.lootlings.v1_21_1.registry.ModItems;
import io.github.garnonor.lootlings.v1_21_1.registry.ModMenus;
import io.github.garnonor.lootlings.v1_21_1.registry.ModParticles;
import io.github.garnonor.lootlings.v1_21_1.registry.ModSounds;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/** NeoForge 1.21.1 entrypoint: registries, config, events and the built-in data pack. */
public final class Entrypoint implements LootlingsEntrypoint {

	/**
	 * Serves as both the pack id path and the folder of bundled resources that the data pack is
	 * read from.
	 */
	private static final String COMPAT_PACK = "resourcepacks/lootlings_compat_1_21_1";

	@Override
	public void init(IEventBus modBus, ModContainer container, Dist dist) {
		// Each deferred register must be attached to the mod bus here, before registry events
		// fire, or its entries are never created.
		ModEntities.ENTITIES.register(modBus);
		ModItems.ITEMS.register(modBus);
		ModComponents.COMPONENTS.register(modBus);
		// Payload registration rides on a mod bus event, so only the handler is attached here.
		modBus.addListener(RenamePayload::register);
		ModSounds.SOUNDS.register(modBus);
		ModMenus.MENUS.register(modBus);
		ModParticles.PARTICLES.register(modBus);
		ModCreativeTabs.TABS.register(modBus);
		modBus.addListener(ModEntities::registerAttributes);
		modBus.addListener(Entrypoint::addCompatPack);

		// This is a SERVER config, so values load per world and are read through the
		// `LootlingsConfig.get` fallbacks until then.
		container.registerConfig(ModConfig.Type.SERVER, LootlingsConfig.SPEC);

		Events.register();

		// Keeps client-only classes such as renderers and screens from loading on a dedicated
		// server.
		if (dist.isClient()) {
			ClientSetup.init(modBus, container);
		}
	}

	private static void addCompatPack(AddPackFindersEvent event) {
		// The pack is registered as server data with alwaysActive true, so it is always enabled,
		// and `Pack.Position.TOP` puts it above other packs so its data overrides theirs.
		event.addPackFinders(ResourceLocation.fromNamespaceAndPath("lootlings", COMPAT_PACK),
				PackType.SERVER_DATA, Component.literal("Lootlings 1.21.1 data"),
				PackSource.BUILT_IN, true, Pack.Position.TOP);
	}
}
