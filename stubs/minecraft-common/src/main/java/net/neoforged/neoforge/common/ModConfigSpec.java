// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.neoforged.fml.config.IConfigSpec;

/** A config's values with their defaults, ranges and comments, read from the config the loader hands over. */
public class ModConfigSpec implements IConfigSpec {
	private final List<ConfigValue<?>> values;
	private final Map<List<String>, String> levelTranslationKeys;
	@Nullable
	private ILoadedConfig loaded;

	private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> levelTranslationKeys) {
		this.values = List.copyOf(values);
		this.levelTranslationKeys = Map.copyOf(levelTranslationKeys);
		for (ConfigValue<?> value : values) value.spec = this;
	}

	@Override
	public void correct(CommentedConfig config) {
		// Keys in the file that no value of the spec defines are left in place here, whereas
		// NeoForge's correction removes them.
		for (ConfigValue<?> value : values) {
			Object raw = config.get(value.path);
			Object fixed = value.valueSpec.correct(raw);
			if (fixed != raw) config.set(value.path, fixed);
			config.setComment(value.path, value.valueSpec.getComment());
		}
	}

	@Override
	public void acceptConfig(@Nullable ILoadedConfig config) {
		this.loaded = config;
	}

	public boolean isLoaded() {
		return loaded != null;
	}

	/** The values as a tree by their paths (leaves are {@link ConfigValue}s). */
	public UnmodifiableConfig getValues() {
		Config tree = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
		for (ConfigValue<?> value : values) tree.set(value.path, value);
		return tree.unmodifiable();
	}

	@Nullable
	public String getLevelTranslationKey(List<String> path) {
		return levelTranslationKeys.get(path);
	}

	public static class Builder {
		private final List<String> currentPath = new ArrayList<>();
		private final List<ConfigValue<?>> values = new ArrayList<>();
		private final Map<List<String>, String> levelTranslationKeys = new HashMap<>();
		@Nullable
		private String comment;
		@Nullable
		private String translation;

		public Builder comment(String... lines) {
			comment = String.join("\n", lines);
			return this;
		}

		public Builder translation(String key) {
			translation = key;
			return this;
		}

		public Builder push(String path) {
			currentPath.addAll(Arrays.asList(path.split("\\.")));
			if (translation != null) levelTranslationKeys.put(List.copyOf(currentPath), translation);
			// A comment given before push is discarded here; NeoForge keeps it as the comment on
			// that section of the file.
			comment = null;
			translation = null;
			return this;
		}

		public Builder pop() {
			if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop a level that does not exist");
			currentPath.remove(currentPath.size() - 1);
			return this;
		}

		public BooleanValue define(String path, boolean defaultValue) {
			return add(new BooleanValue(spec(path, defaultValue, "", raw -> raw instanceof Boolean ? raw : defaultValue)));
		}

		public IntValue defineInRange(String path, int defaultValue, int min, int max) {
			return add(new IntValue(spec(path, defaultValue, "Range: " + min + " ~ " + max, raw -> {
				if (!(raw instanceof Number n) || raw instanceof Double || raw instanceof Float) return defaultValue;
				long clamped = Math.min(Math.max(n.longValue(), min), max);
				return raw instanceof Integer && clamped == n.longValue() ? raw : (Object) (int) clamped;
			})));
		}

		public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
			return add(new DoubleValue(spec(path, defaultValue, "Range: " + min + " ~ " + max, raw -> {
				if (!(raw instanceof Number n)) return defaultValue;
				double clamped = Math.min(Math.max(n.doubleValue(), min), max);
				return raw instanceof Double && clamped == n.doubleValue() ? raw : (Object) clamped;
			})));
		}

		public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
				Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
			return add(new ConfigValue<>(spec(path, defaultValue, "", raw -> {
				if (!(raw instanceof List<?> list)) return defaultValue;
				List<?> valid = list.stream().filter(elementValidator).toList();
				return valid.size() == list.size() ? raw : new ArrayList<>(valid);
			})));
		}

		public ModConfigSpec build() {
			return new ModConfigSpec(values, levelTranslationKeys);
		}

		private <V extends ConfigValue<?>> V add(V value) {
			values.add(value);
			return value;
		}

		private ValueSpec spec(String path, Object defaultValue, String range, Function<Object, Object> corrector) {
			List<String> full = new ArrayList<>(currentPath);
			full.addAll(Arrays.asList(path.split("\\.")));
			StringBuilder text = new StringBuilder(comment == null ? "" : comment);
			if (!range.isEmpty()) text.append(text.isEmpty() ? "" : "\n").append(range);
			text.append(text.isEmpty() ? "" : "\n").append("Default: ").append(defaultValue);
			ValueSpec spec = new ValueSpec(List.copyOf(full), text.toString(), translation, defaultValue, corrector);
			comment = null;
			translation = null;
			return spec;
		}
	}

	public static final class ValueSpec {
		private final List<String> path;
		private final String comment;
		@Nullable
		private final String translationKey;
		private final Object defaultValue;
		private final Function<Object, Object> corrector;

		ValueSpec(List<String> path, String comment, @Nullable String translationKey, Object defaultValue, Function<Object, Object> corrector) {
			this.path = path;
			this.comment = comment;
			this.translationKey = translationKey;
			this.defaultValue = defaultValue;
			this.corrector = corrector;
		}

		public String getComment() {
			return comment;
		}

		@Nullable
		public String getTranslationKey() {
			return translationKey;
		}

		public Object getDefault() {
			return defaultValue;
		}

		/** The value itself if valid, else the nearest valid one (clamped, filtered, or the default). */
		public Object correct(@Nullable Object value) {
			return corrector.apply(value);
		}
	}

	public static class ConfigValue<T> implements Supplier<T> {
		private final ValueSpec valueSpec;
		final List<String> path;
		ModConfigSpec spec;

		ConfigValue(ValueSpec valueSpec) {
			this.valueSpec = valueSpec;
			this.path = valueSpec.path;
		}

		public ValueSpec getSpec() {
			return valueSpec;
		}

		private ILoadedConfig loaded() {
			if (spec == null || spec.loaded == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
			return spec.loaded;
		}

		@Override
		public T get() {
			Object raw = loaded().config().get(path);
			return convert(raw == null ? valueSpec.getDefault() : raw);
		}

		@SuppressWarnings("unchecked")
		protected T convert(Object raw) {
			return (T) raw;
		}

		@SuppressWarnings("unchecked")
		public T getDefault() {
			return (T) valueSpec.getDefault();
		}

		public void set(T value) {
			loaded().config().set(path, value);
		}

		public void save() {
			loaded().save();
		}

		@Override
		public String toString() {
			return String.join(".", path);
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
		BooleanValue(ValueSpec spec) {
			super(spec);
		}

		@Override
		public boolean getAsBoolean() {
			return get();
		}
	}

	public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
		IntValue(ValueSpec spec) {
			super(spec);
		}

		@Override
		protected Integer convert(Object raw) {
			return ((Number) raw).intValue();
		}

		@Override
		public int getAsInt() {
			return get();
		}
	}

	public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
		DoubleValue(ValueSpec spec) {
			super(spec);
		}

		@Override
		protected Double convert(Object raw) {
			return ((Number) raw).doubleValue();
		}

		@Override
		public double getAsDouble() {
			return get();
		}
	}
}
