// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.saveddata;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/** A level's saved data, kept as data/<name>.dat files in the level's folder. */
public class DimensionDataStorage {
	private final Map<String, SavedData> cache = new HashMap<>();
	private final Path dataFolder;
	private final HolderLookup.Provider registries;

	public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
		this.dataFolder = dataFolder;
		this.registries = registries;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
		return (T) cache.computeIfAbsent(name, n -> {
			CompoundTag file = read(n);
			return file == null ? factory.constructor().get() : factory.deserializer().apply(file.getCompound("data"), registries);
		});
	}

	/** Forgets what was read, so the next look-up reads the files again (a world that was saved and loaded). */
	public void clearCache() {
		cache.clear();
	}

	/** Writes the dirty data to their files. */
	public void save() {
		cache.forEach((name, data) -> {
			if (data.isDirty()) {
				try {
					Files.createDirectories(dataFolder);
					try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(
							Files.newOutputStream(dataFolder.resolve(name + ".dat"))))) {
						NbtIo.write(data.save(registries), out);
					}
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		});
	}

	@Nullable
	private CompoundTag read(String name) {
		Path file = dataFolder.resolve(name + ".dat");
		if (!Files.exists(file)) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
			return NbtIo.read(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
