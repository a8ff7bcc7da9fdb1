/*
 * Tests what a Lootling Key does when used. A key bound to one Lootling calls it or says why it
 * can't, a blank or sneaking key whistles to nearby Lootlings, and a held key posts a compass line
 * with a direction arrow. The file also holds the static helpers KeepsakeTest imports: join and go
 * place players, wake claims a Lootling from a fresh chest, and press works its menu. call,
 * compass and sneakUse each perform an action and return the newest chat line via last, has reads
 * an advancement, and config rewrites the server config. Every test uses its own x range in the
 * one shared Game, and tests that change config restore it in finally.
 */
package io.github.garnonor.lootlings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import io.github.garnonor.lootlings.common.Compass;
import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.item.KeyBinding;
import io.github.garnonor.lootlings.v1_21_1.menu.LootlingMenu;
import io.github.garnonor.lootlings.v1_21_1.network.RenamePayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.Game;
import standin.Network;

/** E1 to E4: a Lootling Key calls, whistles, points the way and keeps up with its Lootling. Each test has its own player and place. */
class KeysTest {
	/**
	 * Every helper acts with the main hand, which wake leaves holding the bound key.
	 */
	static final InteractionHand HAND = InteractionHand.MAIN_HAND;

	/**
	 * The Lootling is put to sleep, then the owner moves 30 blocks away and uses the bound key.
	 * The call wakes it, sets FOLLOW and brings it within 5 blocks.
	 */
	@Test
	void aBoundKeyCallsItsLootling() {
		Game game = Game.shared();
		ServerPlayer player = join("Caller", 1000);
		Lootling lootling = wake(player, 1000, 0);
		press(player, lootling, LootlingMenu.BUTTON_SLEEP);
		assertTrue(lootling.isDormant());
		go(player, game.overworld(), 1030, 0);
		game.useItem(player, HAND);
		assertEquals("Lootling is coming.", last(player));
		assertFalse(lootling.isDormant());
		assertEquals(LootlingMode.FOLLOW, lootling.getMode());
		assertTrue(lootling.distanceTo(player) < 5, "by the player");
	}

	/**
	 * Checks each refusal message in turn: a copied key in another player's hand, distance,
	 * another dimension, and a Lootling that was attacked while asleep and packed into a chest.
	 */
	@Test
	void aKeyOutOfReachSaysWhereItsLootlingIs() {
		Game game = Game.shared();
		ServerPlayer player = join("Seeker", 2000);
		Lootling lootling = wake(player, 2000, 0);
		press(player, lootling, LootlingMenu.BUTTON_STAY);
		ServerPlayer stranger = join("Stranger", 2000);
		stranger.setItemInHand(HAND, player.getMainHandItem().copy());
		game.useItem(stranger, HAND);
		assertEquals("Lootling is not yours.", last(stranger));
		game.logout(stranger);

		go(player, game.overworld(), 2100, 0);
		assertEquals("Lootling is too far away (100 blocks).", call(player));
		go(player, game.nether(), 2100, 0);
		assertEquals("Lootling is in the Overworld.", call(player));
		go(player, game.overworld(), 2000, 2);
		press(player, lootling, LootlingMenu.BUTTON_SLEEP);
		game.attack(player, lootling);
		assertEquals("Lootling is packed in a chest.", call(player));
	}

