// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.IntStream;

/** Encodes a value to, and decodes it from, any serialized form given by a {@link DynamicOps}. */
public interface Codec<A> {
	<T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

	<T> DataResult<A> parse(DynamicOps<T> ops, T input);

	Codec<String> STRING = of((ops, v) -> ops.createString(v), (ops, t) -> ops.getStringValue(t));
	Codec<Boolean> BOOL = of((ops, v) -> ops.createBoolean(v), (ops, t) -> ops.getBooleanValue(t));
	Codec<Integer> INT = of((ops, v) -> ops.createNumeric(v), (ops, t) -> ops.getNumberValue(t).map(Number::intValue));
	Codec<Float> FLOAT = of((ops, v) -> ops.createNumeric(v), (ops, t) -> ops.getNumberValue(t).map(Number::floatValue));
	Codec<IntStream> INT_STREAM = of((ops, v) -> ops.createIntList(v), (ops, t) -> ops.getIntStream(t));

	/** A codec from an encoder and a decoder written against DynamicOps of Object. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static <A> Codec<A> of(BiFunction<DynamicOps<Object>, A, Object> encoder,
			BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder) {
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
				return DataResult.success((T) encoder.apply((DynamicOps) ops, input));
			}

			@Override
			public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
				return decoder.apply((DynamicOps) ops, input);
			}
		};
	}

	default <S> Codec<S> flatXmap(Function<? super A, DataResult<? extends S>> to,
			Function<? super S, DataResult<? extends A>> from) {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
				return from.apply(input).flatMap(a -> self.encodeStart(ops, a));
			}

			@Override
			public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
				return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
			}
		};
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
	}

	default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
			Function<? super S, ? extends A> from) {
		return flatXmap(to::apply, s -> DataResult.success(from.apply(s)));
	}

	default Codec<List<A>> listOf() {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
				List<T> out = new ArrayList<>();
				for (A a : input) {
					DataResult<T> r = self.encodeStart(ops, a);
					// Stops at the first element that fails, with no partial list; DFU's list
					// codec encodes the rest and keeps a partial result.
					if (r.isError()) return r.map(t -> t);
					out.add(r.getOrThrow());
				}
				return DataResult.success(ops.createList(out.stream()));
			}

			@Override
			public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
				return ops.getStream(input).flatMap(stream -> {
					List<A> out = new ArrayList<>();
					List<String> errors = new ArrayList<>();
					stream.forEach(t -> self.parse(ops, t).resultOrPartial(errors::add).ifPresent(out::add));
					return errors.isEmpty() ? DataResult.success(out)
							: DataResult.error(() -> String.join("; ", errors), out);
				});
			}
		};
	}

	static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
				Map<String, T> out = new LinkedHashMap<>();
				for (Map.Entry<K, V> e : input.entrySet()) {
					DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
					DataResult<T> value = elementCodec.encodeStart(ops, e.getValue());
					// Keys must encode to strings here, and the first failing entry ends encoding
					// with no partial map; DFU accepts any key the ops can hold.
					if (key.isError()) return key.map(k -> null);
					if (value.isError()) return value;
					out.put(key.getOrThrow(), value.getOrThrow());
				}
				return DataResult.success(ops.createMap(out));
			}

			@Override
			public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
				return ops.getMap(input).flatMap(map -> {
					Map<K, V> out = new LinkedHashMap<>();
					for (Map.Entry<String, T> e : map.entrySet()) {
						DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
						DataResult<V> value = elementCodec.parse(ops, e.getValue());
						// The first bad key or value fails the whole map with no partial result;
						// DFU's map decoding keeps the good entries as a partial result.
						if (key.isError()) return key.map(k -> null);
						if (value.isError()) return value.map(v -> null);
						out.put(key.getOrThrow(), value.getOrThrow());
					}
					return DataResult.success(out);
				});
			}
		};
	}

	default MapCodec<A> fieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				T value = input.get(name);
				if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
				return self.parse(ops, value);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
				return self.encodeStart(ops, input).map(t -> {
					prefix.put(name, t);
					return prefix;
				});
			}
		};
	}

	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
				T value = input.get(name);
				if (value == null) return DataResult.success(Optional.empty());
				return self.parse(ops, value).map(Optional::of);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> prefix) {
				return input.isEmpty() ? DataResult.success(prefix) : self.fieldOf(name).encode(input.get(), ops, prefix);
			}
		};
	}

	/** Absent means the default; the default is not written. */
	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
				a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
	}
}
