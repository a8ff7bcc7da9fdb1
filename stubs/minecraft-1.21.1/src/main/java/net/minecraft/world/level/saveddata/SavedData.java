// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** Data the world keeps in its storage, written when dirty (1.21.1: by save(); 26.x: by its SavedDataType's codec). */
public abstract class SavedData {
	private boolean dirty;

	/** 1.21.1: the data as NBT (26.x data have a codec instead). */
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		// Abstract in the game; here it writes nothing unless overridden.
		return tag;
	}

	public void setDirty() {
		setDirty(true);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	/** How to make the data new, and how to read it back (the data fixer type is not used here). */
	public record Factory<T extends SavedData>(Supplier<T> constructor,
			BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer, @Nullable Object type) {
	}
}