	@Test
	void theEnderLinkBringsItsLootlingFromAnywhere() throws IOException {
		Game game = Game.shared();
		ServerPlayer player = join("Summoner", 3000);
		Lootling lootling = wake(player, 3000, 0);
		// This is the very stack whose binding is checked after the Ender Link is used, not a
		// copy.
		ItemStack key = player.getMainHandItem();
		press(player, lootling, LootlingMenu.BUTTON_STAY);
		player.setItemInHand(HAND, new ItemStack(game.<Item>registered("item", "lootlings:ender_link")));
		game.interact(player, lootling, HAND);
		player.setItemInHand(HAND, key);
		game.tick(20);
		assertTrue(KeyBinding.of(key).ender());

		// 400 blocks away its chunk is not loaded: the key loads it, and the Lootling comes.
		go(player, game.overworld(), 3400, 0);
		game.tick(1);
		assertNull(game.overworld().getEntity(lootling.getUUID()), "not loaded");
		// The call succeeds although getEntity found nothing in the loaded world; within 200 ticks
		// the Lootling stands within 8 blocks of the player.
		assertEquals("Lootling comes through the Ender Link.", call(player));
		game.tick(200);
		assertTrue(lootling.distanceTo(player) < 8, "came");
		assertTrue(has(player, "never_far"));

		// It is set to STAY so that it stays in the Overworld when the player goes to the Nether.
		press(player, lootling, LootlingMenu.BUTTON_STAY);
		go(player, game.nether(), 3400, 0);
		try {
			// With summonAcrossDimensions off, the call is refused across levels. Once the option
			// is restored, the same call brings the Lootling into the Nether within one tick.
			config("summonAcrossDimensions", false);
			assertEquals("Lootling is in the Overworld and cannot come.", call(player));
		} finally {
			config("summonAcrossDimensions", true);
		}
		assertEquals("Lootling comes through the Ender Link.", call(player));
		game.tick(1);
		assertTrue(game.nether().getEntity(lootling.getUUID()).distanceTo(player) < 5, "came to the nether");
	}

	/**
	 * The player whistles with a blank key from (4000, 64, 0). The Lootling 5 blocks away walks
	 * over, the one 40 blocks away is teleported, and the STAY one 30 blocks away neither moves
	 * nor changes mode, so the message counts two.
	 */
	@Test
	void aBlankKeyWhistles() {
		Game game = Game.shared();
		ServerPlayer player = join("Whistler", 4000);
		Lootling near = wake(player, 4005, 0);
		Lootling far = wake(player, 4040, 0);
		Lootling staying = wake(player, 4030, 0);
		press(player, staying, LootlingMenu.BUTTON_STAY);
		go(player, game.overworld(), 4000, 0);
		player.setItemInHand(HAND, key());
		game.useItem(player, HAND);
		assertEquals("2 Lootlings heard you.", last(player));
		assertTrue(far.distanceTo(player) < 5, "teleported");
		assertTrue(near.distanceTo(player) > 4, "walks");
		assertEquals(LootlingMode.STAY, staying.getMode());
		assertTrue(staying.distanceTo(player) > 29, "stays");
	}

	/**
	 * Only one of the player's Lootlings hears: the wanderer 20 blocks off, which switches to
	 * FOLLOW. The sleeper stays dormant, the one at 70 blocks is beyond the 64-block reach, and
	 * the neighbour's STAY Lootling is not counted. The player's hand still holds the key bound to
	 * the last Lootling woken, so sneaking is what turns that key into a whistle.
	 */
	@Test
	void theWhistleReachesOwnAwakeLootlingsWithin64Blocks() {
		Game game = Game.shared();
		ServerPlayer player = join("Piper", 5000);
		Lootling wandering = wake(player, 5020, 0);
		press(player, wandering, LootlingMenu.BUTTON_WANDER);
		Lootling asleep = wake(player, 5010, 0);
		press(player, asleep, LootlingMenu.BUTTON_SLEEP);
		Lootling beyond = wake(player, 5070, 0);
		ServerPlayer neighbour = join("Neighbour", 5000);
		Lootling theirs = wake(neighbour, 5015, 0);
		press(neighbour, theirs, LootlingMenu.BUTTON_STAY);
		go(player, game.overworld(), 5000, 0);
		player.setShiftKeyDown(true); // sneaking, a bound key whistles too
		game.useItem(player, HAND);
		assertEquals("1 Lootlings heard you.", last(player));
		assertEquals(LootlingMode.FOLLOW, wandering.getMode());
		assertTrue(wandering.distanceTo(player) < 5);
		assertTrue(asleep.isDormant());
		assertTrue(beyond.distanceTo(player) > 60);
		neighbour.setShiftKeyDown(true);
		game.useItem(neighbour, HAND);
		assertEquals("No Lootling heard you.", last(neighbour));
		assertEquals(LootlingMode.STAY, theirs.getMode());
	}

