// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import javax.annotation.Nullable;

/** A config's shape: it corrects a loaded config against itself and reads its values from the accepted one. */
public interface IConfigSpec {
	/** Fills missing or invalid entries with their defaults and writes the comments. */
	void correct(CommentedConfig config);

	/** From now on values come from this config; null unloads it. */
	void acceptConfig(@Nullable ILoadedConfig config);

	interface ILoadedConfig {
		CommentedConfig config();

		void save();
	}
}
