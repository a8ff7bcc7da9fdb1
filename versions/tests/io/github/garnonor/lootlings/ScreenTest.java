package io.github.garnonor.lootlings;

import static io.github.garnonor.lootlings.BagTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.common.ScreenLayout;
import io.github.garnonor.lootlings.v1_21_1.client.LootlingScreen;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Client;

/** H4: the Lootling's screen, drawn by the client, clicked and typed into as the game delivers input. */
class ScreenTest {
	/** The top-left corner of the side panel that the open screen draws. */
	static int[] panel() {
		for (Client.Gui gui : Client.renderScreen(0, 0)) {
			// The side panel is told apart from the window blit by its atlas u, v 0 and width; the
			// first match wins.
			if (gui instanceof Client.Blit b && b.u() == ScreenLayout.PANEL_U && b.v() == 0 && b.width() == ScreenLayout.PANEL_WIDTH) {
				return new int[] {b.x(), b.y()};
			}
		}
		throw new AssertionError("no side panel drawn");
	}

	/** The top-left corner of the command button with that id. */
	static int[] button(int[] panel, int id) {
		// Ids fill the grid row by row, three to a row, so id 7 sits in row 2, column 1.
		int r = id / 3, c = id % 3; // as ScreenLayout.BUTTONS lays them out
		return new int[] {panel[0] + ScreenLayout.BUTTON_COLUMNS[c], panel[1] + ScreenLayout.BUTTON_ROWS[r]};
	}

	static void press(int[] panel, int id) {
		int[] at = button(panel, id);
		// Buttons take clicks at offsets 0 through 21 on each axis and miss at 22, so +11 lands
		// mid-button.
		Client.click(at[0] + 11, at[1] + 11, 0);
	}

	/** "u,v" of the atlas piece drawn at (x, y), or "none". */
	static String uv(List<Client.Gui> drawn, int x, int y) {
		for (Client.Gui gui : drawn) {
			if (gui instanceof Client.Blit b && b.x() == x && b.y() == y) {
				return b.u() + "," + b.v();
			}
		}
		return "none";
	}

	static String uv(int x, int y) {
		return uv(Client.renderScreen(0, 0), x, y);
	}

	/** The lines of the tooltip shown with the cursor at (x, y). */
	static List<String> tooltip(int x, int y) {
		List<String> lines = new ArrayList<>();
		for (Client.Gui gui : Client.renderScreen(x, y)) {
			if (gui instanceof Client.Tooltip t) {
				t.lines().forEach(line -> lines.add(line.getString()));
			}
		}
		return lines;
	}

	static boolean item(List<Client.Gui> drawn, int x, int y, ItemStack stack) {
		return drawn.stream().anyMatch(g -> g instanceof Client.ItemDraw i && i.x() == x && i.y() == y
				&& ItemStack.matches(i.stack(), stack));
	}

