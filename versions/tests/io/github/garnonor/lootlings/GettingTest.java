/*
 * Tests the ways a player comes to have a Lootling. A sneak-use of a blank key on a chest wakes a
 * tame one holding the chest's items, and a plain click may wake a loot chest as a wild one that
 * hides when hurt and settles back into a chest when left alone. A hiding wild one can be tamed
 * with food, and a blank key claims one hatched from the egg, all limited by maxPerPlayer. Each
 * test makes its player with Play.dev at its own x offset and acts through click or Play.use. It
 * then checks entity flags, KeyBinding.of on keys, the server's LootlingIndex, chat keys and
 * advancements.
 */
package io.github.garnonor.lootlings;

import static io.github.garnonor.lootlings.Play.game;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.item.KeyBinding;
import io.github.garnonor.lootlings.v1_21_1.world.LootlingIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

/** B1 to B4: a Lootling from a chest and a key, from a wild chest, tamed with a treat, or claimed from the egg. */
class GettingTest {
	@AfterEach
	void reset() {
		Play.reset();
	}

	@Test
	void sneakUsingABlankKeyAwakensAChest() {
		ServerPlayer player = Play.dev(0, 0);
		BlockPos pos = new BlockPos(0, 64, 3);
		// The three stacks must come out in the Lootling's bag in the same order once the empty
		// slots are filtered away.
		Play.chest(pos, new ItemStack(Items.BREAD, 5), new ItemStack(Items.COAL, 7), new ItemStack(Items.APPLE));
		player.setItemInHand(InteractionHand.MAIN_HAND, Play.stack("lootling_key", 2));
		// Sneaking makes the key use wake the chest instead of opening it.
		player.setShiftKeyDown(true);
		assertTrue(click(player, pos).consumesAction());

		assertTrue(game.overworld().getBlockState(pos).isAir());
		Lootling lootling = Play.at(pos);
		assertTrue(lootling.isTame() && lootling.isOwnedBy(player) && !lootling.isWild());
		assertEquals(Direction.NORTH, lootling.getDirection());
		assertEquals(List.of("5 minecraft:bread", "7 minecraft:coal", "1 minecraft:apple"),
				Play.contents(lootling.getInventory()).stream().filter(s -> !s.isEmpty()).toList());
		// Of the two blank keys, one stays unbound in hand. The one bound to this Lootling's UUID
		// goes elsewhere in the inventory, where boundKey finds it.
		assertEquals(1, player.getMainHandItem().getCount());
		assertNull(KeyBinding.of(player.getMainHandItem()));
		assertEquals(lootling.getUUID(), KeyBinding.of(boundKey(player.getInventory())).lootling());
		assertNotNull(LootlingIndex.get(game.server()).get(lootling.getUUID()));
		assertTrue(Play.granted(player, "its_alive"));
	}

	@Test
	void keysAwakenOneEachUpToMaxPerPlayer() {
		ServerPlayer player = Play.dev(20, 0);
		player.setShiftKeyDown(true);
		// Five chests two blocks apart, each woken with a fresh single key. The parade advancement
		// comes only with the fifth.
		for (int i = 1; i <= 5; i++) {
			assertFalse(Play.granted(player, "parade"), "parade before the fifth");
			BlockPos pos = new BlockPos(16 + 2 * i, 64, 3);
			Play.chest(pos);
			player.setItemInHand(InteractionHand.MAIN_HAND, Play.stack("lootling_key", 1));
			click(player, pos);
			assertNotNull(KeyBinding.of(player.getMainHandItem()));
		}
		assertTrue(Play.granted(player, "parade"));

		// The bound key in hand awakens no other chest.
		BlockPos chest = new BlockPos(20, 64, 6);
		Play.chest(chest);
		assertEquals(InteractionResult.FAIL, click(player, chest));
		assertEquals("lootlings.key.taken", Play.said(player));

		// With maxPerPlayer at 5 and five already owned, a fresh blank key fails too, and the
		// chest stays a chest. Claiming a hatched one is refused with the same message.
		Play.config("maxPerPlayer", 5);
		player.setItemInHand(InteractionHand.MAIN_HAND, Play.stack("lootling_key", 1));
		assertEquals(InteractionResult.FAIL, click(player, chest));
		assertEquals("lootlings.message.too_many", Play.said(player));
		assertTrue(game.overworld().getBlockState(chest).is(Blocks.CHEST));
		Lootling hatched = Play.hatch(player, new BlockPos(24, 64, 8));
		Play.use(player, hatched, Play.stack("lootling_key", 1));
		assertFalse(hatched.isTame());
		assertEquals("lootlings.message.too_many", Play.said(player));
	}

