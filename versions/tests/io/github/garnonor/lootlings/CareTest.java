/*
 * Tests what items used on a tamed Lootling do to it. Tier bands and plating raise its stats and
 * its bag size, module items fill its upgrade sockets, and dyes, planks and name tags change its
 * looks. Sneaking with an empty hand toggles its mode, and food heals it. Each test makes its
 * player with Play.dev and a tamed Lootling with Play.tame at its own x offset, drives each
 * interaction through Play.use, and then reads back chat keys, advancements and entity state.
 */
package io.github.garnonor.lootlings;

import static io.github.garnonor.lootlings.Play.game;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.world.LootlingIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** D1 to D4: bands, modules, dress and treats used on a Lootling. */
class CareTest {
	@AfterEach
	void reset() {
		// JUnit runs this after each test, pass or fail, so whatever Play.reset restores is
		// restored even when an assertion throws midway.
		Play.reset();
	}

	@Test
	void ironBandsMakeAWoodenLootlingIron() {
		ServerPlayer player = Play.dev(0, 0);
		Lootling lootling = Play.tame(player, new BlockPos(0, 64, 3));
		// Coal at slot 26 must be read back at the same index after the bag grows to 36 slots, so
		// resizing has to keep each stack where it was.
		lootling.getInventory().setItem(26, new ItemStack(Items.COAL, 3));
		// It is damaged first so the health check below shows that the upgrade refills health to
		// the new maximum of 26, not just the cap.
		hurt(lootling, 5);
		// With ownerOnly off, a guest can open the bag. The test then checks that the upgrade
		// closes that open menu.
		Play.config("ownerOnly", false);
		ServerPlayer guest = game.addPlayer("Guest");
		Play.use(guest, lootling, ItemStack.EMPTY);
		assertTrue(guest.containerMenu != guest.inventoryMenu);

		ItemStack bands = Play.stack("iron_bands", 2);
		Play.use(player, lootling, bands);
		assertEquals(LootlingTier.IRON, lootling.getTier());
		assertEquals(36, lootling.getInventory().getContainerSize());
		assertEquals("3 minecraft:coal", Play.contents(lootling.getInventory()).get(26));
		assertEquals(26, lootling.getMaxHealth());
		assertEquals(26, lootling.getHealth());
		assertEquals(4, lootling.getAttributeValue(Attributes.ATTACK_DAMAGE));
		assertEquals(2, lootling.getAttributeValue(Attributes.ARMOR));
		assertEquals(0, lootling.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
		// Only one of the two bands is used up.
		assertEquals(1, bands.getCount());
		assertSame(guest.inventoryMenu, guest.containerMenu, "the guest's bag closed");
		assertEquals("lootlings.message.upgrade.done", Play.said(player));
		assertTrue(Play.granted(player, "iron_bands"));
	}

	@Test
	void bandsGoOnOneTierAtATimeEachWithItsValues() {
		ServerPlayer player = Play.dev(20, 0);
		Lootling lootling = Play.tame(player, new BlockPos(20, 64, 3));
		ItemStack golden = Play.stack("golden_bands", 1);
		// Golden bands on a wooden Lootling are refused with the order message, and both the tier
		// and the stack stay unchanged, so tiers cannot be skipped.
		Play.use(player, lootling, golden);
		assertEquals("lootlings.message.upgrade.order", Play.said(player));
		assertEquals(LootlingTier.WOODEN, lootling.getTier());
		assertEquals(1, golden.getCount());

		// Each pair names the item that reaches the next tier and the advancement it grants. The
		// values table below follows the same row order.
		String[][] steps = {{"iron_bands", "iron_bands"}, {"golden_bands", "golden_bands"},
				{"diamond_bands", "bigger_inside"}, {"netherite_plating", "forged_in_fire"}};
		// health, damage, armour, knockback resistance, slots
		double[][] values = {{26, 4, 2, 0, 36}, {30, 5, 3, 0.1, 45}, {36, 6, 5, 0.2, 54}, {44, 8, 8, 0.6, 54}};
		// Row i moves the Lootling to LootlingTier.values()[i + 1], so these rows must follow that
		// enum's declared order after its first constant.
		for (int i = 0; i < steps.length; i++) {
			// Fire immunity stays off for every tier before netherite plating. The check after the
			// loop shows the plating turns it on.
			assertFalse(lootling.fireImmune());
			// Damage of 3 before each step shows that each upgrade also refills health to the new
			// maximum.
			hurt(lootling, 3);
			Play.use(player, lootling, Play.stack(steps[i][0], 1));
			assertEquals(LootlingTier.values()[i + 1], lootling.getTier());
			assertEquals(values[i][0], lootling.getMaxHealth());
			assertEquals(values[i][0], lootling.getHealth());
			assertEquals(values[i][1], lootling.getAttributeValue(Attributes.ATTACK_DAMAGE));
			assertEquals(values[i][2], lootling.getAttributeValue(Attributes.ARMOR));
			// Knockback resistance is compared with a tolerance, because values such as 0.1 are
			// not exact as doubles.
			assertEquals(values[i][3], lootling.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
			// The int container size widens to double to match the table. Diamond and netherite
			// both give 54, so the bag stops growing at diamond.
			assertEquals(values[i][4], lootling.getInventory().getContainerSize());
			assertTrue(Play.granted(player, steps[i][1]), steps[i][1]);
			// A second item of the tier just reached is refused, so each step can be applied only
			// once.
			Play.use(player, lootling, Play.stack(steps[i][0], 1));
			assertEquals("lootlings.message.upgrade.already", Play.said(player));
		}
		assertTrue(lootling.fireImmune());
	}

	@Test
	void modulesSitInTheirSockets() {
		ServerPlayer player = Play.dev(40, 0);
		Lootling lootling = Play.tame(player, new BlockPos(40, 64, 3));
		Play.use(player, lootling, Play.stack("magnet_charm", 1));
		assertTrue(lootling.showsMagnet());
		assertTrue(Play.granted(player, "magnetic"));
		Play.use(player, lootling, Play.stack("ender_link", 1));
		assertTrue(Play.granted(player, "ender_link"));
		// Modules appear in the upgrades container in the order they were used, magnet first.
		assertEquals(List.of("1 lootlings:magnet_charm", "1 lootlings:ender_link"), Play.contents(lootling.getUpgrades()));
		// The ender link is also recorded in the server's LootlingIndex entry for this UUID, not
		// only on the entity.
		assertTrue(LootlingIndex.get(game.server()).get(lootling.getUUID()).ender());

		// A second magnet charm is refused and not consumed, because each socket takes one module.
		ItemStack another = Play.stack("magnet_charm", 1);
		Play.use(player, lootling, another);
		assertEquals("lootlings.message.upgrade.already", Play.said(player));
		assertEquals(1, another.getCount());
	}

	@Test
	void dyesPlanksSneakingAndNameTagsDressIt() {
		ServerPlayer player = Play.dev(60, 0);
		Lootling lootling = Play.tame(player, new BlockPos(60, 64, 3));
		ItemStack dye = new ItemStack(Items.BLUE_DYE, 2);
		// One of the two dyes is used. Using the same colour again returns a result that does not
		// consume the action and uses up nothing.
		Play.use(player, lootling, dye);
		assertEquals(DyeColor.BLUE, lootling.getLockColor());
		assertEquals(1, dye.getCount());
		assertFalse(Play.use(player, lootling, dye).consumesAction());
		assertEquals(1, dye.getCount());

		ItemStack birch = new ItemStack(Items.BIRCH_PLANKS, 2);
		Play.use(player, lootling, birch);
		assertEquals(LootlingSkin.BIRCH, lootling.getSkin());
		assertEquals(1, birch.getCount());
		// Oak planks switch the skin back from birch. The new_coat advancement is checked after
		// both changes.
		Play.use(player, lootling, new ItemStack(Items.OAK_PLANKS));
		assertEquals(LootlingSkin.OAK, lootling.getSkin());
		assertTrue(Play.granted(player, "new_coat"));

		// Sneaking with an empty hand toggles between STAY and FOLLOW, and each switch sends its
		// own message key.
		player.setShiftKeyDown(true);
		Play.use(player, lootling, ItemStack.EMPTY);
		assertEquals(LootlingMode.STAY, lootling.getMode());
		assertEquals("lootlings.message.mode.stay", Play.said(player));
		Play.use(player, lootling, ItemStack.EMPTY);
		assertEquals(LootlingMode.FOLLOW, lootling.getMode());
		assertEquals("lootlings.message.mode.follow", Play.said(player));
		player.setShiftKeyDown(false);

		ItemStack tag = new ItemStack(Items.NAME_TAG);
		tag.set(DataComponents.CUSTOM_NAME, Component.literal("Chompy"));
		Play.use(player, lootling, tag);
		assertEquals("Chompy", lootling.getCustomName().getString());
		// The one-item name tag stack is used up entirely.
		assertTrue(tag.isEmpty());
	}

	@Test
	void anyoneMayFeedItAndAGoldenAppleHealsFully() {
		ServerPlayer player = Play.dev(80, 0);
		Lootling lootling = Play.tame(player, new BlockPos(80, 64, 3));
		// Health goes from 20 to 5. An apple then heals 6, to 11, and bread heals 7.5, to 18.5,
		// matching the rates in the next test.
		hurt(lootling, 15);
		ItemStack apples = new ItemStack(Items.APPLE, 2);
		Play.use(player, lootling, apples);
		assertEquals(11, lootling.getHealth());
		assertEquals(1, apples.getCount());
		// A player who does not own it can still feed it.
		ServerPlayer stranger = game.addPlayer("Stranger");
		Play.use(stranger, lootling, new ItemStack(Items.BREAD));
		assertEquals(18.5F, lootling.getHealth());
		// Health goes from 18.5 to 3.5. A golden apple then fills it back to 20, which is more
		// than 1.5 times its nutrition would give.
		hurt(lootling, 15);
		Play.use(stranger, lootling, new ItemStack(Items.GOLDEN_APPLE));
		assertEquals(20, lootling.getHealth());
		assertTrue(Play.granted(stranger, "golden_treat"));
	}

	@Test
	void aTreatHealsOneAndAHalfTimesItsNutritionAndSugarFour() {
		ServerPlayer player = Play.dev(100, 0);
		Lootling lootling = Play.tame(player, new BlockPos(100, 64, 3));
		// Most foods heal 1.5 times their nutrition: bread 5 gives 7.5 and golden carrot 6 gives
		// 9. Sugar has no food value and heals a fixed 4. The enchanted golden apple's 18 is the
		// full refill from 2 to 20.
		Object[][] treats = {{Items.COOKIE, 3F}, {Items.MELON_SLICE, 3F}, {Items.APPLE, 6F}, {Items.BREAD, 7.5F},
				{Items.GOLDEN_CARROT, 9F}, {Items.SUGAR, 4F}, {Items.ENCHANTED_GOLDEN_APPLE, 18F}};
		for (Object[] treat : treats) {
			// Health is reset to 2 before each treat, so every heal starts from the same point
			// and, except for the full refill, stays below the cap.
			lootling.setHealth(2);
			Play.use(player, lootling, new ItemStack((Item) treat[0]));
			// The item's name is the failure message, so a failure shows which treat was wrong.
			assertEquals(2 + (float) treat[1], lootling.getHealth(), treat[0].toString());
		}
	}

	/**
	 * Clearing invulnerableTime lets hits in quick succession all land instead of being ignored
	 * during the hurt cooldown.
	 */
	private static void hurt(Lootling lootling, float damage) {
		lootling.invulnerableTime = 0;
		game.hurt(lootling, game.overworld().damageSources().generic(), damage);
	}
}
