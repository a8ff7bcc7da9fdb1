// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;

/** 26.x: a value output that writes a CompoundTag. */
public final class TagValueOutput implements ValueOutput {
	private final ProblemReporter reporter;
	private final CompoundTag tag;

	private TagValueOutput(ProblemReporter reporter, CompoundTag tag) {
		this.reporter = reporter;
		this.tag = tag;
	}

	/**
	 * The lookup is ignored in this stub, as in createWrappingWithContext, so store encodes with
	 * plain NbtOps; the game builds registry-aware ops from the lookup, so codecs that refer to
	 * registry entries work there.
	 */
	public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) {
		return new TagValueOutput(reporter, new CompoundTag());
	}

	/** Saves into the given tag. */
	public static TagValueOutput createWrappingWithContext(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
		return new TagValueOutput(reporter, tag);
	}

	public CompoundTag buildResult() {
		return tag;
	}

	@Override
	public <T> void store(String key, Codec<T> codec, T value) {
		codec.encodeStart(NbtOps.INSTANCE, value).resultOrPartial(p -> reporter.report(key + ": " + p)).ifPresent(t -> tag.put(key, t));
	}

	@Override
	public <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
		if (value != null) {
			store(key, codec, value);
		}
	}

	@Override
	public void putBoolean(String key, boolean value) {
		tag.putBoolean(key, value);
	}

	@Override
	public void putShort(String key, short value) {
		tag.putShort(key, value);
	}

	@Override
	public void putInt(String key, int value) {
		tag.putInt(key, value);
	}

	@Override
	public void putFloat(String key, float value) {
		tag.putFloat(key, value);
	}

	@Override
	public void putDouble(String key, double value) {
		tag.putDouble(key, value);
	}

	@Override
	public void putString(String key, String value) {
		tag.putString(key, value);
	}

	@Override
	public ValueOutput child(String key) {
		CompoundTag child = new CompoundTag();
		tag.put(key, child);
		return new TagValueOutput(reporter, child);
	}

	@Override
	public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
		ListTag list = new ListTag();
		tag.put(key, list);
		return new TypedOutputList<>() {
			@Override
			public void add(T value) {
				codec.encodeStart(NbtOps.INSTANCE, value).resultOrPartial(p -> reporter.report(key + ": " + p)).ifPresent(list::add);
			}

			@Override
			public boolean isEmpty() {
				return list.isEmpty();
			}
		};
	}

	@Override
	public void discard(String key) {
		tag.remove(key);
	}
}
