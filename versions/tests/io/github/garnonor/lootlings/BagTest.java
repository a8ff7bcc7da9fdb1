package io.github.garnonor.lootlings;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v1_21_1.client.LootlingScreen;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.item.LootlingChestItem;
import io.github.garnonor.lootlings.v1_21_1.menu.LootlingMenu;
import io.github.garnonor.lootlings.v1_21_1.registry.ModItems;
import io.github.garnonor.lootlings.v1_21_1.registry.ModSounds;
import io.github.garnonor.lootlings.v1_21_1.world.LootlingIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.Client;
import standin.Game;

/** C1 to C4: the Lootling's bag -- its menu, its slots, its buttons and its name. */
class BagTest {
	static final Game game = Game.shared();
	static final InteractionHand HAND = InteractionHand.MAIN_HAND;
	static final ClickType PICKUP = ClickType.PICKUP, SHIFT = ClickType.QUICK_MOVE;
	static int spot;

	/** "Dev" at the spawn, empty-handed, no menu; earlier Lootlings and sounds gone. */
	static ServerPlayer fresh() {
		ServerPlayer dev = game.player();
		game.closeMenu(dev);
		game.overworld().getEntitiesOfClass(Lootling.class, new AABB(dev.blockPosition()).inflate(32)).forEach(Entity::discard);
		dev.getInventory().clearContent();
		dev.setPos(0.5, 64, 0.5);
		game.overworld().sounds().clear();
		return dev;
	}

	/** A fresh Lootling chest placed by the player near the spawn; claimed with a blank key if tame. */
	static Lootling place(ServerPlayer player, LootlingTier tier, boolean tame) {
		BlockPos ground = new BlockPos(2, 63, -4 + spot++ % 9);
		player.setItemInHand(HAND, LootlingChestItem.of(tier, LootlingSkin.OAK));
		game.useItemOn(player, HAND, ground, Direction.UP);
		Lootling lootling = game.overworld().getEntitiesOfClass(Lootling.class, new AABB(ground.above())).get(0);
		if (tame) {
			player.setItemInHand(HAND, new ItemStack(ModItems.LOOTLING_KEY.get()));
			game.interact(player, lootling, HAND);
		}
		player.setItemInHand(HAND, ItemStack.EMPTY);
		return lootling;
	}

	static void ownerOnly(boolean on) throws IOException {
		String file = Files.readString(game.serverConfigFile());
		Files.writeString(game.serverConfigFile(), file.replace("ownerOnly = " + !on, "ownerOnly = " + on));
		game.reloadConfig();
	}

	/** The player opens someone else's Lootling, ownerOnly being off meanwhile. */
	static void openOthers(ServerPlayer player, Lootling lootling) throws IOException {
		ownerOnly(false);
		try {
			game.interact(player, lootling, HAND);
		} finally {
			ownerOnly(true);
		}
	}

	static String told(ServerPlayer player) {
		List<String> keys = game.messageKeys(player);
		return keys.isEmpty() ? "" : keys.get(keys.size() - 1);
	}

	static boolean sounded(SoundEvent sound) {
		return game.overworld().sounds().stream().anyMatch(s -> s.sound() == sound);
	}

