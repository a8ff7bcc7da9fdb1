// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** A serialized form T (NBT tags, JSON...). Numbers come boxed as their type (Integer, Float, Byte for booleans...); maps have string keys, in insertion order. */
public interface DynamicOps<T> {
	T empty();

	T createNumeric(Number value);

	default T createBoolean(boolean value) {
		return createNumeric((byte) (value ? 1 : 0));
	}

	T createString(String value);

	T createList(Stream<T> values);

	default T createIntList(IntStream values) {
		return createList(values.mapToObj(this::createNumeric));
	}

	T createMap(Map<String, T> map);

	DataResult<Number> getNumberValue(T input);

	default DataResult<Boolean> getBooleanValue(T input) {
		return getNumberValue(input).map(n -> n.byteValue() != 0);
	}

	DataResult<String> getStringValue(T input);

	DataResult<Stream<T>> getStream(T input);

	default DataResult<IntStream> getIntStream(T input) {
		return getStream(input).flatMap(stream -> {
			List<Integer> ints = new ArrayList<>();
			for (T element : (Iterable<T>) stream::iterator) {
				DataResult<Number> n = getNumberValue(element);
				if (n.isError()) return DataResult.error(() -> "Not an int list: " + input);
				ints.add(n.getOrThrow().intValue());
			}
			return DataResult.success(ints.stream().mapToInt(Integer::intValue));
		});
	}

	DataResult<Map<String, T>> getMap(T input);
}
