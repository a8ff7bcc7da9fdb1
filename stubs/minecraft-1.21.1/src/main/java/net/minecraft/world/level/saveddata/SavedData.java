// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** Data a level keeps in its storage (data/<name>.dat), written when dirty. */
public abstract class SavedData {
	private boolean dirty;

	public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

	public void setDirty() {
		setDirty(true);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	/** The file's content: {data: ..., DataVersion: ...}. */
	public CompoundTag save(HolderLookup.Provider registries) {
		CompoundTag file = new CompoundTag();
		file.put("data", save(new CompoundTag(), registries));
		file.putInt("DataVersion", 3955);
		setDirty(false);
		return file;
	}

	/** How to make the data new, and how to read it back (the data fixer type is not used here). */
	public record Factory<T extends SavedData>(Supplier<T> constructor,
			BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer, @Nullable Object type) {
	}
}
