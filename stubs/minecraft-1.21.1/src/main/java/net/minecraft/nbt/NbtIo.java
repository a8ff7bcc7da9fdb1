// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The binary NBT format (what the network and the save files carry). */
public final class NbtIo {
	private NbtIo() {
	}

	public static void write(CompoundTag tag, DataOutput out) throws IOException {
		out.writeByte(Tag.TAG_COMPOUND);
		out.writeUTF("");
		tag.write(out);
	}

	public static CompoundTag read(DataInput in) throws IOException {
		if (in.readByte() != Tag.TAG_COMPOUND) {
			throw new IOException("Root tag must be a named compound tag");
		}
		in.readUTF();
		return (CompoundTag) read(Tag.TAG_COMPOUND, in, 0);
	}

	private static Tag read(byte id, DataInput in, int depth) throws IOException {
		if (depth > 512) {
			throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
		}
		switch (id) {
			case Tag.TAG_END: return EndTag.INSTANCE;
			case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
			case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
			case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
			case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
			case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
			case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
			case Tag.TAG_INT_ARRAY: {
				int[] a = new int[in.readInt()];
				for (int i = 0; i < a.length; i++) {
					a[i] = in.readInt();
				}
				return new IntArrayTag(a);
			}
			case Tag.TAG_LIST: {
				byte type = in.readByte();
				int n = in.readInt();
				List<Tag> list = new ArrayList<>();
				for (int i = 0; i < n; i++) {
					list.add(read(type, in, depth + 1));
				}
				return new ListTag(list, n == 0 ? Tag.TAG_END : type);
			}
			case Tag.TAG_COMPOUND: {
				Map<String, Tag> map = new HashMap<>();
				for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
					String key = in.readUTF();
					map.put(key, read(t, in, depth + 1));
				}
				return new CompoundTag(map);
			}
			// Only the tag types above are read: long, byte array and long array ids land here and
			// throw, while the game reads all three.
			default: throw new IOException("Invalid tag id: " + id);
		}
	}
}
