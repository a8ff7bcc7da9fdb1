/*
 * Runs Lootlings through server ticks to check their modes, item and experience collecting,
 * fighting for the owner, damage rules and sleep. Helpers spawn a wild Lootling and claim it with
 * a blank key, work its menu with an empty hand, and drop motionless items. Each test keeps to its
 * own x stretch, and after each one every non-player entity within 3000 blocks of the origin is
 * discarded. Players are never removed, so a static counter gives each new one a unique name, and
 * messages are compared by translation key through lastMessage.
 */
package io.github.garnonor.lootlings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.menu.LootlingMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/** G1 to G5: a Lootling's life -- its modes, collecting, guarding, damage and sleep -- as server ticks run it. */
class LifeTest {
	static final InteractionHand HAND = InteractionHand.MAIN_HAND;
	static final Game GAME = Game.shared();
	/**
	 * The counter only grows across tests, so names run Player1, Player2 and so on.
	 */
	private static int players;

	/** Each test plays in its own stretch of the overworld; what it leaves behind goes. */
	@AfterEach
	void clearTheWorld() {
		// The box spans x and z from -3000 to 3000, which covers every stretch the tests use.
		GAME.overworld().getEntitiesOfClass(Entity.class, new AABB(-3000, -200, -3000, 3000, 400, 3000),
				e -> !(e instanceof Player)).forEach(Entity::discard);
		// One tick lets the discards take effect before the next test starts.
		GAME.tick(1);
	}

	/** A new player standing at (x, 64, z). */
	static ServerPlayer player(double x, double z) {
		ServerPlayer player = GAME.addPlayer("Player" + ++players);
		// The position is used as given, not moved to a block centre.
		player.setPos(x, 64, z);
		return player;
	}

	static ItemStack hold(ServerPlayer player, String item, int count) {
		// The item is looked up in the registry by id. The stack is returned for tests that keep a
		// handle on it.
		ItemStack stack = new ItemStack(GAME.<Item>registered("item", item), count);
		player.setItemInHand(HAND, stack);
		return stack;
	}

	/** A Lootling of the world at (x, 64, z), claimed with a blank key (B4); the owner keeps its key in hand. */
	static Lootling claimed(ServerPlayer owner, double x, double z) {
		// A fresh Lootling is spawned by entity id, and interacting with a blank key claims it;
		// hold replaces whatever was in the owner's main hand.
		Lootling lootling = GAME.spawn("lootlings:lootling", GAME.overworld(), new Vec3(x, 64, z));
		hold(owner, "lootlings:lootling_key", 1);
		GAME.interact(owner, lootling, HAND);
		return lootling;
	}

	/** The player steps up to the Lootling, opens its bag with an empty hand, presses a button, closes it and steps back. */
	static void press(ServerPlayer player, Lootling lootling, int button) {
		// The held stack and the position are saved first, because both change to open the menu
		// and are restored at the end. The hand is emptied because interacting with the bound key
		// does other things, such as waking a sleeping Lootling as the sleep test shows. Standing
		// 2 blocks east keeps the Lootling within reach.
		ItemStack held = player.getMainHandItem();
		Vec3 at = player.position();
		player.setPos(lootling.getX() + 2, lootling.getY(), lootling.getZ());
		player.setItemInHand(HAND, ItemStack.EMPTY);
		GAME.interact(player, lootling, HAND);
		GAME.clickMenuButton(player, button);
		GAME.closeMenu(player);
		player.setItemInHand(HAND, held);
		player.setPos(at.x, at.y, at.z);
	}

	static ItemEntity drop(double x, double z, ItemStack stack) {
		ItemEntity item = new ItemEntity(GAME.overworld(), x, 64, z, stack);
		// Zero motion keeps the item where it was put, so distance checks against the collect
		// radius hold.
		item.setDeltaMovement(Vec3.ZERO);
		GAME.overworld().addFreshEntity(item);
		return item;
	}

