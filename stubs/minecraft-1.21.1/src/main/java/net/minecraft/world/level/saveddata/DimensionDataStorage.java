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

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;

/**
 * The world's saved data as {data: ..., DataVersion: ...} files in its data folder: 1.21.1 names them (<name>.dat, written
 * by SavedData.save), 26.x types them (<namespace>/<path>.dat, written by the type's codec).
 */
public class DimensionDataStorage {
	private final Map<String, SavedData> cache = new HashMap<>();
	private final Map<String, SavedDataType<?>> types = new HashMap<>();
	private final Path dataFolder;

	public DimensionDataStorage(Path dataFolder) {
		this.dataFolder = dataFolder;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
		return (T) cache.computeIfAbsent(name, n -> {
			CompoundTag file = read(n);
			return file == null ? factory.constructor().get() : factory.deserializer().apply(file.getCompound("data"), standin.Data.registries());
		});
	}

	/** 26.x. */
	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
		String name = type.id().getNamespace() + "/" + type.id().getPath();
		types.put(name, type);
		return (T) cache.computeIfAbsent(name, n -> {
			CompoundTag file = read(n);
			return file == null ? type.constructor().get() : type.codec().parse(NbtOps.INSTANCE, file.get("data")).getOrThrow();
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
				CompoundTag file = new CompoundTag();
				SavedDataType<?> type = types.get(name);
				file.put("data", type == null ? data.save(new CompoundTag(), standin.Data.registries()) : encode(type, data));
				file.putInt("DataVersion", 3955);
				data.setDirty(false);
				Path path = dataFolder.resolve(name + ".dat");
				try {
					Files.createDirectories(path.getParent());
					try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(path)))) {
						NbtIo.write(file, out);
					}
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T extends SavedData> net.minecraft.nbt.Tag encode(SavedDataType<T> type, SavedData data) {
		return type.codec().encodeStart(NbtOps.INSTANCE, (T) data).getOrThrow();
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
