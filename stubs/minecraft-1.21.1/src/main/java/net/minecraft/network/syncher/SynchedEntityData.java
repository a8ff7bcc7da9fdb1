// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/** The values an entity shares with its client copies, by accessor id; changed ones are marked for the next pack. */
public class SynchedEntityData {
	private static final Map<Class<?>, Integer> ID_REGISTRY = new HashMap<>();
	private final SyncedDataHolder entity;
	private final DataItem<?>[] itemsById;
	private boolean isDirty;

	private SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] itemsById) {
		this.entity = entity;
		this.itemsById = itemsById;
	}

	/** Ids continue from the nearest superclass that defined any, as the game numbers them. */
	public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
		int id = 0;
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			Integer last = ID_REGISTRY.get(c);
			if (last != null) {
				id = last + 1;
				break;
			}
		}
		if (id > 254) {
			throw new IllegalArgumentException("Data value id is too big: " + id);
		}
		ID_REGISTRY.put(clazz, id);
		return serializer.createAccessor(id);
	}

	@SuppressWarnings("unchecked")
	private <T> DataItem<T> getItem(EntityDataAccessor<T> key) {
		DataItem<?> item = key.id() < itemsById.length ? itemsById[key.id()] : null;
		if (item == null) {
			throw new IllegalArgumentException("Data value id not defined: " + key.id());
		}
		return (DataItem<T>) item;
	}

	public <T> T get(EntityDataAccessor<T> key) {
		return getItem(key).value;
	}

	public <T> void set(EntityDataAccessor<T> key, T value) {
		set(key, value, false);
	}

	public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
		DataItem<T> item = getItem(key);
		if (force || !Objects.equals(item.value, value)) {
			item.value = value;
			item.dirty = true;
			isDirty = true;
			entity.onSyncedDataUpdated(key);
		}
	}

	public boolean isDirty() {
		return isDirty;
	}

	/** The values set since the last pack (clearing the marks), or null if none. */
	@Nullable
	public List<DataValue<?>> packDirty() {
		if (!isDirty) {
			return null;
		}
		isDirty = false;
		List<DataValue<?>> values = new ArrayList<>();
		for (DataItem<?> item : itemsById) {
			if (item != null && item.dirty) {
				item.dirty = false;
				values.add(item.value());
			}
		}
		return values;
	}

	/** The values that differ from their defaults, or null if none. */
	@Nullable
	public List<DataValue<?>> getNonDefaultValues() {
		List<DataValue<?>> values = new ArrayList<>();
		for (DataItem<?> item : itemsById) {
			if (item != null && !Objects.equals(item.value, item.initialValue)) {
				values.add(item.value());
			}
		}
		return values.isEmpty() ? null : values;
	}

	/** A client copy takes the server's values. */
	public void assignValues(List<DataValue<?>> values) {
		for (DataValue<?> value : values) {
			assign(value);
		}
	}

	private <T> void assign(DataValue<T> value) {
		DataItem<?> item = value.id() < itemsById.length ? itemsById[value.id()] : null;
		// An unknown id or a different serializer is skipped silently here; the game throws an
		// IllegalStateException when the serializer does not match.
		if (item != null && item.accessor.serializer() == value.serializer()) {
			@SuppressWarnings("unchecked")
			DataItem<T> typed = (DataItem<T>) item;
			typed.value = value.serializer().copy(value.value());
			entity.onSyncedDataUpdated(typed.accessor);
		}
	}

	private static final class DataItem<T> {
		final EntityDataAccessor<T> accessor;
		final T initialValue;
		T value;
		boolean dirty;

		DataItem(EntityDataAccessor<T> accessor, T value) {
			this.accessor = accessor;
			this.initialValue = value;
			this.value = value;
		}

		DataValue<T> value() {
			return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
		}
	}

	public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
	}

	public static class Builder {
		private final SyncedDataHolder entity;
		private final DataItem<?>[] itemsById = new DataItem<?>[255];
		private int size;

		public Builder(SyncedDataHolder entity) {
			this.entity = entity;
		}

		public <T> Builder define(EntityDataAccessor<T> key, T value) {
			if (itemsById[key.id()] != null) {
				throw new IllegalArgumentException("Duplicate id value for " + key.id());
			}
			itemsById[key.id()] = new DataItem<>(key, Objects.requireNonNull(value));
			size = Math.max(size, key.id() + 1);
			return this;
		}

		public SynchedEntityData build() {
			// Gaps stay as null slots, so an id below the highest defined one may be left
			// undefined here, while the game's builder throws when any slot is left undefined.
			return new SynchedEntityData(entity, java.util.Arrays.copyOf(itemsById, size));
		}
	}
}
