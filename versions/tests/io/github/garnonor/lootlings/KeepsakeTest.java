/*
 * Checks that when a player dies, their nearest own Lootling in range takes their items, then
 * stays put and glows, and that interacting with it later gives each stack back to its old slot
 * where it can. The KeysTest helpers set the scene: join places a player, wake claims a Lootling
 * from a chest and leaves its bound key in hand, and die below fills five slots plus a
 * vanishing-cursed apple before killing the player. Each test uses its own x range in one shared
 * Game, and config or game-rule changes are undone in finally blocks. The portal tests then check
 * which Lootlings follow a player into another dimension.
 */
package io.github.garnonor.lootlings;

import static io.github.garnonor.lootlings.KeysTest.HAND;
import static io.github.garnonor.lootlings.KeysTest.call;
import static io.github.garnonor.lootlings.KeysTest.compass;
import static io.github.garnonor.lootlings.KeysTest.config;
import static io.github.garnonor.lootlings.KeysTest.go;
import static io.github.garnonor.lootlings.KeysTest.has;
import static io.github.garnonor.lootlings.KeysTest.join;
import static io.github.garnonor.lootlings.KeysTest.key;
import static io.github.garnonor.lootlings.KeysTest.last;
import static io.github.garnonor.lootlings.KeysTest.press;
import static io.github.garnonor.lootlings.KeysTest.wake;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.menu.LootlingMenu;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/** F1 to F4: a Lootling keeps what its owner had when they died, and follows them through portals. */
class KeepsakeTest {
	/**
	 * Paired by index with SLOTS, so bread goes to slot 0, cookie to 1, coal to 20, string to 39
	 * and the lead to 40; these five are the "5 stacks" the messages count.
	 */
	static final Item[] KEPT = {Items.BREAD, Items.COOKIE, Items.COAL, Items.STRING, Items.LEAD};
	/**
	 * Both arrays must stay the same length, since die walks them together.
	 */
	static final int[] SLOTS = {0, 1, 20, 39, 40}; // hotbar, main, head, off hand

	/**
	 * The keeper sits 10 blocks east of the death spot. Afterwards the inventory is empty and
	 * drops() finds nothing within 8 blocks, so everything went to the Lootling and none of it to
	 * the ground.
	 */
	@Test
	void aLootlingKeepsWhatItsOwnerHadWhenTheyDied() {
		ServerPlayer player = join("Mortal", 10000);
		Lootling keeper = wake(player, 10010, 0);
		die(player, 10000);
		assertTrue(player.getInventory().isEmpty());
		assertTrue(drops(player).isEmpty(), "nothing dropped");
		assertTrue(keeper.hasKeepsake());
		assertTrue(keeper.hasGlowingTag());
		assertEquals(LootlingMode.STAY, keeper.getMode());
		assertEquals("Lootling keeps your things (5 stacks).", last(player)); // not the cursed one
	}

	/**
	 * The coordinates in the message are those of the chest block where wake placed the keeper,
	 * and the line arrives with the respawn.
	 */
	@Test
	void afterRespawnThePlayerIsToldWhereTheKeeperWaits() {
		ServerPlayer player = join("Returner", 11000);
		wake(player, 11010, 0);
		die(player, 11000);
		assertEquals("Lootling waits with your things at 11010, 64, 0 in the Overworld.", last(Game.shared().respawn(player)));
	}

