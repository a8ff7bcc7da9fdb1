/*
 * Checks that starting the game loads the implementation package for the running Minecraft
 * version, refuses an unsupported version, registers every kind of mod content, and writes and
 * reloads a server config. The tests share one running game through Game.shared(), so a test that
 * changes global state restores it before ending. The config test edits the file on disk, then
 * reloads and unloads, and reads the live value through config(), which reaches the version's
 * LootlingsConfig by reflection.
 */
package io.github.garnonor.lootlings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import io.github.garnonor.lootlings.common.LootlingTier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import standin.Game;

/** A1 to A3: the game loads the mod, which registers its content and its server config. */
class LoadingTest {
	static final String VERSION = System.getProperty("standin.minecraft");
	/**
	 * For version "1.21.1" this is "io.github.garnonor.lootlings.v1_21_1.", because a package
	 * segment cannot contain dots. The trailing dot lets a class name be appended directly, and
	 * makes prefix checks match only that package.
	 */
	static final String IMPLEMENTATION = "io.github.garnonor.lootlings.v" + VERSION.replace('.', '_') + ".";

	@Test
	void picksTheImplementationOfTheRunningGame() {
		Object key = Game.shared().registered("item", "lootlings:lootling_key");
		// The key item's runtime class must come from the running version's package. The failure
		// message prints the actual class name.
		assertTrue(key.getClass().getName().startsWith(IMPLEMENTATION), key.getClass().getName());
	}

	@Test
	void refusesAnUnsupportedGame() {
		// The property is set before Game.start, which must then throw an IllegalStateException
		// naming 1.20.1 and the supported versions. The finally block puts VERSION back so later
		// tests in the same JVM still see the real version.
		System.setProperty("standin.minecraft", "1.20.1");
		try {
			IllegalStateException refused = assertThrows(IllegalStateException.class, () -> Game.start(Dist.DEDICATED_SERVER));
			assertEquals("Lootlings does not support Minecraft 1.20.1. Supported versions: 1.21.1, 26.2, 26.3",
					refused.getMessage());
		} finally {
			System.setProperty("standin.minecraft", VERSION);
		}
	}

	@Test
	void registersItsContent() {
		Game game = Game.shared();
		// The expected ids are in alphabetical order, so the assertion relies on ids returning
		// them in that order.
		assertEquals(List.of("lootlings:diamond_bands", "lootlings:ender_link", "lootlings:golden_bands",
				"lootlings:iron_bands", "lootlings:lootling_chest", "lootlings:lootling_key", "lootlings:lootling_spawn_egg",
				"lootlings:magnet_charm", "lootlings:netherite_plating"), game.ids("item", "lootlings"));
		assertEquals(List.of("lootlings:chest_skin", "lootlings:chest_tier", "lootlings:key", "lootlings:sleeper"),
				game.ids("data_component_type", "lootlings"));
		assertEquals(13, game.ids("sound_event", "lootlings").size());
		assertEquals(List.of("lootlings:lootling"), game.ids("menu", "lootlings"));
		assertEquals(List.of("lootlings:snooze"), game.ids("particle_type", "lootlings"));
		assertEquals(List.of("lootlings:rename"), game.payloadTypes());
		// Only 26.3 ships without a compat pack. Under 1.21.1 the single expected pack is
		// "mod/lootlings:resourcepacks/lootlings_compat_1_21_1".
		assertEquals(VERSION.equals("26.3") ? List.of() : List.of("mod/lootlings:resourcepacks/lootlings_compat_"
				+ VERSION.replace('.', '_')), game.packs());
		List<ItemStack> tab = game.tabContents("lootlings:main");
		// The tab shows one chest per tier plus the other 8 registered items once each. With N
		// tiers that gives 8 + N stacks, of which exactly N are chests.
		assertEquals(8 + LootlingTier.values().length, tab.size());
		assertEquals(LootlingTier.values().length, tab.stream().filter(s -> s.getItem() == game.registered("item", "lootlings:lootling_chest")).count());

		// The entity, with its attributes, from its spawn egg.
		BlockPos ground = new BlockPos(0, 64, 0);
		game.player().setItemInHand(InteractionHand.MAIN_HAND,
				new ItemStack(game.<net.minecraft.world.item.Item>registered("item", "lootlings:lootling_spawn_egg")));
		// The egg is used on the up face of the block at y 64. The search box around that block,
		// widened by 2, must then hold exactly one Lootling, and it must have the wooden tier's
		// health.
		game.useItemOn(game.player(), InteractionHand.MAIN_HAND, ground, Direction.UP);
		List<LivingEntity> spawned = game.overworld().getEntitiesOfClass(LivingEntity.class, new AABB(ground).inflate(2),
				e -> e.getType() == game.registered("entity_type", "lootlings:lootling"));
		assertEquals(1, spawned.size());
		assertEquals(LootlingTier.WOODEN.health(), spawned.get(0).getMaxHealth());
	}

	@Test
	void readsItsServerConfig() throws Exception {
		Game game = Game.shared();
		String file = Files.readString(game.serverConfigFile());
		assertTrue(file.contains("#How many Lootlings one player can wake up with keys (0 = no limit)."), file);
		for (String value : List.of("wildChance = 0.12", "wildExcludedLoot = [\"minecraft:chests/spawn_bonus_chest\"]",
				"deathKeeper = true", "deathKeeperRange = 48", "ownerOnly = true", "followThroughPortals = true",
				"summonAcrossDimensions = true", "collectRadius = 2.0", "magnetRadius = 7.0", "maxPerPlayer = 0")) {
			assertTrue(file.contains(value), value);
		}
		// Only the maxPerPlayer line changes, from 0 to 3, before the reload. After unloading, the
		// value reads 0 again, which is the written default.
		Files.writeString(game.serverConfigFile(), file.replace("maxPerPlayer = 0", "maxPerPlayer = 3"));
		game.reloadConfig();
		assertEquals(3, config("MAX_PER_PLAYER"));
		game.unloadConfig();
		assertEquals(0, config("MAX_PER_PLAYER"));
	}

	/** LootlingsConfig.get(LootlingsConfig.name) of the running implementation. */
	static Object config(String name) throws ReflectiveOperationException {
		// For example, config("MAX_PER_PLAYER") reads the static field MAX_PER_PLAYER. It finds
		// the static get method whose parameter type matches that field's type, and invokes it
		// with the field's value.
		Class<?> config = Class.forName(IMPLEMENTATION + "LootlingsConfig");
		var field = config.getField(name);
		return config.getMethod("get", field.getType()).invoke(null, field.get(null));
	}
}