	static int count(Lootling lootling, Item item) {
		int count = 0;
		// Sums the counts over every slot holding the item, so split stacks count together; for
		// example, 16 stacks of 64 string give 1024.
		for (int i = 0; i < lootling.getInventory().getContainerSize(); i++) {
			count += lootling.getInventory().getItem(i).is(item) ? lootling.getInventory().getItem(i).getCount() : 0;
		}
		return count;
	}

	static String lastMessage(ServerPlayer player) {
		List<String> keys = GAME.messageKeys(player);
		// Returns null, not an exception, when there are no messages.
		return keys.isEmpty() ? null : keys.get(keys.size() - 1);
	}

	/**
	 * After 200 ticks the FOLLOW Lootling, 12 blocks off at the start, is within 5 of its owner.
	 * The STAY one has not moved at all, and the WANDER one is still within 16 blocks of where it
	 * was claimed.
	 */
	@Test
	void followsStaysOrWandersNearHome() {
		ServerPlayer owner = player(100, 0);
		Lootling follower = claimed(owner, 112, 0);
		Lootling stayer = claimed(owner, 100, 8);
		Lootling wanderer = claimed(owner, 100, -20);
		press(owner, stayer, LootlingMenu.BUTTON_STAY);
		press(owner, wanderer, LootlingMenu.BUTTON_WANDER);
		Vec3 stay = stayer.position();
		GAME.tick(200);
		assertTrue(follower.distanceTo(owner) < 5, "follows: " + follower.position());
		assertTrue(stayer.position().distanceTo(stay) < 0.01, "stays: " + stayer.position());
		assertTrue(wanderer.position().distanceTo(new Vec3(100, 64, -20)) < 16, "wanders near home: " + wanderer.position());
	}

	/**
	 * The owner stands 5 blocks south of the Lootling, and gold 1.5 blocks away is picked up
	 * within a tick. A bone 5 blocks off stays until the magnet charm is used. Then that bone
	 * comes in while one 12 blocks off does not, a 7-point orb 3 blocks off goes to the owner, and
	 * sixteen full stacks of string all reach the bag.
	 */
	@Test
	void collectsItemsAndPullsThemAndExperienceWithTheMagnet() {
		ServerPlayer owner = player(200, -5);
		Lootling lootling = claimed(owner, 200, 0);
		ItemEntity near = drop(201.5, 0, new ItemStack(Items.GOLD_INGOT, 3));
		ItemEntity far = drop(200, 5, new ItemStack(Items.BONE));
		ItemEntity beyond = drop(200, 12, new ItemStack(Items.BONE));
		GAME.tick(1);
		assertTrue(near.isRemoved());
		assertEquals(3, count(lootling, Items.GOLD_INGOT));
		assertFalse(far.isRemoved());

		hold(owner, "lootlings:magnet_charm", 1);
		GAME.interact(owner, lootling, HAND);
		GAME.overworld().addFreshEntity(new ExperienceOrb(GAME.overworld(), 203, 64, 0, 7));
		for (int i = 0; i < 16; i++) {
			drop(198, 2, new ItemStack(Items.STRING, 64));
		}
		GAME.tick(40);
		assertTrue(far.isRemoved());
		assertEquals(1, count(lootling, Items.BONE));
		assertFalse(beyond.isRemoved());
		assertEquals(7, owner.totalExperience);
		assertEquals(16 * 64, count(lootling, Items.STRING));
		assertTrue(PackingTest.awarded(owner, "hoarder"));

		// A full bag says so and leaves the item where it lies.
		for (int i = 0; i < lootling.getInventory().getContainerSize(); i++) {
			lootling.getInventory().setItem(i, new ItemStack(Items.COAL, 64));
		}
		ItemEntity left = drop(201, 0, new ItemStack(Items.GOLD_INGOT));
		GAME.tick(1);
		assertTrue(lootling.hasFlag(Lootling.FLAG_FULL));
		assertFalse(left.isRemoved());
	}