	@Test
	void showsTheBagTheInventoryAndTheSidePanel() {
		ServerPlayer owner = fresh();
		Lootling lootling = place(owner, LootlingTier.IRON, true);
		lootling.getInventory().setItem(35, new ItemStack(Items.COAL, 7));
		owner.getInventory().setItem(1, new ItemStack(Items.APPLE));
		game.hurt(lootling, game.overworld().damageSources().generic(), 13);
		game.interact(owner, lootling, HAND);
		assertInstanceOf(LootlingScreen.class, Client.minecraft().screen);
		int[] p = panel();
		int left = p[0] - 180, top = p[1];
		List<Client.Gui> drawn = Client.renderScreen(0, 0);
		// The GUI texture from the mod's resources: four rows of the bag, the inventory beneath.
		Client.Blit window = (Client.Blit) drawn.stream().filter(Client.Blit.class::isInstance).findFirst().get();
		assertEquals("lootlings:textures/gui/lootling.png", window.texture().toString());
		assertNotNull(LootlingScreen.class.getResource("/assets/lootlings/textures/gui/lootling.png"));
		// The window is 176 wide, so the panel starts 4 pixels past it; its height 89 is four
		// 18-pixel rows plus 17 above them.
		assertEquals(List.of(left, top, 0, 0, 176, 4 * 18 + 17),
				List.of(window.x(), window.y(), window.u(), window.v(), window.width(), window.height()));
		// The inventory part follows at v 126, directly beneath the bag rows.
		assertEquals("0,126", uv(drawn, left, top + 4 * 18 + 17));
		// Bag slot 35 is the last of four rows of nine: row 3, column 8, so it sits 8 * 18 right
		// of x 8 and 3 * 18 below y 18.
		assertTrue(item(drawn, left + 8 + 8 * 18, top + 18 + 3 * 18, new ItemStack(Items.COAL, 7)));
		// Player slot 1 is the second hotbar slot, drawn 161 below the top.
		assertTrue(item(drawn, left + 8 + 18, top + 161, new ItemStack(Items.APPLE)));
		// The panel: its preview, its health (13 of 26) in amber, its name, the buttons (follow, collect, guard on).
		assertTrue(drawn.contains(new Client.EntityDraw((Lootling) Client.copyOf(lootling), p[0] + 5, p[1] + 5, p[0] + 75, p[1] + 47, 23)));
		assertEquals(13.0F, lootling.getHealth());
		// 13 of 26 health is half, so the amber bar is 35 pixels wide.
		assertTrue(drawn.contains(new Client.Fill(p[0] + 5, p[1] + 50, p[0] + 5 + 35, p[1] + 55, 0xFFE8C33A)));
		assertTrue(drawn.contains(new Client.Text(lootling.getDisplayName().getString(), p[0] + 8, p[1] + 60, 0xFFFFFFFF, true)));
		String frames = "";
		for (int id = 0; id < 9; id++) {
			int[] at = button(p, id);
			frames += uv(drawn, at[0], at[1]) + " ";
		}
		// 220,180 is the pressed or on frame and 176,180 the off frame: ids 0, 3 and 4 are on.
		assertEquals("220,180 176,180 176,180 220,180 220,180 176,180 176,180 176,180 176,180 ", frames);
		// The sockets: iron bands, no magnet charm nor ender link, the bound lock's colour; the sleep toggle.
		int sockets = p[1] + ScreenLayout.SOCKETS_Y;
		assertEquals("16,240 80,240 96,240 206,202", uv(drawn, p[0] + 5, sockets) + " " + uv(drawn, p[0] + 23, sockets)
				+ " " + uv(drawn, p[0] + 41, sockets) + " " + uv(drawn, p[0] + 63, p[1] + 7));
		assertTrue(drawn.contains(new Client.Fill(p[0] + 62, sockets + 7, p[0] + 72, sockets + 13,
				lootling.getLockColor().getTextureDiffuseColor())));
	}

