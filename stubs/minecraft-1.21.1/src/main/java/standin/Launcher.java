// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Starts the mod as the game would (args[0]: client, the default, or server), runs 20 ticks and prints what it registered. */
public final class Launcher {
	private Launcher() {
	}

	public static void main(String[] args) {
		Dist dist = args.length > 0 && args[0].equals("server") ? Dist.DEDICATED_SERVER : Dist.CLIENT;
		Game game = Game.start(dist);
		game.tick(20);
		String modId = game.mod().modId();
		System.out.println("Started " + modId + " on Minecraft " + System.getProperty("standin.minecraft", Game.DEFAULT_VERSION)
				+ " (" + dist + ")");
		print(BuiltInRegistries.ENTITY_TYPE, modId);
		print(BuiltInRegistries.ITEM, modId);
		print(BuiltInRegistries.DATA_COMPONENT_TYPE, modId);
		print(BuiltInRegistries.MENU, modId);
		print(BuiltInRegistries.SOUND_EVENT, modId);
		print(BuiltInRegistries.PARTICLE_TYPE, modId);
		for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
			if (id.getNamespace().equals(modId)) {
				CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
				tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, game.overworld().registryAccess()));
				System.out.println("minecraft:creative_mode_tab " + id + " \"" + tab.getDisplayName().getString() + "\"");
				for (ItemStack stack : tab.getDisplayItems()) {
					System.out.println("minecraft:creative_mode_tab " + id + " " + BuiltInRegistries.ITEM.getKey(stack.getItem())
							+ " \"" + stack.getHoverName().getString() + "\"");
				}
			}
		}
		for (String payload : Network.payloadTypes()) {
			System.out.println("payload " + payload);
		}
		for (String pack : Data.packs()) {
			System.out.println("pack " + pack);
		}
		for (ModConfig config : game.mod().container().getConfigs()) {
			if (config.getSpec() instanceof ModConfigSpec spec) {
				for (Map.Entry<String, Object> value : ServerConfigs.values(spec).entrySet()) {
					System.out.println("config " + config.getFileName() + " " + value.getKey() + " = " + value.getValue());
				}
			}
		}
	}

	private static void print(Registry<?> registry, String modId) {
		for (ResourceLocation id : registry.keySet()) {
			if (id.getNamespace().equals(modId)) {
				System.out.println(registry.key().location() + " " + id);
			}
		}
	}
}