	/**
	 * A creeper hurting the owner draws no target even after 20 ticks, but a zombie does within 4.
	 * The loop then ticks up to 100 times until the zombie first loses health, and the chomp event
	 * and advancement are checked. Pressing the guard button clears the target, and it stays
	 * clear.
	 */
	@Test
	void bitesWhatHurtsItsOwnerButSparesCreepers() {
		ServerPlayer owner = player(300, 0);
		Lootling lootling = claimed(owner, 302, 0);
		LivingEntity creeper = GAME.spawn("minecraft:creeper", GAME.overworld(), new Vec3(300, 64, -3));
		GAME.hurt(owner, owner.damageSources().mobAttack(creeper), 1);
		GAME.tick(20);
		assertNull(lootling.getTarget());

		LivingEntity zombie = GAME.spawn("minecraft:zombie", GAME.overworld(), new Vec3(300, 64, 3));
		GAME.hurt(owner, owner.damageSources().mobAttack(zombie), 1);
		GAME.tick(4);
		assertSame(zombie, lootling.getTarget());
		for (int i = 0; i < 100 && zombie.getHealth() == zombie.getMaxHealth(); i++) {
			GAME.tick(1);
		}
		assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "bitten");
		assertTrue(GAME.overworld().entityEvents().stream().anyMatch(e -> e.entity() == lootling && e.id() == Lootling.EVENT_CHOMP));
		assertTrue(PackingTest.awarded(owner, "chomp"));

