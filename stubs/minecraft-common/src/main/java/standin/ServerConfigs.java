// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** The loader's part for a world's server configs (SERVER and SYNCED types): serverconfig/<file>.toml. */
public final class ServerConfigs {
	private ServerConfigs() {
	}

	/** Opens each server config file (creating it), corrects it from the spec with comments and defaults, saves it, and hands it to the spec. */
	public static void load(ModContainer container, Path serverConfigDir) {
		try {
			Files.createDirectories(serverConfigDir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (ModConfig config : container.getConfigs()) {
			if (!isServer(config)) continue;
			CommentedFileConfig file = CommentedFileConfig.builder(serverConfigDir.resolve(config.getFileName()))
					.preserveInsertionOrder().sync().build();
			file.load();
			config.getSpec().correct(file);
			file.save();
			config.getSpec().acceptConfig(new IConfigSpec.ILoadedConfig() {
				@Override
				public CommentedConfig config() {
					return file;
				}

				@Override
				public void save() {
					file.save();
				}
			});
		}
	}

	/** The server configs go away (values fall back to throwing until loaded again). */
	public static void unload(ModContainer container) {
		for (ModConfig config : container.getConfigs()) {
			if (isServer(config)) config.getSpec().acceptConfig(null);
		}
	}

	/** Each value of the spec by its dotted path, as the spec reads it now. */
	public static Map<String, Object> values(ModConfigSpec spec) {
		Map<String, Object> out = new LinkedHashMap<>();
		collect(spec.getValues(), "", out);
		return out;
	}

	private static void collect(UnmodifiableConfig level, String prefix, Map<String, Object> out) {
		level.valueMap().forEach((key, value) -> {
			if (value instanceof UnmodifiableConfig sub) collect(sub, prefix + key + ".", out);
			else out.put(prefix + key, ((ModConfigSpec.ConfigValue<?>) value).get());
		});
	}

	private static boolean isServer(ModConfig config) {
		return config.getType() == ModConfig.Type.SERVER || config.getType() == ModConfig.Type.SYNCED;
	}
}
