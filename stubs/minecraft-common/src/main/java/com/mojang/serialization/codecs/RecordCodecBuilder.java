// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function11;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record codec (its map codec and its getter); a group of fields applied to a constructor is the record's codec. */
@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {
	final Function<O, F> getter;
	final MapCodec<F> codec;

	private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
		this.getter = getter;
		this.codec = codec;
	}

	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
		return new RecordCodecBuilder<>(getter, codec);
	}

	public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
		return builder.apply(new Instance<>()).codec.codec();
	}

	@SafeVarargs
	static <O> RecordCodecBuilder<O, O> build(Function<Object[], O> constructor, RecordCodecBuilder<O, ?>... fields) {
		return new RecordCodecBuilder<>(o -> o, new MapCodec<>() {
			@Override
			public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
				Object[] values = new Object[fields.length];
				List<String> errors = new ArrayList<>();
				for (int i = 0; i < fields.length; i++) {
					DataResult<?> r = fields[i].codec.decode(ops, input);
					if (r.isError()) r.resultOrPartial(errors::add);
					else values[i] = r.getOrThrow();
				}
				return errors.isEmpty() ? DataResult.success(constructor.apply(values)) : DataResult.error(() -> String.join("; ", errors));
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
				for (RecordCodecBuilder<O, ?> field : fields) {
					RecordCodecBuilder<O, Object> f = (RecordCodecBuilder<O, Object>) field;
					DataResult<Map<String, T>> r = f.codec.encode(f.getter.apply(input), ops, prefix);
					if (r.isError()) return r;
				}
				return DataResult.success(prefix);
			}
		});
	}

	/**
	 * Instance here groups only 2, 3, 5 or 11 fields; the library's Instance has group overloads
	 * for every count from 1 to 16.
	 */
	public static final class Instance<O> {
		public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
			return (i, f) -> build(v -> f.apply((T1) v[0], (T2) v[1]), t1, t2);
		}

		public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
			return (i, f) -> build(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]), t1, t2, t3);
		}

		public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
			return (i, f) -> build(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]), t1, t2, t3, t4, t5);
		}

		public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> P11<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11) {
			return (i, f) -> build(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10]), t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11);
		}
	}

	/** A group of n fields, waiting for the constructor (the sizes the mod and the stand-ins use). */
	public interface P2<O, T1, T2> {
		RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> function);
	}

	public interface P3<O, T1, T2, T3> {
		RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<T1, T2, T3, O> function);
	}

	public interface P5<O, T1, T2, T3, T4, T5> {
		RecordCodecBuilder<O, O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> function);
	}

	public interface P11<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> {
		RecordCodecBuilder<O, O> apply(Instance<O> instance, Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, O> function);
	}
}
