// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry: ids to values in registration order; a defaulted one answers its default for unknown ids. */
public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	@Nullable
	private final ResourceLocation defaultKey;
	private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
	private final Map<T, Integer> toId = new IdentityHashMap<>();
	private final List<Holder.Reference<T>> byId = new ArrayList<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this(key, null);
	}

	public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultKey) {
		this.key = key;
		this.defaultKey = defaultKey;
	}

	/**
	 * Registering is never refused as too late here, because this stub has no frozen check, unlike
	 * the game's registry, which throws once it has been frozen; only duplicate keys and values
	 * are refused.
	 */
	public Holder.Reference<T> register(ResourceKey<T> id, T value) {
		if (byLocation.containsKey(id.location())) {
			throw new IllegalStateException("Adding duplicate key '" + id + "' to registry");
		}
		if (byValue.containsKey(value)) {
			throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
		}
		Holder.Reference<T> holder = new Holder.Reference<>(id, value);
		byLocation.put(id.location(), holder);
		byValue.put(value, holder);
		toId.put(value, byId.size());
		byId.add(holder);
		return holder;
	}

	@Override
	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	@Nullable
	private T defaultValue() {
		Holder.Reference<T> holder = defaultKey == null ? null : byLocation.get(defaultKey);
		return holder == null ? null : holder.value();
	}

	@Nullable
	@Override
	public T get(@Nullable ResourceLocation id) {
		Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
		return holder != null ? holder.value() : defaultValue();
	}

	@Nullable
	@Override
	public T get(@Nullable ResourceKey<T> id) {
		return get(id == null ? null : id.location());
	}

	@Nullable
	@Override
	public ResourceLocation getKey(T value) {
		Holder.Reference<T> holder = byValue.get(value);
		return holder != null ? holder.key().location() : defaultKey;
	}

	@Override
	public int getId(@Nullable T value) {
		Integer id = toId.get(value);
		return id != null ? id : defaultKey != null && defaultValue() != null ? toId.get(defaultValue()) : -1;
	}

	@Override
	public boolean containsKey(ResourceLocation id) {
		return byLocation.containsKey(id);
	}

	@Override
	public Set<ResourceLocation> keySet() {
		return Collections.unmodifiableSet(byLocation.keySet());
	}

	@Override
	public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
		return Optional.ofNullable(byLocation.get(id));
	}

	@Override
	public Holder<T> wrapAsHolder(T value) {
		Holder.Reference<T> holder = byValue.get(value);
		return holder != null ? holder : Holder.direct(value);
	}

	@Override
	public Iterator<T> iterator() {
		return byId.stream().map(Holder.Reference::value).toList().iterator();
	}

	@Override
	public String toString() {
		return "Registry[" + key.location() + "]";
	}
}
