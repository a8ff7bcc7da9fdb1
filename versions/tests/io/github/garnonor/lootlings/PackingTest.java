/*
 * Tests packing a Lootling into its chest and placing it again, death drops, save and reload,
 * reading older save keys, advancements and sounds, all against the 1.21.1 classes. The world and
 * the helpers claimed, hold, press and lastMessage come from LifeTest. Each test works in its own
 * x range (100, 200, and so on), so entities and drops from one test stay out of another's search
 * boxes, and the world is cleared after each test. biscuit() builds a fully set-up Lootling that
 * several tests then pack, kill or save.
 */
package io.github.garnonor.lootlings;

import static io.github.garnonor.lootlings.LifeTest.GAME;
import static io.github.garnonor.lootlings.LifeTest.HAND;
import static io.github.garnonor.lootlings.LifeTest.claimed;
import static io.github.garnonor.lootlings.LifeTest.hold;
import static io.github.garnonor.lootlings.LifeTest.lastMessage;
import static io.github.garnonor.lootlings.LifeTest.player;
import static io.github.garnonor.lootlings.LifeTest.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.event.Awards;
import io.github.garnonor.lootlings.v1_21_1.item.LootlingChestItem;
import io.github.garnonor.lootlings.v1_21_1.menu.LootlingMenu;
import io.github.garnonor.lootlings.v1_21_1.world.LootlingIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

/** G6 to G11: packing a Lootling into its chest and placing it, death, saving, advancements and sounds. */
class PackingTest {
	/**
	 * These are the advancement paths in the lootlings namespace. The grant test checks each one
	 * for the real player and the fake one.
	 */
	static final List<String> ADVANCEMENTS = List.of("its_alive", "parade", "not_a_chest", "treat_diplomacy", "iron_bands",
			"golden_bands", "bigger_inside", "forged_in_fire", "magnetic", "ender_link", "new_coat", "golden_treat", "never_far",
			"safe_and_sound", "through_the_portal", "hoarder", "chomp");

	@AfterEach
	void clearTheWorld() {
		// This reuses LifeTest's cleanup through a fresh instance, so both classes reset the world
		// the same way.
		new LifeTest().clearTheWorld();
	}

	static boolean awarded(ServerPlayer player, String id) {
		// Looks up the advancement holder lootlings:id on the server and reports whether that
		// player's progress on it is done.
		return player.getAdvancements().getOrStartProgress(GAME.server().getAdvancements()
				.get(ResourceLocation.fromNamespaceAndPath("lootlings", id))).isDone();
	}

	/**
	 * The owner's Lootling "Biscuit" at (x, 64, 0): golden, spruce, wandering from home, not collecting, its name shown,
	 * a magnet charm and an ender link in its sockets, 5 gold ingots in its bag; asleep, and keeping 2 bones.
	 */
	static Lootling biscuit(ServerPlayer owner, double x) {
		// The stack left in the main hand after claiming is kept here and put back at the end.
		// Callers then hold the key, so using the item calls this Lootling.
		Lootling lootling = claimed(owner, x, 0);
		ItemStack key = owner.getMainHandItem();
		// hold() returns the stack it placed in hand, so the name is set on that stack before the
		// name tag is used on the Lootling.
		hold(owner, "minecraft:name_tag", 1).set(DataComponents.CUSTOM_NAME, Component.literal("Biscuit"));
		GAME.interact(owner, lootling, HAND);
		// Order matters. Iron bands come before golden bands, giving the GOLDEN tier checked
		// later. The magnet charm then the ender link fill sockets 0 and 1. Spruce planks set the
		// SPRUCE skin.
		for (String item : List.of("lootlings:iron_bands", "lootlings:golden_bands", "lootlings:magnet_charm",
				"lootlings:ender_link", "minecraft:spruce_planks")) {
			hold(owner, item, 1);
			GAME.interact(owner, lootling, HAND);
		}
		// Sleep is pressed last, so the other settings are made while the Lootling is awake. After
		// a reload, the saved test expects mode STAY, collect off and show-name on.
		for (int button : new int[] {LootlingMenu.BUTTON_WANDER, LootlingMenu.BUTTON_COLLECT, LootlingMenu.BUTTON_SHOW_NAME,
				LootlingMenu.BUTTON_SLEEP}) {
			press(owner, lootling, button);
		}
		lootling.getInventory().setItem(0, new ItemStack(Items.GOLD_INGOT, 5));
		owner.setItemInHand(HAND, new ItemStack(Items.BONE, 2));
		// The keepsake is taken from the 2 bones put in the owner's hand just before.
		lootling.storeKeepsake(owner);
		owner.setItemInHand(HAND, key);
		return lootling;
	}