	@Test
	void theKeeperGivesEverythingBack() {
		Game game = Game.shared();
		ServerPlayer player = join("Claimant", 12000);
		Lootling keeper = wake(player, 12010, 0);
		die(player, 12000);
		// respawn hands back the player object to use from now on, so the variable is replaced
		// before any further step.
		player = game.respawn(player);
		// Standing two blocks south of the keeper's chest block keeps the interaction in reach.
		go(player, game.overworld(), 12010, 2);
		Inventory inventory = player.getInventory();
		// Fills every hotbar and main slot (0 to 35) except 7 and 20 with sticks, leaving armour
		// slot 39 and off hand 40 free. Trace: coal finds its slot 20 empty and goes back there,
		// and bread finds slot 0 taken and lands in 7, the only slot left. The cookie's slot 1 is
		// also taken, so it has nowhere to go and is dropped beside the player.
		for (int slot = 0; slot < 36; slot++) {
			if (slot != 7 && slot != 20) {
				inventory.setItem(slot, new ItemStack(Items.STICK, 64)); // picked up meanwhile
			}
		}
		game.interact(player, keeper, HAND);
		assertEquals(Items.COAL, inventory.getItem(20).getItem()); // in its slot
		assertEquals(Items.STRING, inventory.getItem(39).getItem());
		assertEquals(Items.LEAD, inventory.getItem(40).getItem());
		assertEquals(Items.BREAD, inventory.getItem(7).getItem()); // its slot was taken
		assertEquals(Items.COOKIE, drops(player).get(0).getItem().getItem()); // no room left
		assertEquals("Lootling gave back your things (5 stacks).", last(player));
		assertTrue(has(player, "safe_and_sound"));
		assertFalse(keeper.hasKeepsake() || keeper.hasGlowingTag());
		assertEquals(LootlingMode.FOLLOW, keeper.getMode());
	}

	/**
	 * There are three candidates: the player's own Lootlings 8 and 20 blocks east, and a
	 * stranger's Lootling only 2 blocks away. Only the nearer own one may keep. The rest of the
	 * test walks through three cases where no keeper is used: out of range, the deathKeeper option
	 * off, and the keepInventory rule on.
	 */
	@Test
	void theNearestOwnLootlingInRangeKeeps() throws IOException {
		Game game = Game.shared();
		ServerPlayer player = join("Heir", 13000);
		Lootling nearer = wake(player, 13008, 0);
		Lootling farther = wake(player, 13020, 0);
		ServerPlayer stranger = join("Passerby", 13000);
		Lootling theirs = wake(stranger, 13002, 0);
		die(player, 13000);
		assertTrue(nearer.hasKeepsake());
		assertFalse(farther.hasKeepsake() || theirs.hasKeepsake());

		player = game.respawn(player);
		die(player, 13080); // 60 blocks from the nearest: past the default range of 48
		// The vanishing-cursed apple is not among the dropped stacks, so the count is five.
		assertEquals(5, drops(player).size());
		player = game.respawn(player);
		try {
			config("deathKeeper", false);
			// With the option off, a death beside the nearer Lootling still drops all five.
			// drops() only looks within 8 blocks, so the stacks left 80 blocks away earlier are
			// not counted.
			die(player, 13000);
			assertEquals(5, drops(player).size());
		} finally {
			config("deathKeeper", true);
		}
		player = game.respawn(player);
		try {
			// Under keepInventory the items stay in the player's slots through death and respawn.
			// The final assertion confirms that the two Lootlings that never kept still hold
			// nothing.
			game.setGameRule("keepInventory", true);
			die(player, 13012);
			assertEquals(Items.BREAD, player.getInventory().getItem(0).getItem());
			assertEquals(Items.BREAD, game.respawn(player).getInventory().getItem(0).getItem());
		} finally {
			game.setGameRule("keepInventory", false);
		}
		assertFalse(farther.hasKeepsake() || theirs.hasKeepsake());
	}

	/**
	 * The keeper is 30 blocks east. After respawn a second Lootling is woken 10 blocks south and
	 * set to STAY, yet the blank-key compass still points at the keeper, not at the nearer one.
	 */
	@Test
	void aKeeperStaysAndIsFoundFirst() {
		Game game = Game.shared();
		ServerPlayer player = join("Ghost", 14000);
		Lootling keeper = wake(player, 14030, 0);
		// A copy of the bound key is taken before die, so the keeper's key can be put back in hand
		// after the death has emptied the inventory.
		ItemStack keeperKey = player.getMainHandItem().copy();
		die(player, 14000);
		player = game.respawn(player);
		Lootling other = wake(player, 14000, 10);
		press(player, other, LootlingMenu.BUTTON_STAY);
		go(player, game.overworld(), 14000, 0);
		player.setYRot(-90.0F); // facing east
		// Facing east with the keeper due east gives the straight-ahead arrow. compass leaves the
		// blank key in the main hand for the use below.
		assertEquals("Lootling keeps your things: 30 blocks \u2191", compass(player, key()));
		// Whistling with that blank key draws neither Lootling: one is keeping and the other was
		// told to stay.
		game.useItem(player, HAND);
		assertEquals("No Lootling heard you.", last(player));
		player.setItemInHand(HAND, keeperKey);
		// The keeper answers its bound key but does not move, as the distance check shows.
		assertEquals("Lootling is keeping your things and stays put.", call(player));
		assertTrue(keeper.distanceTo(player) > 29);
	}

