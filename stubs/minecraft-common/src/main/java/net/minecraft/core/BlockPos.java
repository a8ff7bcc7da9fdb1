// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.stream.IntStream;

import net.minecraft.util.Mth;

/** An immutable block position. */
public class BlockPos extends Vec3i {
	public static final BlockPos ZERO = new BlockPos(0, 0, 0);
	/** Three ints. */
	public static final Codec<BlockPos> CODEC = Codec.INT_STREAM.comapFlatMap(stream -> {
		int[] a = stream.limit(4).toArray();
		return a.length == 3 ? DataResult.success(new BlockPos(a[0], a[1], a[2])) : DataResult.error(() -> "Input is not a list of 3 ints");
	}, pos -> IntStream.of(pos.getX(), pos.getY(), pos.getZ()));

	public BlockPos(int x, int y, int z) {
		super(x, y, z);
	}

	public static BlockPos containing(double x, double y, double z) {
		return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
	}

	public static BlockPos containing(Position pos) {
		return containing(pos.x(), pos.y(), pos.z());
	}

	/** x in the top 26 bits, z in the next 26, y in the low 12. */
	public static long asLong(int x, int y, int z) {
		long mask = (1L << 26) - 1;
		return (x & mask) << 38 | (z & mask) << 12 | (y & 0xFFFL);
	}

	public long asLong() {
		return asLong(getX(), getY(), getZ());
	}

	public BlockPos offset(int dx, int dy, int dz) {
		return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
	}

	public BlockPos above() {
		return offset(0, 1, 0);
	}

	public BlockPos below() {
		return offset(0, -1, 0);
	}

	public BlockPos relative(Direction direction) {
		return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
	}

	public BlockPos immutable() {
		return this;
	}
}