	/**
	 * The player stands 20 blocks south of the Lootling with its bound key in hand, and each
	 * 10-tick wait lets the key post a fresh line. Yaw 90 faces west and 180 faces north, so the
	 * arrow turns from behind, to the right, to straight ahead.
	 */
	@Test
	void aHeldKeyPointsAtItsLootling() {
		Game game = Game.shared();
		ServerPlayer player = join("Navigator", 6000);
		Lootling lootling = wake(player, 6000, 0);
		press(player, lootling, LootlingMenu.BUTTON_STAY);
		go(player, game.overworld(), 6000, 20);
		game.tick(10);
		assertEquals("Lootling: 20 blocks \u2193", last(player)); // facing south, it is behind
		player.setYRot(90.0F);
		game.tick(10);
		assertEquals("Lootling: 20 blocks \u2192", last(player)); // facing west, north is to the right
		player.setYRot(180.0F);
		game.tick(10);
		assertEquals("Lootling: 20 blocks \u2191", last(player));
	}

	/**
	 * Two own Lootlings lie due north: a STAY one at 30 blocks and a sleeping one at 10. A blank
	 * key points at the nearest and names its state, and a bound key points at its own. Each later
	 * step changes one thing: a blank key in the off hand, a key only on the feet, the near one
	 * packed, another dimension, and a player with no Lootling.
	 */
	@Test
	void theCompassFindsTheNearestOwnLootlingAndSaysWhatBecameOfIt() {
		Game game = Game.shared();
		ServerPlayer player = join("Pathfinder", 7000);
		Lootling far = wake(player, 7000, 30);
		press(player, far, LootlingMenu.BUTTON_STAY);
		ItemStack farKey = player.getMainHandItem();
		Lootling near = wake(player, 7000, 10);
		press(player, near, LootlingMenu.BUTTON_SLEEP);
		go(player, game.overworld(), 7000, 0);
		assertEquals("Lootling sleeps: 10 blocks \u2191", compass(player, key()));
		assertEquals("Lootling: 30 blocks \u2191", compass(player, farKey));
		player.setItemInHand(InteractionHand.OFF_HAND, key()); // slot 0 selected: the main hand's key wins
		assertEquals("Lootling: 30 blocks \u2191", compass(player, farKey));
		player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
		// With the main hand emptied, the message count must not grow. Without that count check,
		// compass would hand back the old line and hide that nothing was posted.
		player.getInventory().setItem(36, key()); // worn on the feet, not held
		int shown = game.messages(player).size();
		compass(player, ItemStack.EMPTY);
		assertEquals(shown, game.messages(player).size());
		player.getInventory().setItem(36, ItemStack.EMPTY);
		game.attack(player, near);
		// After being packed, the near one is still what the blank key reports.
		assertEquals("Lootling is packed in a chest.", compass(player, key()));
		go(player, game.nether(), 7000, 0);
		assertEquals("Lootling is in the Overworld.", compass(player, farKey));
		assertEquals("No Lootling of yours here.", compass(join("Newcomer", 7000), key()));
	}

