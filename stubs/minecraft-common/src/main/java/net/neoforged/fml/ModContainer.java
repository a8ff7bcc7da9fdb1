// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

/** A loaded mod: its info, the configs and extension points it registered. */
public class ModContainer {
	private final IModInfo modInfo;
	private final Map<Class<? extends IExtensionPoint>, IExtensionPoint> extensionPoints = new IdentityHashMap<>();
	private final List<ModConfig> configs = new ArrayList<>();

	public ModContainer(IModInfo modInfo) {
		this.modInfo = modInfo;
	}

	public final String getModId() {
		return modInfo.getModId();
	}

	public IModInfo getModInfo() {
		return modInfo;
	}

	public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
		registerConfig(type, spec, getModId() + "-" + type.extension() + ".toml");
	}

	public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
		configs.add(new ModConfig(type, spec, fileName));
	}

	/** Stand-in: the configs this mod registered, in order (NeoForge keeps them in its config tracker). */
	public List<ModConfig> getConfigs() {
		return List.copyOf(configs);
	}

	public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
		extensionPoints.put(point, extension);
	}

	public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
		return Optional.ofNullable(point.cast(extensionPoints.get(point)));
	}

	@Override
	public String toString() {
		return "ModContainer[" + getModId() + "]";
	}
}
