// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.storage;

import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** 26.x: a value input that reads a CompoundTag; what is missing or unreadable gives the default. */
public final class TagValueInput implements ValueInput {
	private final ProblemReporter reporter;
	private final CompoundTag tag;

	private TagValueInput(ProblemReporter reporter, CompoundTag tag) {
		this.reporter = reporter;
		this.tag = tag;
	}

	/**
	 * The lookup is ignored here, so codecs read with plain NbtOps and cannot resolve registry
	 * entries; the game's create builds registry-aware ops from the lookup.
	 */
	public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
		return new TagValueInput(reporter, tag);
	}

	@Override
	public <T> Optional<T> read(String key, Codec<T> codec) {
		Tag value = tag.get(key);
		return value == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, value).resultOrPartial(p -> reporter.report(key + ": " + p));
	}

	@Override
	public ValueInput childOrEmpty(String key) {
		return new TagValueInput(reporter, tag.get(key) instanceof CompoundTag child ? child : new CompoundTag());
	}

	@Override
	public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
		List<T> list = read(key, codec.listOf()).orElse(List.of());
		return list::iterator;
	}

	private Optional<Number> number(String key) {
		Tag value = tag.get(key);
		return value == null ? Optional.empty() : NbtOps.INSTANCE.getNumberValue(value).result();
	}

	@Override
	public boolean getBooleanOr(String key, boolean fallback) {
		return number(key).map(n -> n.intValue() != 0).orElse(fallback);
	}

	@Override
	public int getShortOr(String key, short fallback) {
		return number(key).map(Number::shortValue).orElse(fallback);
	}

	@Override
	public int getIntOr(String key, int fallback) {
		return number(key).map(Number::intValue).orElse(fallback);
	}

	@Override
	public float getFloatOr(String key, float fallback) {
		return number(key).map(Number::floatValue).orElse(fallback);
	}

	@Override
	public double getDoubleOr(String key, double fallback) {
		return number(key).map(Number::doubleValue).orElse(fallback);
	}

	@Override
	public String getStringOr(String key, String fallback) {
		return read(key, Codec.STRING).orElse(fallback);
	}
}