	@Test
	void aPlainRightClickMayWakeAWildChest() {
		Play.config("wildChance", 1.0);
		ServerPlayer player = Play.dev(40, 0);
		BlockPos pos = new BlockPos(40, 64, 3);
		loot(pos, BuiltInLootTables.SIMPLE_DUNGEON);
		// A second chest with the same table and seed, placed far away, gives the loot expected
		// from the first.
		List<String> loot = Play.contents(loot(new BlockPos(40, 64, -60), BuiltInLootTables.SIMPLE_DUNGEON));
		assertEquals(InteractionResult.SUCCESS, click(player, pos));

		Lootling wild = Play.at(pos);
		assertTrue(wild.isWild() && !wild.isTame());
		assertSame(player, wild.getTarget());
		assertTrue(game.overworld().entityEvents().contains(new Level.EntityEvent(wild, Lootling.EVENT_SURPRISE)));
		assertTrue(game.overworld().sounds().stream().anyMatch(s -> s.sound() == game.registered("sound_event", "lootlings:entity.lootling.surprise")));
		assertEquals(loot, Play.contents(wild.getInventory()));
		assertTrue(game.overworld().getBlockState(pos).isAir());
		assertTrue(Play.granted(player, "not_a_chest"));

		// Damage of 14 leaves 6 of 20, which is 30%, so it hides. After 20 ticks it has healed to
		// 7.
		game.hurt(wild, game.overworld().damageSources().playerAttack(player), 14);
		assertTrue(wild.isHiding());
		game.tick(20);
		assertEquals(7, wild.getHealth());

		// Left alone, it settles back into a chest with its loot.
		Play.dev(40, 100);
		// 620 ticks go past the 600 lonely ticks, so it is removed and its loot is in a chest next
		// to where it last stood.
		game.tick(620);
		assertTrue(wild.isRemoved());
		assertEquals(loot, Play.contents(chestNear(wild.blockPosition())));
	}

	@Test
	void onlyAnUnrolledChestWithATableNotExcludedIsWild() {
		ServerPlayer player = Play.dev(60, 0);
		BlockPos pos = new BlockPos(60, 64, 3);
		Play.config("wildChance", 0.0);
		loot(pos, BuiltInLootTables.SIMPLE_DUNGEON);
		// With chance 0 the looted chest just opens, which rolls its table. After that the chance
		// is raised to 1.0, and the chest, now rolled, is no longer eligible.
		click(player, pos);
		assertTrue(player.containerMenu != player.inventoryMenu, "the chest opens");
		game.closeMenu(player);

		Play.config("wildChance", 1.0);
		click(player, pos);
		game.closeMenu(player);
		BlockPos bonus = new BlockPos(62, 64, 3);
		// The spawn bonus chest table is excluded, and a chest filled by hand has no table, so
		// neither wakes.
		loot(bonus, BuiltInLootTables.SPAWN_BONUS_CHEST);
		click(player, bonus);
		game.closeMenu(player);
		BlockPos plain = new BlockPos(64, 64, 3);
		Play.chest(plain, new ItemStack(Items.COAL));
		click(player, plain);
		game.closeMenu(player);
		assertTrue(game.overworld().getEntitiesOfClass(Lootling.class, player.getBoundingBox().inflate(10)).isEmpty());
		for (BlockPos chest : List.of(pos, bonus, plain)) {
			assertTrue(game.overworld().getBlockState(chest).is(Blocks.CHEST));
		}
	}