	/** The items lying around (x, 64, 0). */
	static List<ItemStack> drops(double x) {
		// The box spans 4 blocks either way in x and z and y 60 to 70, so drops that scatter a
		// little are still counted.
		return GAME.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(x - 4, 60, -4, x + 4, 70, 4)).stream()
				.map(ItemEntity::getItem).toList();
	}

	static int count(List<ItemStack> stacks, Item item) {
		return stacks.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
	}

	static ItemStack chest(List<ItemStack> stacks) {
		// Asserts that exactly one Lootling chest dropped before returning it.
		List<ItemStack> chests = stacks.stream().filter(s -> s.getItem() instanceof LootlingChestItem).toList();
		assertEquals(1, chests.size(), "one Lootling chest");
		return chests.get(0);
	}

	static String tooltip(ItemStack stack) {
		// Tooltip lines are flattened to one string so tests can check for a phrase with contains.
		return stack.getTooltipLines(Item.TooltipContext.of(GAME.overworld()), null, TooltipFlag.NORMAL).stream()
				.map(Component::getString).toList().toString();
	}

	/** The player places a chest from the off hand on top of the block at (x, 63, z); the Lootling placed, or null. */
	static Lootling place(ServerPlayer player, ItemStack chest, double x, double z) {
		player.setItemInHand(InteractionHand.OFF_HAND, chest);
		// Using the chest on the up face of the block at y 63 puts the Lootling at y 64. The
		// search covers that one block cell and returns the last match, or null when placement
		// failed.
		GAME.useItemOn(player, InteractionHand.OFF_HAND, BlockPos.containing(x, 63, z), Direction.UP);
		List<Lootling> there = GAME.overworld().getEntitiesOfClass(Lootling.class, new AABB(x, 64, z, x + 1, 65, z + 1));
		return there.isEmpty() ? null : there.get(there.size() - 1);
	}

	@Test
	void packsItsSleepingLootlingIntoAChestSpillingBagAndKeepsake() {
		ServerPlayer owner = player(100, 0);
		Lootling biscuit = biscuit(owner, 103);
		// The owner attacking its sleeping Lootling packs it. The entity is removed, the 5 gold
		// and 2 bones spill out, and exactly one chest drops.
		GAME.attack(owner, biscuit);
		assertTrue(biscuit.isRemoved());
		List<ItemStack> drops = drops(103);
		assertEquals(5, count(drops, Items.GOLD_INGOT));
		assertEquals(2, count(drops, Items.BONE));
		ItemStack chest = chest(drops);
		assertEquals("Golden Lootling Chest", chest.getHoverName().getString());
		assertTrue(tooltip(chest).contains("Biscuit sleeps inside."), tooltip(chest));
		// With the Lootling packed, using its key reports that it is packed rather than calling
		// it.
		GAME.useItem(owner, HAND);
		assertEquals("lootlings.key.call.packed", lastMessage(owner));
	}

	@Test
	void placesItAsleepFacingThePlayerWithAllItsData() {
		ServerPlayer owner = player(200, 0);
		Lootling biscuit = biscuit(owner, 203);
		GAME.attack(owner, biscuit);
		ItemStack chest = chest(drops(203));
		ItemStack copy = chest.copy();

		// The owner's yaw of -90 faces east (+x) toward x 206. The placed Lootling turns back
		// toward the owner, to yaw 90, which is west.
		owner.setYRot(-90);
		Lootling placed = place(owner, chest, 206, 0);
		// Placing consumes the chest from the off hand.
		assertTrue(owner.getOffhandItem().isEmpty());
		assertEquals(biscuit.getUUID(), placed.getUUID());
		assertTrue(placed.isDormant());
		assertEquals(90, placed.getYRot(), "faces the player, to the west");
		assertEquals("Biscuit", placed.getCustomName().getString());
		assertEquals(LootlingTier.GOLDEN, placed.getTier());
		assertEquals(LootlingSkin.SPRUCE, placed.getSkin());
		assertTrue(placed.isOwnedBy(owner));
		// Serial and lock colour carry over, which lets the old key still reach the placed
		// Lootling later in this test.
		assertEquals(biscuit.keySerial(), placed.keySerial());
		assertEquals(biscuit.getLockColor(), placed.getLockColor());
		assertTrue(placed.hasFlag(Lootling.FLAG_SHOW_NAME));
		assertTrue(placed.getUpgrades().getItem(0).is(GAME.<Item>registered("item", "lootlings:magnet_charm")));
		assertTrue(placed.getUpgrades().getItem(1).is(GAME.<Item>registered("item", "lootlings:ender_link")));
		// The keepsake spilled on packing, so none is carried in the chest, and the glowing tag is
		// not kept.
		assertFalse(placed.hasKeepsake());
		assertFalse(placed.hasGlowingTag());

		// A block in the way: nothing. The same chest again while Biscuit is about: a Lootling with a fresh UUID.
		GAME.overworld().setBlockAndUpdate(new BlockPos(209, 64, 0), Blocks.STONE.defaultBlockState());
		GAME.overworld().setBlockAndUpdate(new BlockPos(209, 65, 0), Blocks.STONE.defaultBlockState());
		owner.setItemInHand(InteractionHand.OFF_HAND, copy);
		assertEquals(InteractionResult.FAIL, GAME.useItemOn(owner, InteractionHand.OFF_HAND, new BlockPos(209, 64, 0), Direction.UP));
		assertEquals(1, copy.getCount());
		// The same chest placed while the original is still in the world gives a new UUID, but the
		// name is still copied.
		Lootling twin = place(owner, copy, 212, 0);
		assertNotEquals(biscuit.getUUID(), twin.getUUID());
		assertEquals("Biscuit", twin.getCustomName().getString());

		// Using the key calls the placed Lootling, and that call wakes it.
		GAME.useItem(owner, HAND);
		assertEquals("lootlings.key.call", lastMessage(owner));
		assertFalse(placed.isDormant());
	}

	@Test
	void aFreshChestGivesAnUntamedLootlingOfItsTierAndSkin() {
		ServerPlayer player = player(300, 0);
		// Takes the diamond chest from the creative tab and copies it, so placing it does not use
		// up the tab's own stack.
		ItemStack fresh = GAME.tabContents("lootlings:main").stream()
				.filter(s -> s.getItem() instanceof LootlingChestItem && LootlingChestItem.tier(s) == LootlingTier.DIAMOND)
				.findFirst().orElseThrow().copy();
		assertEquals("Diamond Lootling Chest", fresh.getHoverName().getString());
		Lootling lootling = place(player, fresh, 303, 0);
		assertFalse(lootling.isTame());
		assertTrue(lootling.isDormant());
		assertEquals(LootlingTier.DIAMOND, lootling.getTier());
		assertEquals(LootlingChestItem.skin(fresh), lootling.getSkin());
	}

	@Test
	void aChestKeepsTheWholeLootlingWhenTameNamedOrLoaded() {
		ServerPlayer player = player(400, 0);
		// An untamed Lootling packs into a plain chest with no "sleeps inside" line, but the chest
		// still records its tier and skin.
		ItemStack fresh = LootlingChestItem.of(LootlingTier.IRON, LootlingSkin.BIRCH);
		Lootling plain = place(player, fresh.copy(), 403, 0);
		GAME.attack(player, plain);
		ItemStack chest = chest(drops(403));
		assertFalse(tooltip(chest).contains("sleeps inside"), tooltip(chest));
		assertEquals(LootlingTier.IRON, LootlingChestItem.tier(chest));
		assertEquals(LootlingSkin.BIRCH, LootlingChestItem.skin(chest));

		// A name alone is enough for the chest to keep the Lootling, and the tooltip uses that
		// name.
		Lootling named = place(player, fresh.copy(), 413, 0);
		hold(player, "minecraft:name_tag", 1).set(DataComponents.CUSTOM_NAME, Component.literal("Nemo"));
		GAME.interact(player, named, HAND);
		GAME.attack(player, named);
		chest = chest(drops(413));
		assertTrue(tooltip(chest).contains("Nemo sleeps inside."), tooltip(chest));

		// A socketed charm alone is also enough to keep it. The tooltip then falls back to
		// "Lootling", and placing the chest restores the magnet flag.
		Lootling loaded = place(player, fresh.copy(), 423, 0);
		hold(player, "lootlings:magnet_charm", 1);
		GAME.interact(player, loaded, HAND);
		GAME.attack(player, loaded);
		chest = chest(drops(423)).copy();
		assertTrue(tooltip(chest).contains("Lootling sleeps inside."), tooltip(chest));
		assertTrue(place(player, chest, 426, 0).hasFlag(Lootling.FLAG_MAGNET));

		// A tame one only its owner packs.
		Lootling tame = claimed(player, 433, 0);
		press(player, tame, LootlingMenu.BUTTON_SLEEP);
		// A second player, 3 blocks away, attacks the owner's sleeping Lootling, which is not
		// packed.
		GAME.attack(player(433, 3), tame);
		assertFalse(tame.isRemoved());
	}

	@Test
	void diesDroppingBagSocketsAndKeepsakeAndLeavesTheIndex() {
		ServerPlayer owner = player(500, 0);
		Lootling biscuit = biscuit(owner, 503);
		// Lethal damage from falling out of the world. The 41 ticks let the death finish so the
		// entity is removed.
		assertTrue(GAME.hurt(biscuit, biscuit.damageSources().fellOutOfWorld(), 1000));
		GAME.tick(41);
		assertTrue(biscuit.isRemoved());
		List<ItemStack> drops = drops(503);
		assertEquals(5, count(drops, Items.GOLD_INGOT));
		assertEquals(2, count(drops, Items.BONE));
		assertEquals(1, count(drops, GAME.registered("item", "lootlings:magnet_charm")));
		assertEquals(1, count(drops, GAME.registered("item", "lootlings:ender_link")));
		// Dying drops the bag, socket items and keepsake, but unlike packing it drops no chest.
		assertEquals(0, count(drops, GAME.registered("item", "lootlings:lootling_chest")));
		// Death removes the Lootling's index entry and sends the owner's key the unbound message.
		assertNull(LootlingIndex.get(GAME.server()).get(biscuit.getUUID()));
		assertTrue(GAME.messageKeys(owner).contains("lootlings.key.unbound"), "its key is told");
	}

	@Test
	void aSavedWorldGivesBackEachLootlingAndTheIndex() {
		ServerPlayer owner = player(600, 0);
		Lootling biscuit = biscuit(owner, 603);
		UUID id = biscuit.getUUID();
		// Both the full save tag and the index entry are captured before the reload. They are then
		// compared with the reloaded entity and index for an exact round trip.
		CompoundTag saved = GAME.saved(biscuit);
		LootlingIndex.Entry entry = LootlingIndex.get(GAME.server()).get(id);
		GAME.saveAndReload();
		Lootling loaded = (Lootling) GAME.overworld().getEntity(id);
		assertNotSame(biscuit, loaded);
		assertEquals(saved, GAME.saved(loaded));
		assertTrue(saved.contains("Home"));
		assertEquals(LootlingTier.GOLDEN, loaded.getTier());
		assertEquals(LootlingSkin.SPRUCE, loaded.getSkin());
		assertEquals(LootlingMode.STAY, loaded.getMode());
		assertFalse(loaded.hasFlag(Lootling.FLAG_COLLECT));
		assertTrue(loaded.hasFlag(Lootling.FLAG_SHOW_NAME));
		assertEquals(biscuit.getLockColor(), loaded.getLockColor());
		assertEquals(1, loaded.keySerial());
		assertTrue(loaded.isDormant());
		assertEquals(5, loaded.getInventory().getItem(0).getCount());
		// Both upgrade flags are checked at once with a combined mask.
		assertTrue(loaded.hasFlag(Lootling.FLAG_MAGNET | Lootling.FLAG_ENDER));
		assertEquals(1, loaded.getKeepsake().size());
		assertEquals(entry, LootlingIndex.get(GAME.server()).get(id));
		GAME.useItem(owner, HAND);
		// After the reload, the key still reaches the sleeping Lootling, which answers that it is
		// guarding.
		assertEquals("lootlings.message.summon.guarding", lastMessage(owner));
	}

	@Test
	void readsTheOldMagnetAndEnderLinkKeys() {
		Lootling lootling = claimed(player(700, 0), 703, 0);
		CompoundTag old = GAME.saved(lootling);
		// Builds an older-format save. The id lets loadEntity choose the entity type, and the
		// boolean keys must become a charm in socket 0 and a link in socket 1, with both flags
		// set.
		old.putString("id", "lootlings:lootling");
		old.putBoolean("Magnet", true);
		old.putBoolean("EnderLink", true);
		lootling.discard();
		Lootling loaded = (Lootling) GAME.loadEntity(GAME.overworld(), old);
		assertTrue(loaded.getUpgrades().getItem(0).is(GAME.<Item>registered("item", "lootlings:magnet_charm")));
		assertTrue(loaded.getUpgrades().getItem(1).is(GAME.<Item>registered("item", "lootlings:ender_link")));
		assertTrue(loaded.hasFlag(Lootling.FLAG_MAGNET) && loaded.hasFlag(Lootling.FLAG_ENDER));
	}

	@Test
	void grantsEachAdvancementOnceAndNoneToFakePlayersOrUnknownIds() {
		ServerPlayer player = player(800, 0);
		// Awards go to both the real player and this fake player. Only the real player may end up
		// with them.
		FakePlayer fake = new FakePlayer(GAME.overworld(), "[Fake]");
		for (String id : ADVANCEMENTS) {
			assertFalse(awarded(player, id), id);
			Awards.award(player, id);
			Awards.award(fake, id);
			assertTrue(awarded(player, id), id);
			assertFalse(awarded(fake, id), id);
		}
		// A second pass awards each advancement again. It must stay done without changing anything
		// else.
		for (String id : ADVANCEMENTS) {
			Awards.award(player, id);
			assertTrue(awarded(player, id), id);
		}
		// An unknown id must send the player no message at all.
		Awards.award(player, "no_such_advancement");
		assertEquals(List.of(), GAME.messageKeys(player));
	}

	static long played(Entity near, SoundEvent sound, double within) {
		// Counts recorded plays of that sound event strictly closer than within blocks to the
		// entity's current position.
		return GAME.overworld().sounds().stream()
				.filter(s -> s.sound() == sound && near.position().distanceTo(new Vec3(s.x(), s.y(), s.z())) < within).count();
	}

	@Test
	void speaksStepsAndHurtsButKeepsQuietAsleepOrHidingAndAWildOneSpeaksLower() {
		SoundEvent ambient = GAME.registered("sound_event", "lootlings:entity.lootling.ambient");
		SoundEvent hurt = GAME.registered("sound_event", "lootlings:entity.lootling.hurt");
		ServerPlayer owner = player(900, 0);
		// The stranger stands 5 blocks north of the owner.
		ServerPlayer stranger = player(900, -5);
		Lootling awake = claimed(owner, 908, 0);
		// The sleeping and wild Lootlings stand 30 blocks north and south, far outside the
		// 10-block counting radius around the awake one.
		Lootling asleep = claimed(owner, 900, 30);
		press(owner, asleep, LootlingMenu.BUTTON_SLEEP);
		Lootling wild = GAME.spawn("lootlings:lootling", GAME.overworld(), new Vec3(900, 64, -30));
		wild.setWild(true);
		GAME.overworld().sounds().clear();
		// Damage leaves the wild one at 1 health, which sends it into hiding.
		GAME.hurt(wild, wild.damageSources().playerAttack(stranger), wild.getMaxHealth() - 1);
		assertTrue(wild.isHiding());
		// 150 ticks gives the awake Lootling time to make ambient and step sounds. The sleeping
		// and hiding ones stay silent.
		GAME.tick(150);
		assertTrue(played(awake, ambient, 10) > 0);
		assertTrue(played(awake, SoundEvents.WOOD_STEP, 10) > 0);
		assertEquals(0, played(asleep, ambient, 10));
		assertEquals(0, played(wild, ambient, 10));

		GAME.overworld().sounds().clear();
		// The three hurts run in order, tame, wild, then a lethal one on the sleeper. The hurt
		// pitches therefore come back in that order: tame at 0.95 or above, wild below 0.9. The
		// sleeper's death plays that sound within 1 block of it.
		GAME.hurt(awake, awake.damageSources().playerAttack(stranger), 1);
		GAME.hurt(wild, wild.damageSources().fellOutOfWorld(), 1);
		GAME.hurt(asleep, asleep.damageSources().fellOutOfWorld(), 1000);
		List<Float> pitches = GAME.overworld().sounds().stream().filter(s -> s.sound() == hurt).map(s -> s.pitch()).toList();
		assertEquals(3, pitches.size(), "hurt, hurt, death");
		assertTrue(pitches.get(0) >= 0.95F, "tame: " + pitches);
		assertTrue(pitches.get(1) < 0.9F, "wild: " + pitches);
		assertEquals(1, played(asleep, hurt, 1));
	}
}