	/** "count item" of each stack. */
	static String contents(Container container) {
		List<String> stacks = new ArrayList<>();
		for (int i = 0; i < container.getContainerSize(); i++) {
			ItemStack stack = container.getItem(i);
			if (!stack.isEmpty()) {
				stacks.add(stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
			}
		}
		return String.join(", ", stacks);
	}

	/** Its mode, toggles, sleep and bag, in one line. */
	static String state(Lootling lootling) {
		return lootling.getMode().id() + (lootling.hasFlag(Lootling.FLAG_COLLECT) ? " collect" : "")
				+ (lootling.hasFlag(Lootling.FLAG_GUARD) ? " guard" : "") + (lootling.isDormant() ? " asleep" : "")
				+ " [" + contents(lootling.getInventory()) + "]";
	}

	@Test
	void theOwnersInteractionOpensTheBag() throws IOException {
		ServerPlayer owner = fresh();
		Lootling lootling = place(owner, LootlingTier.IRON, true);
		lootling.getInventory().setItem(35, new ItemStack(Items.COAL, 3));
		game.interact(owner, lootling, HAND);
		LootlingMenu menu = (LootlingMenu) owner.containerMenu;
		assertEquals(4 * 9 + 36 + 2, menu.slots.size());
		assertEquals(3, menu.getSlot(35).getItem().getCount());
		// The client opened its copy of the menu in the Lootling's screen.
		assertInstanceOf(LootlingScreen.class, Client.minecraft().screen);
		LootlingMenu seen = (LootlingMenu) Client.minecraft().player.containerMenu;
		assertEquals(3, seen.getSlot(35).getItem().getCount());
		assertSame(Client.copyOf(lootling), seen.lootling());
		assertTrue(lootling.isViewed() && sounded(ModSounds.OPEN.get()));
		Client.pressKey("key.keyboard.escape");
		assertSame(owner.inventoryMenu, owner.containerMenu);
		assertFalse(lootling.isViewed());
		assertTrue(sounded(ModSounds.CLOSE.get()));
		// A stranger is refused (a shake and a message), unless ownerOnly is off.
		ServerPlayer stranger = game.addPlayer("Stranger");
		game.interact(stranger, lootling, HAND);
		assertSame(stranger.inventoryMenu, stranger.containerMenu);
		assertEquals("lootlings.message.not_yours", told(stranger));
		assertTrue(game.overworld().entityEvents().contains(new Level.EntityEvent(lootling, Lootling.EVENT_REFUSE)));
		openOthers(stranger, lootling);
		assertInstanceOf(LootlingMenu.class, stranger.containerMenu);
		// Walking 9 blocks away closes it.
		game.interact(owner, lootling, HAND);
		game.clickMenuButton(owner, LootlingMenu.BUTTON_STAY);
		owner.setPos(lootling.getX() + 9, 64, lootling.getZ());
		game.tick(1);
		assertSame(owner.inventoryMenu, owner.containerMenu);
		assertNull(Client.minecraft().screen);
		// Hurt and hiding, it closes and will not open.
		owner.setPos(0.5, 64, 0.5);
		game.interact(owner, lootling, HAND);
		game.hurt(lootling, game.overworld().damageSources().generic(), 15);
		lootling.setFlag(Lootling.FLAG_HIDING, true);
		game.tick(1);
		assertSame(owner.inventoryMenu, owner.containerMenu);
		game.interact(owner, lootling, HAND);
		assertSame(owner.inventoryMenu, owner.containerMenu);
		assertEquals("lootlings.message.hiding", told(owner));
	}

	@Test
	void slotsKeepChestsOutAndModulesInTheirSockets() throws IOException {
		ServerPlayer owner = fresh();
		Lootling lootling = place(owner, LootlingTier.WOODEN, true);
		Inventory inventory = owner.getInventory();
		inventory.setItem(9, LootlingChestItem.of(LootlingTier.IRON, LootlingSkin.OAK));
		inventory.setItem(10, new ItemStack(ModItems.MAGNET_CHARM.get()));
		inventory.setItem(11, new ItemStack(ModItems.ENDER_LINK.get(), 2));
		inventory.setItem(12, new ItemStack(Items.BONE, 5));
		game.interact(owner, lootling, HAND);
		int main = 27, magnet = 63, ender = 64;
		// A Lootling chest goes neither into the bag nor into a socket, clicked or shift-clicked.
		for (int slot : new int[] {main, 0, magnet, main}) {
			game.clickSlot(owner, slot, 0, PICKUP);
		}
		game.clickSlot(owner, main, 0, SHIFT);
		assertTrue(lootling.getInventory().isEmpty() && lootling.getUpgrades().isEmpty());
		assertTrue(inventory.getItem(9).is(ModItems.LOOTLING_CHEST.get()));
		// Shift-click sends a module to its socket; a socket takes only its own module, one of it.
		game.clickSlot(owner, main + 1, 0, SHIFT);
		assertTrue(lootling.getUpgrades().getItem(0).is(ModItems.MAGNET_CHARM.get()) && lootling.hasFlag(Lootling.FLAG_MAGNET));
		for (int slot : new int[] {main + 2, magnet, ender}) {
			game.clickSlot(owner, slot, 0, PICKUP);
		}
		assertEquals(1, lootling.getUpgrades().getItem(1).getCount());
		assertEquals(1, owner.containerMenu.getCarried().getCount());
		game.clickSlot(owner, main + 2, 0, PICKUP);
		// Other items go into the bag, and back.
		game.clickSlot(owner, main + 3, 0, SHIFT);
		assertEquals("5 bone", contents(lootling.getInventory()));
		game.clickSlot(owner, 0, 0, SHIFT);
		assertTrue(lootling.getInventory().isEmpty() && inventory.getItem(8).is(Items.BONE));
		// Only a manager takes a module out.
		ServerPlayer stranger = game.addPlayer("Stranger");
		openOthers(stranger, lootling);
		game.clickSlot(stranger, magnet, 0, PICKUP);
		game.clickSlot(stranger, magnet, 0, SHIFT);
		assertTrue(stranger.containerMenu.getCarried().isEmpty() && !lootling.getUpgrades().getItem(0).isEmpty());
		game.clickSlot(owner, magnet, 0, SHIFT);
		assertTrue(lootling.getUpgrades().getItem(0).isEmpty() && !lootling.hasFlag(Lootling.FLAG_MAGNET));
	}

	@Test
	void buttonsGiveOrdersAndDressIt() {
		ServerPlayer owner = fresh();
		Lootling lootling = place(owner, LootlingTier.IRON, true);
		game.interact(owner, lootling, HAND);
		List<String> states = new ArrayList<>();
		for (int id : new int[] {1, 2, 0, 3, 4, 3, 4, 15, 15, 15, 1}) {
			game.clickMenuButton(owner, id);
			states.add(state(lootling));
		}
		assertEquals(List.of("stay collect guard []", "wander collect guard []", "follow collect guard []", "follow guard []",
				"follow []", "follow collect []", "follow collect guard []", "follow collect guard asleep []",
				"follow collect guard []", "follow collect guard asleep []", "stay collect guard []"), states);
		// Guard off drops the target.
		LivingEntity zombie = game.spawn("minecraft:zombie", game.overworld(), new Vec3(5, 64, 5));
		lootling.setTarget(zombie);
		game.clickMenuButton(owner, LootlingMenu.BUTTON_GUARD);
		assertNull(lootling.getTarget());
		zombie.discard();
	}

	@Test
	void sortDepositAndTakeAll() {
		ServerPlayer owner = fresh();
		Lootling lootling = place(owner, LootlingTier.WOODEN, true);
		Container bag = lootling.getInventory();
		game.interact(owner, lootling, HAND);
		// Sort merges the stacks and orders them by item, larger first; the client's menu follows.
		bag.setItem(0, new ItemStack(Items.BONE, 10));
		bag.setItem(1, new ItemStack(Items.COAL, 5));
		bag.setItem(2, new ItemStack(Items.BONE, 60));
		bag.setItem(4, new ItemStack(Items.COAL, 64));
		game.clickMenuButton(owner, LootlingMenu.BUTTON_SORT);
		assertEquals("64 coal, 5 coal, 64 bone, 6 bone", contents(bag));
		assertEquals(5, Client.minecraft().player.containerMenu.getSlot(1).getItem().getCount());
		// Deposit matching takes from the main inventory only what the bag holds; deposit the rest of it.
		bag.clearContent();
		bag.setItem(0, new ItemStack(Items.COAL));
		Inventory inventory = owner.getInventory();
		inventory.setItem(0, new ItemStack(Items.COAL, 10));
		inventory.setItem(9, new ItemStack(Items.COAL, 20));
		inventory.setItem(10, new ItemStack(Items.BONE, 5));
		game.clickMenuButton(owner, LootlingMenu.BUTTON_DEPOSIT_MATCHING);
		assertEquals("21 coal | 10 coal, 5 bone", contents(bag) + " | " + contents(inventory));
		game.clickMenuButton(owner, LootlingMenu.BUTTON_DEPOSIT);
		assertEquals("21 coal, 5 bone | 10 coal", contents(bag) + " | " + contents(inventory));
		// Take all empties the bag onto the player's stacks, then into free slots.
		game.clickMenuButton(owner, LootlingMenu.BUTTON_TAKE);
		assertEquals(" | 31 coal, 5 bone", contents(bag) + " | " + contents(inventory));
		assertEquals(5, inventory.getItem(9).getCount());
	}

	/** Button ids -1 to 32 pressed by the player: y done, n refused (not_yours), - not a button. */
	static String presses(ServerPlayer player) {
		StringBuilder row = new StringBuilder();
		for (int id = -1; id <= 32; id++) {
			int before = game.messageKeys(player).size();
			boolean handled = game.clickMenuButton(player, id);
			boolean refused = game.messageKeys(player).size() > before;
			row.append(!handled ? '-' : !refused ? 'y' : told(player).equals("lootlings.message.not_yours") ? 'n' : '?');
		}
		return row.toString();
	}

	@Test
	void ordersAndSleepAreTheOwnersLookAndNameAManagers() throws IOException {
		ServerPlayer dev = fresh();
		ServerPlayer stranger = game.addPlayer("Stranger");
		Lootling tame = place(dev, LootlingTier.IRON, true);
		openOthers(stranger, tame);
		DyeColor lock = tame.getLockColor();
		assertEquals("-nnnnnyyy-y" + "n".repeat(22) + "-", presses(stranger));
		assertEquals(lock, tame.getLockColor());
		game.interact(dev, tame, HAND);
		assertEquals("-yyyyyyyy-" + "y".repeat(23) + "-", presses(dev));
		// 10 to 14 toggled what it shows (bands, magnet, ender link, lock, name); 16 + n paints dye n.
		for (int flag = Lootling.FLAG_HIDE_BANDS; flag <= Lootling.FLAG_SHOW_NAME; flag <<= 1) {
			assertTrue(tame.hasFlag(flag));
		}
		assertEquals(DyeColor.byId(15), tame.getLockColor());
		// An untamed sleeper: anyone manages it, no one owns it.
		game.interact(dev, place(dev, LootlingTier.IRON, false), HAND);
		assertEquals("-nnnnnyyy-yyyyyyn" + "y".repeat(16) + "-", presses(dev));
	}

	@Test
	void renamesThroughTheNameStrip() {
		ServerPlayer owner = fresh();
		Lootling lootling = place(owner, LootlingTier.WOODEN, true);
		game.interact(owner, lootling, HAND);
		int[] panel = ScreenTest.panel();
		Client.click(panel[0] + 10, panel[1] + 62, 0);
		Client.type("  Pebble ");
		Client.pressKey("key.keyboard.enter");
		assertEquals("Pebble", lootling.getCustomName().getString());
		assertEquals("Pebble", LootlingIndex.get(game.server()).get(lootling.getUUID()).name());
		// The name is filtered, trimmed and cut to 32 characters; a blank one clears it.
		lootling.rename(owner, "  Pip\u00a7\u0007 the Magnificent, Keeper of Old Socks ");
		assertEquals("Pip the Magnificent, Keeper of O", lootling.getCustomName().getString());
		lootling.rename(owner, " \t ");
		assertFalse(lootling.hasCustomName());
		assertEquals("", LootlingIndex.get(game.server()).get(lootling.getUUID()).name());
		// A rename arriving from a player who no longer manages it is refused.
		Lootling untamed = place(owner, LootlingTier.WOODEN, false);
		game.interact(owner, untamed, HAND);
		Client.click(panel[0] + 10, panel[1] + 62, 0);
		Client.type("Mine");
		ServerPlayer claimer = game.addPlayer("Claimer");
		claimer.setItemInHand(HAND, new ItemStack(ModItems.LOOTLING_KEY.get()));
		game.interact(claimer, untamed, HAND);
		Client.pressKey("key.keyboard.enter");
		assertFalse(untamed.hasCustomName());
		assertEquals("lootlings.message.not_yours", told(owner));
	}
}