	@Test
	void commandButtonsSendTheirIds() {
		ServerPlayer owner = fresh();
		Lootling lootling = place(owner, LootlingTier.IRON, true);
		game.interact(owner, lootling, HAND);
		lootling.getInventory().setItem(3, new ItemStack(Items.BONE));
		owner.getInventory().setItem(9, new ItemStack(Items.BONE, 3));
		owner.getInventory().setItem(10, new ItemStack(Items.COAL, 2));
		int[] p = panel();
		List<String> states = new ArrayList<>();
		// Button 6 is pressed twice, first with shift (a negative id) and then without, so each
		// deposit is checked.
		for (int id : new int[] {1, 2, 0, 3, 4, 5, -6, 6, 7}) { // -6: deposit with shift held
			Client.holdKey("key.keyboard.left.shift", id < 0);
			press(p, Math.abs(id));
			states.add(state(lootling));
		}
		// Shift is released so that later clicks are not shift-clicks.
		Client.holdKey("key.keyboard.left.shift", false);
		// The shift deposit moves only the bones, which match a bag stack; the plain one moves the
		// coal too, and 7 empties the bag.
		assertEquals(List.of("stay collect guard [1 bone]", "wander collect guard [1 bone]", "follow collect guard [1 bone]",
				"follow guard [1 bone]", "follow [1 bone]", "follow [1 bone]", "follow [4 bone]", "follow [4 bone, 2 coal]",
				"follow []"), states);
		int[] take = button(p, 7);
		assertEquals("220,180", uv(take[0], take[1])); // just pressed
		// The lock button opens the palette in place of the buttons; a swatch paints the lock.
		press(p, 8);
		List<Client.Gui> drawn = Client.renderScreen(0, 0);
		// With the palette open nothing is drawn where the first button sits.
		assertEquals("none", uv(drawn, p[0] + 5, p[1] + 72));
		// Swatches sit on an 18-pixel grid; black is column 3, row 3, filled 1 pixel in from each
		// edge.
		int black = p[0] + ScreenLayout.PALETTE_X + 3 * 18, y = p[1] + ScreenLayout.PALETTE_Y + 3 * 18;
		assertTrue(drawn.contains(new Client.Fill(black + 1, y + 1, black + 15, y + 15, DyeColor.BLACK.getTextureDiffuseColor())));
		Client.click(black + 8, y + 8, 0);
		assertEquals(DyeColor.BLACK, lootling.getLockColor());
		// Painting closes the palette, and the follow button is drawn on again.
		assertEquals("220,180", uv(p[0] + 5, p[1] + 72));
		// The sleep toggle puts it to sleep and wakes it.
		Client.click(p[0] + 68, p[1] + 12, 0);
		assertTrue(lootling.isDormant());
		// The toggle's new frame is checked only after a tick.
		game.tick(1);
		assertEquals("216,202", uv(p[0] + 63, p[1] + 7));
		Client.click(p[0] + 68, p[1] + 12, 0);
		assertFalse(lootling.isDormant());
		// The eyes: the name's shows it, the bands' socket hides them.
		Client.click(p[0] + 68, p[1] + 63, 0);
		Client.click(p[0] + 12, p[1] + 171, 0);
		assertTrue(lootling.showsName() && !lootling.showsBands());
	}

	@Test
	void clicksLandOnTheButtonUnderThem() {
		ServerPlayer owner = fresh();
		Lootling lootling = place(owner, LootlingTier.WOODEN, true);
		game.interact(owner, lootling, HAND);
		int[] p = panel(), stay = button(p, 1), wander = button(p, 2);
		Client.click(stay[0], stay[1], 0);
		assertEquals(LootlingMode.STAY, lootling.getMode());
		// These two clicks fall just outside the 22-pixel buttons and must change nothing.
		Client.click(stay[0] + 22, stay[1] + 10, 0); // the gap between stay and wander
		Client.click(wander[0] + 10, wander[1] + 22, 0); // just below wander
		assertEquals(LootlingMode.STAY, lootling.getMode());
		Client.click(wander[0] + 21, wander[1] + 21, 0);
		assertEquals(LootlingMode.WANDER, lootling.getMode());
		// With the palette open, a click between swatches closes it, paints nothing and presses nothing beneath.
		DyeColor lock = lootling.getLockColor();
		press(p, 8);
		// This point lies between swatches.
		Client.click(p[0] + 5 + 16, p[1] + 72 + 1, 0);
		assertEquals(lock + " wander", lootling.getLockColor() + " " + lootling.getMode().id());
		game.tick(1);
		// After a tick the closed palette gives way to the buttons, the first drawn off now that
		// wander is the mode.
		assertEquals("176,180", uv(p[0] + 5, p[1] + 72));
		Client.click(stay[0] + 5, stay[1] + 5, 1); // a right click presses too
		assertEquals(LootlingMode.STAY, lootling.getMode());
	}

	/** Which of the rename pencil, the name's eye and the sleep toggle the screen draws. */
	static String icons(int[] p) {
		List<Client.Gui> drawn = Client.renderScreen(0, 0);
		return uv(drawn, p[0] + 53, p[1] + 59) + " " + uv(drawn, p[0] + 64, p[1] + 59) + " " + uv(drawn, p[0] + 63, p[1] + 7);
	}

