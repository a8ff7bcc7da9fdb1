// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry entry by id: bound once its registry holds a value under that id. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
	protected final ResourceKey<R> key;
	@Nullable
	private Holder<R> holder;

	protected DeferredHolder(ResourceKey<R> key) {
		this.key = Objects.requireNonNull(key);
	}

	public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
		return new DeferredHolder<>(ResourceKey.create(registryKey, id));
	}

	@Nullable
	@SuppressWarnings("unchecked")
	private Holder<R> bind() {
		if (holder == null) {
			Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
			// A missing registry leaves it unbound here, so get throws NullPointerException;
			// NeoForge's get throws IllegalStateException in that case.
			if (registry != null) {
				holder = registry.getHolder(key.location()).orElse(null);
			}
		}
		return holder;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T get() {
		Holder<R> bound = bind();
		if (bound == null) {
			throw new NullPointerException("Trying to access unbound value: " + key);
		}
		return (T) bound.value();
	}

	@Override
	public R value() {
		return get();
	}

	public ResourceLocation getId() {
		return key.location();
	}

	public ResourceKey<R> getKey() {
		return key;
	}

	public boolean isBound() {
		return bind() != null;
	}

	@Override
	public boolean is(TagKey<R> tag) {
		return isBound() && holder.is(tag);
	}

	@Override
	public boolean equals(Object o) {
		// Only a DeferredHolder with the same key is equal here; NeoForge's also matches any
		// reference holder of that key.
		return o instanceof DeferredHolder<?, ?> h && h.key == key;
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return "DeferredHolder{" + key + "}";
	}
}
