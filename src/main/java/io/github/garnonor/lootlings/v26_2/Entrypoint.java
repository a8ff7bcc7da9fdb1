/*
 * Registers the mod's content and hooks for this game version when the loader hands over the mod
 * event bus. It attaches the deferred registries and listeners to that bus. It also registers the
 * server config, calls Events.register and adds a built-in data pack through a pack-finder
 * listener. Client setup runs only on the client distribution.
 */
package io.github.garnonor.lootlings.v26_2;

import io.github.garnonor.lootlings.LootlingsEntrypoint;
import io.github.garnonor.lootlings.v26_2.client.ClientSetup;
import io.github.garnonor.lootlings.v26_2.event.Events;
import io.github.garnonor.lootlings.v26_2.network.RenamePayload;
import io.github.garnonor.lootlings.v26_2.registry.ModComponents;
import io.github.garnonor.lootlings.v26_2.registry.ModCreativeTabs;
import io.github.garnonor.lootlings.v26_2.registry.ModEntities;
import io.github.garnonor.lootlings.v26_2.registry.ModItems;
import io.github.garnonor.lootlings.v26_2.registry.ModMenus;
import io.github.garnonor.lootlings.v26_2.registry.ModParticles;
import io.github.garnonor.lootlings.v26_2.registry.ModSounds;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.AddPackFindersEvent;

public final class Entrypoint implements LootlingsEntrypoint {
    /** Built-in server-data pack shipped with the mod. */
    private static final String COMPAT_PACK = "resourcepacks/lootlings_compat_26_2";

    @Override
    public void init(IEventBus modBus, ModContainer container, Dist dist) {
        // Each register call ties a deferred register to the mod bus so its entries are created in
        // the loader's registration phase, which is why this happens during init.
        ModEntities.ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModComponents.COMPONENTS.register(modBus);
        modBus.addListener(RenamePayload::register);
        ModSounds.SOUNDS.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModCreativeTabs.TABS.register(modBus);

        modBus.addListener(ModEntities::registerAttributes);
        modBus.addListener(Entrypoint::addCompatPack);

        // Registered as a SERVER config, so its values are only readable once the config has
        // loaded; the LootlingsConfig.get readers cover the time before.
        container.registerConfig(ModConfig.Type.SERVER, LootlingsConfig.SPEC);
        Events.register();

        // ClientSetup is only reached on the client, keeping client-side setup off a dedicated
        // server.
        if (dist.isClient()) {
            ClientSetup.init(modBus, container);
        }
    }

    private static void addCompatPack(AddPackFindersEvent event) {
        // The pack comes from COMPAT_PACK inside the mod's resources. It is always enabled (true)
        // and placed at the top, so its data takes precedence over packs below it.
        event.addPackFinders(
                Identifier.fromNamespaceAndPath("lootlings", COMPAT_PACK),
                PackType.SERVER_DATA,
                Component.literal("Lootlings 26.2 data"),
                PackSource.BUILT_IN,
                true,
                Pack.Position.TOP);
    }
}