	@Test
	void theOwnerSeesTheSleepToggleAndManagersTheNameTools() throws IOException {
		ServerPlayer dev = fresh();
		game.interact(dev, place(dev, LootlingTier.WOODEN, true), HAND);
		// Pencil, eye and sleep toggle, in that order.
		assertEquals("176,202 196,202 206,202", icons(panel()));
		// An untamed sleeper: anyone manages it, no one owns it.
		game.interact(dev, place(dev, LootlingTier.WOODEN, false), HAND);
		// With no owner the sleep toggle is not drawn, while the name tools stay.
		assertEquals("176,202 196,202 none", icons(panel()));
		// Someone else's, open to all: none of them, and clicks there do nothing.
		Lootling theirs = place(game.addPlayer("Other"), LootlingTier.WOODEN, true);
		openOthers(dev, theirs);
		int[] p = panel();
		assertEquals("none none none", icons(p));
		assertEquals(List.of(), tooltip(p[0] + 10, p[1] + 62));
		Client.click(p[0] + 68, p[1] + 12, 0);
		Client.click(p[0] + 10, p[1] + 62, 0);
		Client.type("Mine"); // no box opened: its "e" is the inventory key, which closes the screen
		assertNull(Client.minecraft().screen);
		// Neither click took effect: it is awake and unnamed.
		assertFalse(theirs.isDormant() || theirs.hasCustomName());
	}

	@Test
	void theNameBoxSavesOnEnterAndClickAwayAndEscapeDiscards() {
		ServerPlayer owner = fresh();
		Lootling lootling = place(owner, LootlingTier.WOODEN, true);
		game.interact(owner, lootling, HAND);
		int[] p = panel();
		Client.click(p[0] + 10, p[1] + 62, 0);
		Client.type("Pebble"); // its "e" does not close the screen while the box has the keys
		assertTrue(Client.renderScreen(0, 0).contains(new Client.Text("Pebble", p[0] + 8, p[1] + 60, 0xFFFFFFFF, true)));
		Client.pressKey("key.keyboard.enter");
		assertEquals("Pebble", lootling.getCustomName().getString());
		game.tick(1);
		Client.click(p[0] + 10, p[1] + 62, 0);
		Client.type(" Jr");
		// Clicking elsewhere saves what was typed.
		Client.click(p[0] - 100, p[1] + 10, 0); // away, on the bag
		assertEquals("Pebble Jr", lootling.getCustomName().getString());
		game.tick(1);
		Client.click(p[0] + 10, p[1] + 62, 0);
		Client.type("zzz");
		Client.pressKey("key.keyboard.escape");
		assertEquals("Pebble Jr", lootling.getCustomName().getString());
		// The first escape drops the typing and leaves the screen open.
		assertSame(LootlingScreen.class, Client.minecraft().screen.getClass());
		// Escape again closes the screen and the menu.
		Client.pressKey("key.keyboard.escape");
		assertNull(Client.minecraft().screen);
		// Closing puts the player back on their own inventory menu.
		assertSame(owner.inventoryMenu, owner.containerMenu);
	}

	@Test
	void hoveringShowsWhatAControlDoes() {
		ServerPlayer owner = fresh();
		Lootling lootling = place(owner, LootlingTier.IRON, true);
		game.hurt(lootling, game.overworld().damageSources().generic(), 13);
		game.interact(owner, lootling, HAND);
		int[] p = panel(), follow = button(p, 0), collect = button(p, 3);
		assertEquals(List.of("Follow", "Follow you."), tooltip(follow[0] + 5, follow[1] + 5));
		assertEquals(List.of("Collect", "Pick up items nearby.", "On"), tooltip(collect[0] + 5, collect[1] + 5));
		int sockets = p[1] + ScreenLayout.SOCKETS_Y + 8;
		// +8 is the middle of a socket row; sockets lie 18 apart, so x 13 is the bands and 31 the
		// magnet charm.
		assertEquals(List.of("Iron", "36 slots, 13 hearts, 4 damage"), tooltip(p[0] + 13, sockets));
		assertEquals(List.of("Magnet Charm", "Empty socket"), tooltip(p[0] + 31, sockets));
		assertEquals(List.of("Health: 13 / 26", "Items collected: 0"), tooltip(p[0] + 40, p[1] + 52));
		assertEquals(List.of("Sleep", "Put it to sleep."), tooltip(p[0] + 68, p[1] + 12));
		assertEquals(List.of("Rename"), tooltip(p[0] + 10, p[1] + 62));
		assertEquals(List.of("Name tag", "Hidden"), tooltip(p[0] + 68, p[1] + 63));
	}
}