	/**
	 * Two FOLLOW Lootlings and one STAY Lootling stand within 8 blocks of where the player lands
	 * in the Nether. around() must find exactly the two followers there, while the stayer remains
	 * loaded in the Overworld. With followThroughPortals off, the followers stay behind on the way
	 * back, so only the stayer is around the player.
	 */
	@Test
	void followingLootlingsGoThroughThePortal() throws IOException {
		Game game = Game.shared();
		ServerPlayer player = join("Traveller", 15000);
		Lootling first = wake(player, 15002, 0);
		Lootling second = wake(player, 15004, 0);
		Lootling staying = wake(player, 15006, 0);
		press(player, staying, LootlingMenu.BUTTON_STAY);
		game.tick(1);
		game.changeDimension(player, game.nether(), new Vec3(15004.5, 64, 2.5));
		assertEquals(Set.of(first.getUUID(), second.getUUID()), around(player, game.nether()));
		assertTrue(has(player, "through_the_portal"));
		assertTrue(staying.level() == game.overworld() && !staying.isRemoved(), "stayed");
		try {
			config("followThroughPortals", false);
			game.changeDimension(player, game.overworld(), new Vec3(15004.5, 64, 2.5));
			assertEquals(Set.of(staying.getUUID()), around(player, game.overworld()));
		} finally {
			config("followThroughPortals", true);
		}
	}

	/**
	 * Of a FOLLOW Lootling, a WANDER one and a neighbouring player's Lootling, only the first
	 * crosses with the player.
	 */
	@Test
	void onlyOwnFollowingLootlingsTravel() {
		Game game = Game.shared();
		ServerPlayer player = join("Pilgrim", 16000);
		Lootling follower = wake(player, 16002, 0);
		Lootling wanderer = wake(player, 16004, 0);
		press(player, wanderer, LootlingMenu.BUTTON_WANDER);
		ServerPlayer local = join("Local", 16000);
		wake(local, 16006, 0);
		go(player, game.overworld(), 16004, 2);
		game.tick(1);
		game.changeDimension(player, game.nether(), new Vec3(16004.5, 64, 2.5));
		assertEquals(Set.of(follower.getUUID()), around(player, game.nether()));
	}

	/** The player, with things in the hotbar, the main inventory, the armour and the off hand (and one with curse of vanishing), dies at (x, 64, 0). */
	static void die(ServerPlayer player, int x) {
		// The player is moved to (x, 64, 0) first, so the death and any drops happen there. Coal
		// is the only stack of 64; the rest are single items.
		Game game = Game.shared();
		go(player, game.overworld(), x, 0);
		for (int i = 0; i < KEPT.length; i++) {
			player.getInventory().setItem(SLOTS[i], new ItemStack(KEPT[i], KEPT[i] == Items.COAL ? 64 : 1));
		}
		ItemStack cursed = new ItemStack(Items.APPLE);
		cursed.enchant(Enchantments.VANISHING_CURSE, 1);
		player.getInventory().setItem(5, cursed);
		// 1000 generic damage is far beyond a player's health, so the assertion below fails only
		// if the death is prevented.
		game.hurt(player, player.damageSources().generic(), 1000.0F);
		assertTrue(player.isDeadOrDying());
	}

	/**
	 * Finds item entities within 8 blocks of the player's bounding box, always looked up in the
	 * Overworld even when the player is elsewhere. Earlier deaths far away fall outside this box.
	 */
	static List<ItemEntity> drops(ServerPlayer player) {
		return Game.shared().overworld().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(8.0));
	}

	/** The Lootlings within 8 blocks of the player, in that level. */
	static Set<UUID> around(ServerPlayer player, ServerLevel level) {
		// Searches the given level rather than the player's own, so the level the player just left
		// can be checked too.
		return level.getEntitiesOfClass(Lootling.class, player.getBoundingBox().inflate(8.0)).stream()
				.map(Lootling::getUUID).collect(Collectors.toSet());
	}
}
