/*
 * Sets up the client side when init is called with the mod's event bus and container. It registers
 * a config screen factory, then subscribes four private handlers to the mod bus; each handler runs
 * when the loader posts its registration event. The renderer and layer handlers depend on each
 * other: LootlingRenderer's constructor bakes LootlingRenderer.LAYER, which only resolves because
 * registerLayers supplies a definition under that same location.
 */
package io.github.garnonor.lootlings.v26_3.client;

import io.github.garnonor.lootlings.v26_3.registry.ModEntities;
import io.github.garnonor.lootlings.v26_3.registry.ModMenus;
import io.github.garnonor.lootlings.v26_3.registry.ModParticles;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Registers every client-side hook: config screen, renderer, model layer, screen, particle. */
public final class ClientSetup {

    private ClientSetup() {
    }

    /**
     * Each method reference is matched to its event by the handler's parameter type, so these four
     * listeners receive four different registration events.
     */
    public static void init(IEventBus modBus, ModContainer container) {
        // The config screen factory is attached to the container itself rather than to the bus.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modBus.addListener(ClientSetup::registerRenderers);
        modBus.addListener(ClientSetup::registerLayers);
        modBus.addListener(ClientSetup::registerScreens);
        modBus.addListener(ClientSetup::registerParticles);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.LOOTLING.get(), LootlingRenderer::new);
    }

    private static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // createLayer is passed as a supplier, and LootlingRenderer's constructor bakes the
        // definition through LAYER, so both must use the same location.
        event.registerLayerDefinition(LootlingRenderer.LAYER, LootlingModel::createLayer);
    }

    /** Maps the Lootling menu type to its screen. */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.LOOTLING.get(), LootlingScreen::new);
    }

    private static void registerParticles(RegisterParticleProvidersEvent event) {
        // The provider receives the sprite set loaded for the snooze type and picks one sprite per
        // particle from it.
        event.registerSpriteSet(ModParticles.SNOOZE.get(), SnoozeParticle.Provider::new);
    }
}