	@Test
	void compassArrowsAreRelativeToWhereThePlayerFaces() {
		String[] arrows = {"\u2191", "\u2197", "\u2192", "\u2198", "\u2193", "\u2199", "\u2190", "\u2196"};
		// Each offset lies 10 blocks out at a multiple of 45 degrees in the game's yaw frame,
		// where dx = -sin and dz = cos. Example: i = 2 gives bearing 90, so dx = -10, dz = 0, a
		// target due west. Facing south that is to the right (arrows[2]), facing west it is ahead
		// (arrows[(2 + 6) % 8] = arrows[0]), and facing north it is to the left (arrows[6]). A yaw
		// of -350 wraps to 10, within the 22.5-degree half sector, so it gives the same arrow as
		// yaw 0.
		for (int i = 0; i < 8; i++) {
			double bearing = Math.toRadians(45 * i); // 0 south (+z), 90 west (-x), as the game's yaw
			double dx = -Math.sin(bearing) * 10;
			double dz = Math.cos(bearing) * 10;
			assertEquals(arrows[i], Compass.arrow(dx, dz, 0.0F), "facing south, target at " + 45 * i);
			assertEquals(arrows[i], Compass.arrow(dx, dz, -360.0F + 10.0F), "yaw wraps, within half a sector");
			assertEquals(arrows[(i + 6) % 8], Compass.arrow(dx, dz, 90.0F), "facing west");
			assertEquals(arrows[(i + 4) % 8], Compass.arrow(dx, dz, 180.0F), "facing north");
		}
	}

	/**
	 * The rename and colour are sent through the menu and reach the bound key within 20 ticks.
	 * Then a blank key sneak-used on the Lootling takes over its binding, the old key loses its
	 * binding and the player is told, and a second sneak-use only confirms. Finally wake binds the
	 * key in hand to a new Lootling still named Lootling, so sneak-using that key on Biscuit
	 * rebinds it and the message names both.
	 */
	@Test
	void keysKeepUpWithTheirLootling() {
		Game game = Game.shared();
		ServerPlayer player = game.player();
		Lootling lootling = wake(player, 8000, 0);
		ItemStack key = player.getMainHandItem();
		game.interact(player, lootling, HAND);
		// The payload carries the open menu's container id, so it must be sent while the menu
		// opened by interact is still open.
		Network.toServer(new RenamePayload(player.containerMenu.containerId, "Biscuit")); // the name strip
		// Colour buttons are numbered upward from BUTTON_COLOR by dye id, so blue is BUTTON_COLOR
		// plus DyeColor.BLUE.getId().
		game.clickMenuButton(player, LootlingMenu.BUTTON_COLOR + DyeColor.BLUE.getId());
		game.closeMenu(player);
		game.tick(20);
		assertEquals("Biscuit", KeyBinding.of(key).name());
		assertEquals(DyeColor.BLUE, KeyBinding.of(key).color());

		// The bound stack stays in the inventory, where its cleared binding can be checked, while
		// the main hand takes a blank key.
		player.getInventory().setItem(1, key);
		player.setItemInHand(HAND, key());
		assertEquals("This key now opens Biscuit.", sneakUse(player, lootling));
		game.tick(20);
		assertNull(KeyBinding.of(key));
		assertTrue(game.messages(player).stream().anyMatch(m -> m.getString().equals("The key to Biscuit no longer fits.")));
		assertEquals("This key already opens Biscuit.", sneakUse(player, lootling));
		wake(player, 8004, 0);
		go(player, game.overworld(), 8000, 2);
		assertEquals("This key now opens Biscuit instead of Lootling.", sneakUse(player, lootling));
	}

	// ---- the player's doings ----

	/** A player joins and walks to (x, 64, 0). */
	static ServerPlayer join(String name, int x) {
		// Whatever level addPlayer starts the player in, go then puts them at (x + 0.5, 64, 0.5)
		// in the Overworld.
		ServerPlayer player = Game.shared().addPlayer(name);
		go(player, Game.shared().overworld(), x, 0);
		return player;
	}

	/** The player walks to (x, 64, z), into another level through a portal. */
	static void go(ServerPlayer player, ServerLevel level, int x, int z) {
		// Within one level a plain setPos teleports; only a change of level goes through
		// changeDimension. Positions are block centres at y 64, so (3400, 0) becomes (3400.5, 64,
		// 0.5).
		if (player.level() == level) {
			player.setPos(x + 0.5, 64, z + 0.5);
		} else {
			Game.shared().changeDimension(player, level, new Vec3(x + 0.5, 64, z + 0.5));
		}
	}

