// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers only compound, double and float getters; the game's class also reads ints, strings,
 * nested lists and more by index.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list;
	private byte type;

	public ListTag() {
		this(new ArrayList<>(), TAG_END);
	}

	ListTag(List<Tag> list, byte type) {
		this.list = list;
		this.type = type;
	}

	@Override
	public byte getId() {
		return TAG_LIST;
	}

	public int getElementType() {
		return type;
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public Tag get(int i) {
		return list.get(i);
	}

	@Override
	public Tag set(int i, Tag tag) {
		check(tag);
		return list.set(i, tag);
	}

	@Override
	public void add(int i, Tag tag) {
		check(tag);
		list.add(i, tag);
	}

	@Override
	public Tag remove(int i) {
		Tag old = list.remove(i);
		if (list.isEmpty()) {
			type = TAG_END;
		}
		return old;
	}

	private void check(Tag tag) {
		if (tag.getId() == TAG_END || !list.isEmpty() && tag.getId() != type) {
			throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
		}
		type = tag.getId();
	}

	public CompoundTag getCompound(int i) {
		return i >= 0 && i < size() && get(i) instanceof CompoundTag t ? t : new CompoundTag();
	}

	public double getDouble(int i) {
		return i >= 0 && i < size() && get(i) instanceof DoubleTag t ? t.getAsDouble() : 0.0;
	}

	public float getFloat(int i) {
		return i >= 0 && i < size() && get(i) instanceof FloatTag t ? t.getAsFloat() : 0.0F;
	}

	@Override
	public ListTag copy() {
		List<Tag> copy = new ArrayList<>();
		for (Tag tag : list) {
			copy.add(tag.copy());
		}
		return new ListTag(copy, type);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		out.writeByte(list.isEmpty() ? TAG_END : type);
		out.writeInt(list.size());
		for (Tag tag : list) {
			tag.write(out);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ListTag t && t.list.equals(list);
	}

	@Override
	public int hashCode() {
		return list.hashCode();
	}

	@Override
	public String toString() {
		// Every space is dropped, including any inside an element's text, whereas the game's
		// output keeps spaces in quoted strings.
		return list.toString().replace(" ", "");
	}
}
