// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.neoforge.client.gui;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's configuration: each config file's sections and values with their translated names and current values,
 * drawn one per line (a config that is not loaded, like a server config outside a world, shows only its greyed title).
 */
public class ConfigurationScreen extends Screen {
	private final ModContainer mod;
	private final Screen parent;
	private final List<Component> lines = new ArrayList<>();

	public ConfigurationScreen(ModContainer mod, Screen parent) {
		super(Component.translatable(mod.getModId() + ".configuration.title", mod.getModInfo().getDisplayName()));
		this.mod = mod;
		this.parent = parent;
	}

	@Override
	protected void init() {
		lines.clear();
		for (ModConfig config : mod.getConfigs()) {
			if (config.getSpec() instanceof ModConfigSpec spec) {
				Component type = Component.translatable("neoforge.configuration.uitext.type." + config.getType().extension());
				if (spec.isLoaded()) {
					lines.add(type.copy().withStyle(ChatFormatting.UNDERLINE));
					list(spec, spec.getValues(), new ArrayList<>());
				} else {
					lines.add(type.copy().withStyle(ChatFormatting.GRAY));
				}
			}
		}
	}

	private void list(ModConfigSpec spec, UnmodifiableConfig level, List<String> path) {
		level.valueMap().forEach((name, value) -> {
			if (value instanceof ModConfigSpec.ConfigValue<?> configValue) {
				lines.add(Component.translatable(configValue.getSpec().getTranslationKey()).append(": " + configValue.get()));
			} else if (value instanceof UnmodifiableConfig section) {
				path.add(name);
				String key = spec.getLevelTranslationKey(path);
				lines.add((key != null ? Component.translatable(key) : Component.literal(name)).withStyle(ChatFormatting.YELLOW));
				list(spec, section, path);
				path.remove(path.size() - 1);
			}
		});
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.text(font, title, (width - font.width(title.getString())) / 2, 15, 0xFFFFFFFF, true);
		for (int i = 0; i < lines.size(); i++) {
			graphics.text(font, lines.get(i), 20, 35 + i * (font.lineHeight + 3), 0xFFFFFFFF, true);
		}
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}
}
