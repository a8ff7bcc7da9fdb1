/*
 * Client-only registration, run from `Entrypoint.init` only on a client distribution. `init` adds
 * the config screen factory and then attaches one listener per client event: entity renderer,
 * model layer, menu screen, particle provider, item color and client setup. The client setup step
 * registers item model predicates that let the key and chest item models switch on their component
 * data.
 */
package io.github.garnonor.lootlings.v1_21_1.client;

import io.github.garnonor.lootlings.v1_21_1.item.LootlingChestItem;
import io.github.garnonor.lootlings.v1_21_1.registry.ModComponents;
import io.github.garnonor.lootlings.v1_21_1.registry.ModEntities;
import io.github.garnonor.lootlings.v1_21_1.registry.ModItems;
import io.github.garnonor.lootlings.v1_21_1.registry.ModMenus;
import io.github.garnonor.lootlings.v1_21_1.registry.ModParticles;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.component.DyedItemColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class ClientSetup {
	private ClientSetup() {
	}

	public static void init(IEventBus modBus, ModContainer container) {
		// Gives the mod list an in-game config screen, built by NeoForge from the configs
		// registered on this container.
		container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
		modBus.addListener(ClientSetup::registerRenderers);
		modBus.addListener(ClientSetup::registerLayers);
		modBus.addListener(ClientSetup::registerScreens);
		modBus.addListener(ClientSetup::registerParticles);
		modBus.addListener(ClientSetup::registerItemColors);
		modBus.addListener(ClientSetup::setup);
	}

	private static void setup(FMLClientSetupEvent event) {
		// `enqueueWork` defers the predicate registration to the main thread, since client setup
		// events may run in parallel and `ItemProperties` is a plain shared map.
		event.enqueueWork(() -> {
			// The `bound` predicate is 1 once the key carries the KEY data component and 0
			// otherwise, so the item model can switch to a bound texture.
			ItemProperties.register(ModItems.LOOTLING_KEY.get(),
					ResourceLocation.fromNamespaceAndPath("lootlings", "bound"),
					(stack, level, entity, seed) -> stack.has(ModComponents.KEY.get()) ? 1f : 0f);
			// The `tier` predicate maps the tier ordinal into quarter steps: ordinal 0 gives 0.0,
			// ordinal 2 gives 0.5 and ordinal 4 gives 1.0. The item model overrides must use
			// matching thresholds.
			ItemProperties.register(ModItems.LOOTLING_CHEST.get(),
					ResourceLocation.fromNamespaceAndPath("lootlings", "tier"),
					(stack, level, entity, seed) -> LootlingChestItem.tier(stack).ordinal() / 4f);
		});
	}

	/** Tint index 1 of the key takes its dye color; every other layer stays untinted. */
	private static void registerItemColors(RegisterColorHandlersEvent.Item event) {
		// An undyed key falls back to -1, which is white and leaves the layer unchanged; `opaque`
		// forces full alpha so a dye color never turns the layer translucent.
		event.register((stack, tintIndex) -> tintIndex == 1
				? FastColor.ARGB32.opaque(DyedItemColor.getOrDefault(stack, -1))
				: -1, ModItems.LOOTLING_KEY.get());
	}

	private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The renderer's constructor bakes `LootlingRenderer.LAYER`, which needs the layer
		// definition registered below.
		event.registerEntityRenderer(ModEntities.LOOTLING.get(), LootlingRenderer::new);
	}

	private static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		event.registerLayerDefinition(LootlingRenderer.LAYER, LootlingModel::createLayer);
	}

	private static void registerScreens(RegisterMenuScreensEvent event) {
		event.register(ModMenus.LOOTLING.get(), LootlingScreen::new);
	}

	private static void registerParticles(RegisterParticleProvidersEvent event) {
		// The sprite set comes from the particle's JSON definition, and each provider instance
		// keeps it for every particle it creates.
		event.registerSpriteSet(ModParticles.SNOOZE.get(), SnoozeParticle.Provider::new);
	}
}