	static ItemStack key() {
		// A new unbound stack is made on every call, so tests never share a key object by
		// accident.
		return new ItemStack(Game.shared().<Item>registered("item", "lootlings:lootling_key"));
	}

	/** Standing south of a chest at (x, 64, z) in the overworld, the player sneak-uses a blank key on it; the bound key stays in hand. */
	static Lootling wake(ServerPlayer player, int x, int z) {
		Game game = Game.shared();
		BlockPos chest = new BlockPos(x, 64, z);
		// The player stands two blocks south of the chest so the use reaches it; whatever block
		// stood at the chest's spot is replaced.
		go(player, game.overworld(), x, z + 2);
		game.overworld().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
		player.setItemInHand(HAND, key());
		player.setShiftKeyDown(true);
		// Sneak-using the blank key on the chest's top face wakes a Lootling in the chest's place.
		// Sneaking is cleared at once, so later uses are plain.
		game.useItemOn(player, HAND, chest, Direction.UP);
		player.setShiftKeyDown(false);
		// The Lootling is looked up inside the chest's one-block box; get(0) throws if none
		// appeared there.
		return game.overworld().getEntitiesOfClass(Lootling.class, new AABB(chest)).get(0);
	}

	/** Opens the Lootling's menu, presses a button and closes it. */
	static void press(ServerPlayer player, Lootling lootling, int button) {
		// Open, click and close must come in this order, because clickMenuButton acts on the menu
		// interact just opened. The player is not moved, so they must already be in reach.
		Game.shared().interact(player, lootling, HAND);
		Game.shared().clickMenuButton(player, button);
		Game.shared().closeMenu(player);
	}

	/** Uses the key in hand in the air, once its cooldown is over. */
	static String call(ServerPlayer player) {
		Game.shared().tick(40);
		// The returned line is just the newest message, so a use that sends nothing returns an
		// older line.
		Game.shared().useItem(player, HAND);
		return last(player);
	}

	static String compass(ServerPlayer player, ItemStack key) {
		// The stack goes into the main hand, and 10 ticks give the held key time to post its line.
		// An empty stack posts nothing, so callers count messages to tell.
		player.setItemInHand(HAND, key);
		Game.shared().tick(10);
		return last(player);
	}

	static String sneakUse(ServerPlayer player, Lootling lootling) {
		// Sneaking is set only for this one interaction and cleared afterwards, so later actions
		// are not sneak actions.
		player.setShiftKeyDown(true);
		Game.shared().interact(player, lootling, HAND);
		player.setShiftKeyDown(false);
		return last(player);
	}

	static String last(ServerPlayer player) {
		// This throws when the player has no messages yet; getString gives the plain text the
		// assertions compare.
		var messages = Game.shared().messages(player);
		return messages.get(messages.size() - 1).getString();
	}

	static boolean has(ServerPlayer player, String advancement) {
		// Looks up the advancement in the lootlings namespace and reports whether the player's
		// progress on it is done.
		return player.getAdvancements().getOrStartProgress(Game.shared().server().getAdvancements()
				.get(ResourceLocation.fromNamespaceAndPath("lootlings", advancement))).isDone();
	}

	/** Sets a value in the server config file, which is read again. */
	static void config(String name, Object value) throws IOException {
		Path file = Game.shared().serverConfigFile();
		// The multiline pattern matches a whole "name = value" line with any leading indent, keeps
		// "name = " through $1 and puts the value's text after it. For example, "  deathKeeper =
		// true" becomes "  deathKeeper = false". A name not in the file leaves the file unchanged,
		// and reloadConfig then makes the server read it again.
		Files.writeString(file, Files.readString(file).replaceAll("(?m)^(\\s*" + name + " = ).*$", "$1" + value));
		Game.shared().reloadConfig();
	}
}
