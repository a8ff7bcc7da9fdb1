package io.github.garnonor.lootlings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import standin.Game;

/** What the getting and care tests do again and again, as the player does it. */
final class Play {
	static final Game game = Game.shared();
	/**
	 * This is read when the class loads, before any test edits the file. reset writes it back.
	 */
	private static final String CONFIG = read();

	private Play() {
	}

	/** "Dev", empty-handed and upright, standing at x 64 z and looking south. */
	static ServerPlayer dev(int x, int z) {
		ServerPlayer player = game.player();
		// The 0.5 offsets put the player at the centre of the block. Yaw 0 faces south.
		player.setPos(x + 0.5, 64, z + 0.5);
		player.setYRot(0.0F);
		player.setShiftKeyDown(false);
		player.getInventory().clearContent();
		return player;
	}

	/** A stack of a Lootlings item ("lootling_key") or a vanilla one ("minecraft:apple"). */
	static ItemStack stack(String id, int count) {
		// An id without a namespace is taken as a Lootlings item.
		return new ItemStack(game.<net.minecraft.world.item.Item>registered("item", id.contains(":") ? id : "lootlings:" + id), count);
	}

	static ChestBlockEntity chest(BlockPos pos, ItemStack... stacks) {
		game.overworld().setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
		ChestBlockEntity chest = (ChestBlockEntity) game.overworld().getBlockEntity(pos);
		// The stacks go to every fourth slot: 0, 4, 8 and on. A 27-slot chest takes at most 7 of
		// them.
		for (int i = 0; i < stacks.length; i++) {
			chest.setItem(i * 4, stacks[i]);
		}
		return chest;
	}

	/** The one Lootling within two blocks of pos. */
	static Lootling at(BlockPos pos) {
		List<Lootling> found = game.overworld().getEntitiesOfClass(Lootling.class, new AABB(pos).inflate(2));
		assertEquals(1, found.size(), "Lootlings at " + pos);
		return found.get(0);
	}

	/** The player uses the spawn egg on the ground below pos. */
	static Lootling hatch(ServerPlayer player, BlockPos pos) {
		player.setItemInHand(InteractionHand.MAIN_HAND, stack("lootling_spawn_egg", 1));
		// The egg is used on the top face of the block below, so the Lootling appears at pos.
		game.useItemOn(player, InteractionHand.MAIN_HAND, pos.below(), Direction.UP);
		return at(pos);
	}

	/** A Lootling from the spawn egg, claimed with a blank key. */
	static Lootling tame(ServerPlayer player, BlockPos pos) {
		Lootling lootling = hatch(player, pos);
		use(player, lootling, stack("lootling_key", 1));
		return lootling;
	}

	/** The player right-clicks the entity holding the stack. */
	static InteractionResult use(ServerPlayer player, Entity entity, ItemStack stack) {
		player.setItemInHand(InteractionHand.MAIN_HAND, stack);
		return game.interact(player, entity, InteractionHand.MAIN_HAND);
	}

	/** "count item" for each stack, slot by slot. */
	static List<String> contents(Container container) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < container.getContainerSize(); i++) {
			ItemStack stack = container.getItem(i);
			// An empty slot gives "", so list positions still match slot numbers.
			list.add(stack.isEmpty() ? "" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
		}
		return list;
	}

	/** The translation key of the last thing the player was told. */
	static String said(ServerPlayer player) {
		List<String> keys = game.messageKeys(player);
		// This is null when the player was told nothing.
		return keys.isEmpty() ? null : keys.get(keys.size() - 1);
	}

	static boolean granted(ServerPlayer player, String id) {
		return player.getAdvancements().getOrStartProgress(
				game.server().getAdvancements().get(ResourceLocation.parse("lootlings:" + id))).isDone();
	}

	/** Sets one value in the server config file and reloads it. */
	static void config(String name, Object value) {
		// The rewrite starts from the current file, so earlier changes stay until reset. It hits
		// every line of the form "name = …", as config("maxPerPlayer", 3) giving "maxPerPlayer =
		// 3". quoteReplacement keeps any $ or \ in the value literal.
		write(read().replaceAll("(?m)^(\\s*" + name + " = ).*$", "$1" + Matcher.quoteReplacement(String.valueOf(value))));
	}

	/** The server config as the game wrote it, and no Lootlings left in the overworld. */
	static void reset() {
		write(CONFIG);
		// The box covers x and z from -1000 to 1000 at every height. Lootlings outside it stay.
		game.overworld().getEntitiesOfClass(Lootling.class, new AABB(-1000, -64, -1000, 1000, 320, 1000)).forEach(Entity::discard);
		// One tick lets the game process the discards.
		game.tick(1);
	}

	private static String read() {
		try {
			return Files.readString(game.serverConfigFile());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void write(String text) {
		try {
			Files.writeString(game.serverConfigFile(), text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Every write is followed by a reload, so the game sees the new values straight away.
		game.reloadConfig();
	}
}