	@Test
	void aWildOneHidesAtThirtyPercentUntilSixtyAndSettlesAfter600LonelyTicks() {
		ServerPlayer player = Play.dev(80, 0);
		Lootling wild = Play.hatch(player, new BlockPos(80, 64, 3));
		wild.setWild(true);
		// Damage of 13 leaves 7, above 30%, so it does not hide yet and a treat is refused.
		game.hurt(wild, game.overworld().damageSources().generic(), 13);
		assertFalse(wild.isHiding());
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE));
		assertFalse(game.interact(player, wild, InteractionHand.MAIN_HAND).consumesAction(), "a treat tames only a hiding one");
		// Cleared so the following 1-damage hit is not swallowed by the hurt cooldown. It leaves
		// 6, which makes it hide.
		wild.invulnerableTime = 0;
		game.hurt(wild, game.overworld().damageSources().generic(), 1);
		assertTrue(wild.isHiding());
		// It heals tick by tick and keeps hiding until health reaches 12, which is 60% of 20.
		while (wild.getHealth() < 12) {
			assertTrue(wild.isHiding(), "hiding at " + wild.getHealth());
			game.tick(1);
		}
		assertFalse(wild.isHiding());

		// A player within 24 blocks keeps it from settling; 600 ticks alone do not, the 601st does.
		stayAway(player, wild, 20, 700);
		stayAway(player, wild, 30, 600);
		assertFalse(wild.isRemoved());
		stayAway(player, wild, 30, 1);
		assertTrue(wild.isRemoved());
		assertNotNull(chestNear(wild.blockPosition()));
	}

	@Test
	void aTreatTamesAHidingWildOne() {
		ServerPlayer player = Play.dev(100, 0);
		Lootling wild = Play.hatch(player, new BlockPos(100, 64, 3));
		wild.setWild(true);
		// Damage of 15 leaves 5, below the hiding line, so the apple tames it.
		game.hurt(wild, game.overworld().damageSources().generic(), 15);
		assertTrue(Play.use(player, wild, new ItemStack(Items.APPLE, 2)).consumesAction());

		assertTrue(wild.isTame() && wild.isOwnedBy(player) && !wild.isWild() && !wild.isHiding());
		// One of the two apples is eaten.
		assertEquals(1, player.getMainHandItem().getCount());
		assertNotNull(wild.getLockColor());
		assertNotNull(LootlingIndex.get(game.server()).get(wild.getUUID()));
		assertTrue(Play.granted(player, "treat_diplomacy"));
		assertEquals("lootlings.key.hint", Play.said(player));
	}

	@Test
	void aBlankKeyClaimsOneFromTheSpawnEgg() {
		ServerPlayer player = Play.dev(120, 0);
		Lootling lootling = Play.hatch(player, new BlockPos(120, 64, 3));
		assertFalse(lootling.isTame());
		// No sneak is needed here: using the key on the entity claims it.
		assertTrue(Play.use(player, lootling, Play.stack("lootling_key", 2)).consumesAction());

		assertTrue(lootling.isTame() && lootling.isOwnedBy(player));
		assertNull(KeyBinding.of(player.getMainHandItem()));
		assertEquals(lootling.getUUID(), KeyBinding.of(boundKey(player.getInventory())).lootling());
		assertNotNull(LootlingIndex.get(game.server()).get(lootling.getUUID()));
		assertTrue(Play.granted(player, "its_alive"));
	}

	/** The player right-clicks the top of the block at pos with what is in hand. */
	private static InteractionResult click(ServerPlayer player, BlockPos pos) {
		return game.useItemOn(player, InteractionHand.MAIN_HAND, pos, Direction.UP);
	}

	private static ChestBlockEntity loot(BlockPos pos, ResourceKey<LootTable> table) {
		ChestBlockEntity chest = Play.chest(pos);
		// Seed 7 fixes the roll, so two chests with the same table get the same items.
		chest.setLootTable(table, 7L);
		return chest;
	}

	/** The chest the Lootling settled into, where it last stood. */
	private static ChestBlockEntity chestNear(BlockPos pos) {
		// Searches the 3x3x3 cube around pos, where i % 3, i / 3 % 3 and i / 9 each give -1 to 1
		// for x, y and z. For example, i = 13 is pos itself. The first chest found wins.
		for (int i = 0; i < 27; i++) {
			if (game.overworld().getBlockEntity(pos.offset(i % 3 - 1, i / 3 % 3 - 1, i / 9 - 1)) instanceof ChestBlockEntity chest) {
				return chest;
			}
		}
		return null;
	}

	private static ItemStack boundKey(Inventory inventory) {
		// Returns the first stack that has a binding, in slot order, or EMPTY when there is none.
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			if (KeyBinding.of(inventory.getItem(i)) != null) {
				return inventory.getItem(i);
			}
		}
		return ItemStack.EMPTY;
	}

	/** The player keeps that far east of the Lootling for that many ticks. */
	private static void stayAway(ServerPlayer player, Lootling lootling, int distance, int ticks) {
		for (int i = 0; i < ticks; i++) {
			// The player is placed again on each tick from the Lootling's current position, so the
			// distance holds even if the Lootling moves.
			player.setPos(lootling.getX() + distance, lootling.getY(), lootling.getZ());
			game.tick(1);
		}
	}
}
