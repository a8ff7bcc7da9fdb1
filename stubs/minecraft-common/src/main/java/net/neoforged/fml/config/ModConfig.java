// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.fml.config;

import java.util.Locale;

public final class ModConfig {
	private final Type type;
	private final IConfigSpec spec;
	private final String fileName;

	public ModConfig(Type type, IConfigSpec spec, String fileName) {
		this.type = type;
		this.spec = spec;
		this.fileName = fileName;
	}

	public Type getType() {
		return type;
	}

	public String getFileName() {
		return fileName;
	}

	public IConfigSpec getSpec() {
		return spec;
	}

	public enum Type {
		COMMON,
		CLIENT,
		SERVER,
		STARTUP,
		SYNCED;

		public String extension() {
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
