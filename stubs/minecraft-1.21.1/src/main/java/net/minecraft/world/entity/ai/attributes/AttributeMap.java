// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** An entity's attribute instances, made from its type's supplier. */
public class AttributeMap {
	private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
	private final AttributeSupplier supplier;

	public AttributeMap(AttributeSupplier supplier) {
		this.supplier = supplier;
	}

	@Nullable
	public AttributeInstance getInstance(Holder<Attribute> attribute) {
		return supplier.hasAttribute(attribute)
				? attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, supplier.getBaseValue(a)))
				: null;
	}

	public boolean hasAttribute(Holder<Attribute> attribute) {
		return supplier.hasAttribute(attribute);
	}

	public double getValue(Holder<Attribute> attribute) {
		AttributeInstance instance = getInstance(attribute);
		if (instance == null) {
			throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
		}
		return instance.getValue();
	}

	/** The base values, by attribute description id (in the supplier's order, so that a loaded entity saves the same). */
	public ListTag save() {
		ListTag list = new ListTag();
		for (Holder<Attribute> attribute : supplier.attributes()) {
			AttributeInstance instance = attributes.get(attribute);
			if (instance == null) {
				continue;
			}
			CompoundTag tag = new CompoundTag();
			tag.putString("id", instance.getAttribute().value().getDescriptionId());
			tag.putDouble("base", instance.getBaseValue());
			list.add(tag);
		}
		return list;
	}

	public void load(ListTag list) {
		for (int i = 0; i < list.size(); i++) {
			CompoundTag tag = list.getCompound(i);
			for (Holder<Attribute> attribute : supplier.attributes()) {
				if (attribute.value().getDescriptionId().equals(tag.getString("id"))) {
					getInstance(attribute).setBaseValue(tag.getDouble("base"));
				}
			}
		}
	}
}
