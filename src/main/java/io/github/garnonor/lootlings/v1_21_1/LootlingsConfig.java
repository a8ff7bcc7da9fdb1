/*
 * Builds the NeoForge server config spec for Lootlings in a static initializer. The spec has three
 * sections: wild chests, death keeper and companion behavior. Each value gets a translation key
 * under `lootlings.configuration.` for the config screen. The typed `get` overloads let code read
 * a value at any time, returning the declared default when the server config is not loaded yet.
 */
package io.github.garnonor.lootlings.v1_21_1;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** NeoForge server config spec for Lootlings. */
public final class LootlingsConfig {
	/**
	 * Assigned last in the static block, after every value is defined, because `build()` freezes
	 * the builder.
	 */
	public static final ModConfigSpec SPEC;

	public static final ModConfigSpec.DoubleValue WILD_CHANCE;
	public static final ModConfigSpec.ConfigValue<List<? extends String>> WILD_EXCLUDED_LOOT;
	public static final ModConfigSpec.BooleanValue DEATH_KEEPER;
	public static final ModConfigSpec.IntValue DEATH_KEEPER_RANGE;
	public static final ModConfigSpec.BooleanValue OWNER_ONLY;
	public static final ModConfigSpec.BooleanValue FOLLOW_THROUGH_PORTALS;
	public static final ModConfigSpec.BooleanValue SUMMON_ACROSS_DIMENSIONS;
	public static final ModConfigSpec.DoubleValue COLLECT_RADIUS;
	public static final ModConfigSpec.DoubleValue MAGNET_RADIUS;
	public static final ModConfigSpec.IntValue MAX_PER_PLAYER;

	static {
		// The `push`/`pop` pairs nest values into TOML sections, for example `wild.wildChance`;
		// each `push` must be matched by a `pop` before the next section.
		ModConfigSpec.Builder b = new ModConfigSpec.Builder();

		b.translation(key("wild")).push("wild");
		// A value outside 0.0 to 1.0 in the file is rejected and corrected by NeoForge; the
		// default 0.12 gives about one wild Lootling per eight eligible chests.
		WILD_CHANCE = b.comment("Chance that an unopened loot chest in a structure is a wild Lootling (0 = never, 1 = always).")
				.translation(key("wildChance"))
				.defineInRange("wildChance", 0.12, 0.0, 1.0);
		// The supplier gives the starting text of a new entry added in the config screen, and the
		// validator only checks that each element is a String, not that it names a real loot
		// table.
		WILD_EXCLUDED_LOOT = b.comment("Loot tables whose chests are never wild Lootlings.")
				.translation(key("wildExcludedLoot"))
				.defineListAllowEmpty("wildExcludedLoot", List.of("minecraft:chests/spawn_bonus_chest"),
						() -> "minecraft:chests/", o -> o instanceof String);
		b.pop();

		b.translation(key("keeper")).push("keeper");
		DEATH_KEEPER = b.comment("When you die near one of your Lootlings, it swallows your whole inventory and waits for you.")
				.translation(key("deathKeeper"))
				.define("deathKeeper", true);
		// Clamped to 4 through 256 blocks, default 48.
		DEATH_KEEPER_RANGE = b.comment("How close (in blocks) your Lootling has to be when you die.")
				.translation(key("deathKeeperRange"))
				.defineInRange("deathKeeperRange", 48, 4, 256);
		b.pop();

		b.translation(key("companions")).push("companions");
		OWNER_ONLY = b.comment("Only the owner can open a Lootling (off: everyone can, like a chest).")
				.translation(key("ownerOnly"))
				.define("ownerOnly", true);
		FOLLOW_THROUGH_PORTALS = b.comment("Following Lootlings near you go with you through portals.")
				.translation(key("followThroughPortals"))
				.define("followThroughPortals", true);
		SUMMON_ACROSS_DIMENSIONS = b.comment("The Ender Link calls a Lootling from other dimensions as well.")
				.translation(key("summonAcrossDimensions"))
				.define("summonAcrossDimensions", true);
		// Bounded to 0.5 through 8.0 blocks.
		COLLECT_RADIUS = b.comment("Radius (in blocks) in which a collecting Lootling picks up items.")
				.translation(key("collectRadius"))
				.defineInRange("collectRadius", 2.0, 0.5, 8.0);
		MAGNET_RADIUS = b.comment("Radius (in blocks) of the Magnet Charm: items and experience fly to the Lootling.")
				.translation(key("magnetRadius"))
				.defineInRange("magnetRadius", 7.0, 1.0, 16.0);
		// 0 disables the cap, so any value from 1 to 1000 is a real limit.
		MAX_PER_PLAYER = b.comment("How many Lootlings one player can wake up with keys (0 = no limit).")
				.translation(key("maxPerPlayer"))
				.defineInRange("maxPerPlayer", 0, 0, 1000);
		b.pop();

		SPEC = b.build();
	}

	private LootlingsConfig() {
	}

	/**
	 * For example, `key("wild")` gives `lootlings.configuration.wild`.
	 */
	private static String key(String name) {
		return "lootlings.configuration." + name;
	}

	// Reads made before the spec is loaded fall back to the default.
	public static int get(ModConfigSpec.IntValue value) {
		try {
			return value.getAsInt();
		} catch (IllegalStateException notLoaded) {
			return value.getDefault();
		}
	}

	/**
	 * Works like the int reader: before the spec loads, `get(WILD_CHANCE)` returns 0.12 rather
	 * than throwing.
	 */
	public static double get(ModConfigSpec.DoubleValue value) {
		try {
			return value.getAsDouble();
		} catch (IllegalStateException notLoaded) {
			return value.getDefault();
		}
	}

	public static boolean get(ModConfigSpec.BooleanValue value) {
		try {
			return value.getAsBoolean();
		} catch (IllegalStateException notLoaded) {
			return value.getDefault();
		}
	}

	/**
	 * The default returned here is the `List.of` passed to `defineListAllowEmpty`, which is
	 * immutable, so callers must not modify the result.
	 */
	public static List<? extends String> get(ModConfigSpec.ConfigValue<List<? extends String>> value) {
		try {
			return value.get();
		} catch (IllegalStateException notLoaded) {
			return value.getDefault();
		}
	}
}
