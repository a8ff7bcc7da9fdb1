/*
 * Hooks this version of the mod into NeoForge at load: it registers the registries and mod-bus
 * listeners, the synced config and game events, then client setup only on a client.
 */
package io.github.garnonor.lootlings.v26_3;

import io.github.garnonor.lootlings.LootlingsEntrypoint;
import io.github.garnonor.lootlings.v26_3.client.ClientSetup;
import io.github.garnonor.lootlings.v26_3.event.Events;
import io.github.garnonor.lootlings.v26_3.network.RenamePayload;
import io.github.garnonor.lootlings.v26_3.registry.ModComponents;
import io.github.garnonor.lootlings.v26_3.registry.ModCreativeTabs;
import io.github.garnonor.lootlings.v26_3.registry.ModEntities;
import io.github.garnonor.lootlings.v26_3.registry.ModItems;
import io.github.garnonor.lootlings.v26_3.registry.ModMenus;
import io.github.garnonor.lootlings.v26_3.registry.ModParticles;
import io.github.garnonor.lootlings.v26_3.registry.ModSounds;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

/** Version's {@link LootlingsEntrypoint}: registries, server config, events, then client setup. */
public final class Entrypoint implements LootlingsEntrypoint {

    @Override
    public void init(IEventBus modBus, ModContainer container, Dist dist) {
        ModEntities.ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModComponents.COMPONENTS.register(modBus);
        // RenamePayload::register is added as a mod-bus listener, so it runs when that event fires
        // rather than now.
        modBus.addListener(RenamePayload::register);
        ModSounds.SOUNDS.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        modBus.addListener(ModEntities::registerAttributes);

        // A SYNCED config is sent from the server to connecting clients, so both sides read the
        // same values.
        container.registerConfig(ModConfig.Type.SYNCED, LootlingsConfig.SPEC, "lootlings-server.toml");

        Events.register();

        // On a dedicated server this is skipped, so ClientSetup.init is invoked only on the client
        // distribution.
        if (dist.isClient()) ClientSetup.init(modBus, container);
    }
}