		press(owner, lootling, LootlingMenu.BUTTON_GUARD);
		assertNull(lootling.getTarget());
		GAME.tick(20);
		assertNull(lootling.getTarget());
	}

	/**
	 * Fall and drown damage are refused, and the owner's own attack leaves health full. A mob hit
	 * of 100 is accepted, but the Lootling faints at 1 health, goes dormant and its owner gets the
	 * fainted message; it regains health within 60 ticks. One moved to y -200 is rescued to its
	 * owner within a tick.
	 */
	@Test
	void faintsInsteadOfDyingAndIsBroughtBackFromTheVoid() {
		ServerPlayer owner = player(400, 0);
		Lootling lootling = claimed(owner, 403, 0);
		DamageSources damage = lootling.damageSources();
		float full = lootling.getMaxHealth();
		assertFalse(GAME.hurt(lootling, damage.fall(), 5));
		assertFalse(GAME.hurt(lootling, damage.drown(), 5));
		GAME.attack(owner, lootling);
		assertEquals(full, lootling.getHealth());

		LivingEntity zombie = GAME.spawn("minecraft:zombie", GAME.overworld(), new Vec3(410, 64, 10));
		assertTrue(GAME.hurt(lootling, damage.mobAttack(zombie), 100));
		assertTrue(lootling.isAlive());
		assertEquals(1, lootling.getHealth());
		assertTrue(lootling.isDormant());
		assertEquals("lootlings.message.fainted", lastMessage(owner));
		GAME.tick(60);
		assertTrue(lootling.getHealth() > 1, "regenerates");

		Lootling fallen = claimed(owner, 405, 0);
		fallen.setPos(405, -200, 0);
		GAME.tick(1);
		assertTrue(fallen.isAlive());
		assertTrue(fallen.distanceTo(owner) < 5, "rescued: " + fallen.position());
	}

	/**
	 * Raised to y 67, the Lootling is back at y 64 as soon as it is put to sleep. Asleep, it does
	 * not move for 40 ticks, though its owner walks 12 blocks off and a zombie is spawned inside
	 * it. The sleep button toggles, so each press after a wake puts it back to sleep before the
	 * next way of waking is tried.
	 */
	@Test
	void sleepsOnTheGroundUntilWokenByTheButtonItsKeyOrACall() {
		ServerPlayer owner = player(500, 0);
		Lootling lootling = claimed(owner, 503, 0);
		lootling.setPos(503, 67, 0);
		press(owner, lootling, LootlingMenu.BUTTON_SLEEP);
		assertTrue(lootling.isDormant());
		assertEquals(64, lootling.getY());

		// No AI, not pushed: it neither follows its owner nor gives way to a zombie standing in it.
		Vec3 at = lootling.position();
		owner.setPos(515, 64, 0);
		GAME.spawn("minecraft:zombie", GAME.overworld(), at);
		GAME.tick(40);
		assertTrue(lootling.position().distanceTo(at) < 0.01, "stays put: " + lootling.position());
		owner.setPos(500, 64, 0);

		press(owner, lootling, LootlingMenu.BUTTON_SLEEP);
		assertFalse(lootling.isDormant(), "woken by the button");
		press(owner, lootling, LootlingMenu.BUTTON_SLEEP);
		// press handed the bound key back to the main hand, so this plain interaction uses the key
		// on the Lootling.
		GAME.interact(owner, lootling, HAND);
		assertFalse(lootling.isDormant(), "woken by its key");
		press(owner, lootling, LootlingMenu.BUTTON_SLEEP);
		// Using the key in the air is a call; its message key is checked below.
		GAME.useItem(owner, HAND);
		assertFalse(lootling.isDormant(), "woken by a call");
		assertEquals("lootlings.key.call", lastMessage(owner));
	}

	// ---- the rules these rest on ----

	@Test
	void sparesCreepersGhastsArmorStandsAndTheOwnersPets() {
		// wantsToAttack is asked directly: it is false for a creeper, a ghast, an armour stand and
		// the owner's other Lootling, and true for another player's Lootling. Then the owner's own
		// attacks set the target only for what is not spared.
		ServerPlayer owner = player(600, 0);
		Lootling lootling = claimed(owner, 602, 0);
		Lootling pet = claimed(owner, 598, 0);
		Lootling strangers = claimed(player(600, 10), 600, 12);
		for (String spared : List.of("minecraft:creeper", "minecraft:ghast", "minecraft:armor_stand")) {
			assertFalse(lootling.wantsToAttack(GAME.spawn(spared, GAME.overworld(), new Vec3(610, 64, 0)), owner), spared);
		}
		assertFalse(lootling.wantsToAttack(pet, owner));
		assertTrue(lootling.wantsToAttack(strangers, owner));

		// What the owner hits becomes its target, unless spared.
		GAME.attack(owner, GAME.spawn("minecraft:creeper", GAME.overworld(), new Vec3(600, 64, 3)));
		// Four ticks are enough for a target to be set, as the zombie case below shows.
		GAME.tick(4);
		assertNull(lootling.getTarget());
		LivingEntity zombie = GAME.spawn("minecraft:zombie", GAME.overworld(), new Vec3(600, 64, -3));
		assertTrue(lootling.wantsToAttack(zombie, owner));
		GAME.attack(owner, zombie);
		GAME.tick(4);
		assertSame(zombie, lootling.getTarget());
	}

	@Test
	void isHurtOnlyByOthersWhileAwakeAndNotHidingAndFleesLava() {
		ServerPlayer owner = player(700, 0);
		ServerPlayer stranger = player(700, 3);
		Lootling lootling = claimed(owner, 702, 0);
		DamageSources damage = lootling.damageSources();
		assertTrue(GAME.hurt(lootling, damage.playerAttack(stranger), 1));
		// Twenty ticks between hits let the living-entity invulnerability window after damage run
		// out, so each result reflects the Lootling's own rules.
		GAME.tick(20);
		owner.setGameMode(GameType.CREATIVE);
		assertTrue(GAME.hurt(lootling, damage.playerAttack(owner), 1), "its owner in creative");
		owner.setGameMode(GameType.SURVIVAL);
		GAME.tick(20);
		press(owner, lootling, LootlingMenu.BUTTON_SLEEP);
		// Asleep, it refuses a player's attack, but out-of-world damage still lands.
		assertFalse(GAME.hurt(lootling, damage.playerAttack(stranger), 1), "dormant");
		assertTrue(GAME.hurt(lootling, damage.fellOutOfWorld(), 1), "what bypasses invulnerability");

		// A wild one hides below 30% health, takes no harm while hiding, and comes out at 60%.
		Lootling wild = GAME.spawn("lootlings:lootling", GAME.overworld(), new Vec3(720, 64, 0));
		wild.setWild(true);
		// Damage of 75% of max health leaves 25%, under the 30% mark, so it hides; 300 ticks later
		// it has regained at least 60% and come out.
		assertTrue(GAME.hurt(wild, damage.playerAttack(stranger), wild.getMaxHealth() * 0.75F));
		assertTrue(wild.isHiding());
		GAME.tick(20);
		assertFalse(GAME.hurt(wild, damage.playerAttack(stranger), 10), "hiding");
		GAME.tick(300);
		assertFalse(wild.isHiding());
		assertTrue(wild.getHealth() >= wild.getMaxHealth() * 0.6F);

		// Lava: to its owner, unless fireproof.
		Lootling burnt = claimed(owner, 708, 0);
		Lootling fireproof = claimed(owner, 708, 2);
		fireproof.setTier(LootlingTier.NETHERITE);
		// Lava fills the very blocks both Lootlings stand in. After 2 ticks the ordinary one is
		// within 5 of the owner at (700, 0), while the netherite one, about 8 blocks off, has
		// stayed.
		GAME.overworld().setBlockAndUpdate(new BlockPos(708, 64, 0), Blocks.LAVA.defaultBlockState());
		GAME.overworld().setBlockAndUpdate(new BlockPos(708, 64, 2), Blocks.LAVA.defaultBlockState());
		GAME.tick(2);
		assertTrue(burnt.distanceTo(owner) < 5, "fled: " + burnt.position());
		assertTrue(fireproof.distanceTo(owner) > 7, "stays: " + fireproof.position());
	}

	@Test
	void collectsWithinTheCollectRadiusOnlyWhileCollectingAndAwake() throws Exception {
		// The radius is read from the config, so the test follows whatever value is set.
		double radius = (Double) LoadingTest.config("COLLECT_RADIUS");
		ServerPlayer owner = player(800, -5);
		Lootling lootling = claimed(owner, 800, 0);
		// Both items lie on the x axis: the first radius + 0.2 east and the second radius + 0.8
		// west of the Lootling at x 800. The first is still collected in one tick; the second is
		// not.
		ItemEntity inside = drop(800 + radius + 0.2, 0, new ItemStack(Items.GOLD_INGOT));
		ItemEntity outside = drop(800 - radius - 0.8, 0, new ItemStack(Items.GOLD_INGOT));
		GAME.tick(1);
		assertTrue(inside.isRemoved());
		assertFalse(outside.isRemoved());

		// BUTTON_COLLECT toggles collecting: the first press turns it off, so the bone one block
		// away stays, and the second turns it back on. Sleep blocks collecting too, and only after
		// waking is the bone taken within a tick.
		press(owner, lootling, LootlingMenu.BUTTON_COLLECT);
		ItemEntity ignored = drop(801, 0, new ItemStack(Items.BONE));
		GAME.tick(2);
		assertFalse(ignored.isRemoved(), "collect off");
		press(owner, lootling, LootlingMenu.BUTTON_COLLECT);
		press(owner, lootling, LootlingMenu.BUTTON_SLEEP);
		GAME.tick(2);
		assertFalse(ignored.isRemoved(), "dormant");
		press(owner, lootling, LootlingMenu.BUTTON_SLEEP);
		GAME.tick(1);
		assertTrue(ignored.isRemoved());
	}
}
