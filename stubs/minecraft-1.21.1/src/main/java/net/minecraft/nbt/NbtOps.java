// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** Codecs over NBT: numbers keep their tag type, a list of ints is an int array, maps are compounds. */
public final class NbtOps implements DynamicOps<Tag> {
	public static final NbtOps INSTANCE = new NbtOps();

	private NbtOps() {
	}

	@Override
	public Tag empty() {
		return EndTag.INSTANCE;
	}

	@Override
	public Tag createNumeric(Number value) {
		if (value instanceof Byte b) return ByteTag.valueOf(b);
		if (value instanceof Short s) return ShortTag.valueOf(s);
		if (value instanceof Integer i) return IntTag.valueOf(i);
		if (value instanceof Float f) return FloatTag.valueOf(f);
		// Longs and any other Number types become a DoubleTag here, and createLong is not
		// overridden, so a long-valued codec writes a double, while the game's NbtOps makes a
		// LongTag.
		return DoubleTag.valueOf(value.doubleValue());
	}

	@Override
	public Tag createBoolean(boolean value) {
		return ByteTag.valueOf(value);
	}

	@Override
	public Tag createString(String value) {
		return StringTag.valueOf(value);
	}

	@Override
	public Tag createList(Stream<Tag> values) {
		List<Tag> tags = values.toList();
		byte type = tags.isEmpty() ? Tag.TAG_END : tags.get(0).getId();
		boolean same = tags.stream().allMatch(t -> t.getId() == type);
		if (same && type == Tag.TAG_INT) {
			// Only all-int lists collapse to an array; a list of bytes or longs stays a ListTag
			// here, where the game's NbtOps builds a byte array or long array tag.
			return new IntArrayTag(tags.stream().mapToInt(t -> ((NumericTag) t).getAsInt()).toArray());
		}
		ListTag list = new ListTag();
		for (Tag tag : tags) {
			if (same) {
				list.add(tag);
			} else {
				CompoundTag wrapped = tag instanceof CompoundTag c && !c.contains("") ? c : new CompoundTag();
				if (wrapped != tag) {
					wrapped.put("", tag);
				}
				list.add(wrapped);
			}
		}
		return list;
	}

	@Override
	public Tag createIntList(IntStream values) {
		return new IntArrayTag(values.toArray());
	}

	@Override
	public Tag createMap(Map<String, Tag> map) {
		CompoundTag tag = new CompoundTag();
		map.forEach((k, v) -> {
			if (v != EndTag.INSTANCE) {
				tag.put(k, v);
			}
		});
		return tag;
	}

	@Override
	public DataResult<Number> getNumberValue(Tag input) {
		return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<String> getStringValue(Tag input) {
		return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<Stream<Tag>> getStream(Tag input) {
		List<Tag> out = new ArrayList<>();
		if (input instanceof ListTag list) {
			for (Tag tag : list) {
				out.add(tag instanceof CompoundTag c && c.size() == 1 && c.contains("") ? c.get("") : tag);
			}
		} else if (input instanceof IntArrayTag a) {
			for (int v : a.getAsIntArray()) out.add(IntTag.valueOf(v));
		} else {
			return DataResult.error(() -> "Not a list: " + input);
		}
		return DataResult.success(out.stream());
	}

	@Override
	public DataResult<IntStream> getIntStream(Tag input) {
		return input instanceof IntArrayTag a ? DataResult.success(IntStream.of(a.getAsIntArray())) : DynamicOps.super.getIntStream(input);
	}

	@Override
	public DataResult<Map<String, Tag>> getMap(Tag input) {
		if (!(input instanceof CompoundTag tag)) {
			return DataResult.error(() -> "Not a map: " + input);
		}
		Map<String, Tag> map = new LinkedHashMap<>();
		tag.getAllKeys().forEach(k -> map.put(k, tag.get(k)));
		return DataResult.success(map);
	}

	/** Writes a tag in another serialized form. */
	public <U> U convertTo(DynamicOps<U> ops, Tag tag) {
		if (ops == (Object) this) {
			@SuppressWarnings("unchecked")
			U same = (U) tag;
			return same;
		}
		if (tag instanceof NumericTag n) return ops.createNumeric(n.getAsNumber());
		if (tag instanceof StringTag s) return ops.createString(s.getAsString());
		if (tag instanceof CompoundTag c) {
			Map<String, U> map = new LinkedHashMap<>();
			c.getAllKeys().forEach(k -> map.put(k, convertTo(ops, c.get(k))));
			return ops.createMap(map);
		}
		DataResult<Stream<Tag>> list = getStream(tag);
		return list.isSuccess() ? ops.createList(list.getOrThrow().map(t -> convertTo(ops, t))) : ops.empty();
	}

	/** Reads a tag from another serialized form. */
	public <U> Tag convertFrom(DynamicOps<U> ops, U input) {
		if (ops == (Object) this) {
			return (Tag) input;
		}
		DataResult<Map<String, U>> map = ops.getMap(input);
		if (map.isSuccess()) {
			CompoundTag tag = new CompoundTag();
			map.getOrThrow().forEach((k, v) -> tag.put(k, convertFrom(ops, v)));
			return tag;
		}
		DataResult<String> string = ops.getStringValue(input);
		if (string.isSuccess()) return StringTag.valueOf(string.getOrThrow());
		DataResult<Number> number = ops.getNumberValue(input);
		if (number.isSuccess()) return createNumeric(number.getOrThrow());
		DataResult<Stream<U>> list = ops.getStream(input);
		return list.isSuccess() ? createList(list.getOrThrow().map(v -> convertFrom(ops, v))) : EndTag.INSTANCE;
	}
}
