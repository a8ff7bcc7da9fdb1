/*
 * Checks what the client shows for a Lootling and its items: texture layers and tints, name tags,
 * the animated lid, legs and face, snooze and portal particles, item models, tooltips, creative
 * tab contents and the config screen. Most tests share one Game from Game.shared() and spawn and
 * claim a Lootling with claimed at their own x offset from the player. They change it through
 * server interactions and menu buttons, then render a client copy and read the Frame's draws. The
 * animator rule test drives LootlingMotion and LootlingAnimator directly, without a world. Because
 * the Game is shared and not reset here, tests undo their own changes, such as discarding the wild
 * Lootling and restoring the day time and config.
 */
package io.github.garnonor.lootlings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import io.github.garnonor.lootlings.common.LootlingAnimator;
import io.github.garnonor.lootlings.common.LootlingGeometry;
import io.github.garnonor.lootlings.common.LootlingMotion;
import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v1_21_1.client.SnoozeParticle;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.item.LootlingChestItem;
import io.github.garnonor.lootlings.v1_21_1.menu.LootlingMenu;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import standin.Calls;
import standin.Client;
import standin.Game;

/** H1 to H3, H5, H6: the Lootling, its items and its config as the client shows them. */
class ClientViewTest {
	/**
	 * Prefix of every entity texture path. The output of textures() is compared against this
	 * prefix plus a file name.
	 */
	static final String SKINS = "lootlings:textures/entity/lootling/";

	@Test
	void rendersSkinBandsLockGlowAndNameTag() throws Exception {
		Game game = Game.shared();
		Lootling lootling = claimed(game, 3);
		// The bands go on in order, iron then golden then diamond, because each tier needs the one
		// before it.
		for (String item : List.of("minecraft:cherry_planks", "minecraft:red_dye", "lootlings:iron_bands",
				"lootlings:golden_bands", "lootlings:diamond_bands")) {
			use(game, stack(item), lootling);
		}
		use(game, nameTag("Pip"), lootling);
		game.tick(1);
		Client.lookAt(lootling);
		Client.Frame frame = render(lootling);
		// Only the highest bands layer, diamond, is drawn, between the skin and the lock. Draw
		// index 2 is the lock, tinted red by the dye.
		assertEquals(List.of(SKINS + "cherry.png", SKINS + "bands_diamond.png", SKINS + "lock.png"), textures(frame));
		assertEquals(DyeColor.RED.getTextureDiffuseColor(), frame.draws.get(2).color());
		// Even though it is named and looked at, no name tag is shown yet. The menu button turns
		// that on, while the bands button turns the bands off.
		assertEquals(List.of(), frame.nameTags);

		clickButtons(game, lootling, LootlingMenu.BUTTON_SHOW_BANDS, LootlingMenu.BUTTON_SHOW_NAME);
		frame = render(lootling);
		assertEquals(List.of(SKINS + "cherry.png", SKINS + "lock.png"), textures(frame));
		assertEquals(List.of("Pip"), frame.nameTags.stream().map(Component::getString).toList());
		// Looking away hides the name tag again, so the tag shows only on the entity being looked
		// at.
		Client.lookAt(null);
		assertEquals(List.of(), render(lootling).nameTags);

		// A wild one, out of a loot chest, glows.
		String config = Files.readString(game.serverConfigFile());
		// Editing the config text forces every loot chest to wake as a wild Lootling. The replace
		// only takes effect while the file holds the default line exactly as written.
		Files.writeString(game.serverConfigFile(), config.replace("wildChance = 0.12", "wildChance = 1.0"));
		game.reloadConfig();
		BlockPos chest = new BlockPos(-4, 64, 4);
		game.overworld().setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
		((ChestBlockEntity) game.overworld().getBlockEntity(chest)).setLootTable(BuiltInLootTables.SIMPLE_DUNGEON, 7L);
		game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		// An empty-handed right-click on the chest top would open it, but with chance 1.0 it wakes
		// a Lootling instead.
		game.useItemOn(game.player(), InteractionHand.MAIN_HAND, chest, Direction.UP);
		// The original config is written back and reloaded before the checks, so a failure below
		// does not leave the shared game with wildChance at 1.0.
		Files.writeString(game.serverConfigFile(), config);
		game.reloadConfig();
		Lootling wild = game.overworld().getEntitiesOfClass(Lootling.class, new AABB(chest).inflate(1)).get(0);
		game.tick(1);
		// A wild one shows the oak skin plus the glow layer, with no lock drawn.
		assertEquals(List.of(SKINS + "oak.png", SKINS + "glow.png"), textures(render(wild)));
		// It is discarded so it does not stay in the shared world for later tests.
		wild.discard();
	}

	@Test
	void walksChompsAndSleepsEachFrame() {
		Game game = Game.shared();
		Lootling lootling = claimed(game, 10);
		List<Float> lid = new ArrayList<>();
		List<Float> leg = new ArrayList<>();
		// The lid and front-left leg rotations are sampled each tick for 30 ticks while it walks
		// toward its owner, 10 blocks away.
		for (int i = 0; i < 30; i++) {
			game.tick(1);
			Map<String, Client.Pose> parts = render(lootling).draws.get(0).parts();
			lid.add(parts.get("lid").xRot());
			leg.add(parts.get("leg_front_left").xRot());
		}
		assertTrue(lootling.distanceTo(game.player()) < 6, "it walked to its owner");
		// Spread is max minus min over the samples, so a leg swing above 0.8 and a lid bob above
		// 0.2 show that both animate.
		assertTrue(spread(leg) > 0.8F, "legs " + leg);
		assertTrue(spread(lid) > 0.2F, "lid " + lid);

		game.tick(40);
		game.overworld().broadcastEntityEvent(lootling, Lootling.EVENT_CHOMP);
		lid.clear();
		for (int i = 0; i < 16; i++) {
			game.tick(1);
			lid.add(render(lootling).draws.get(0).parts().get("lid").xRot());
		}
		// A negative lid xRot means open: it must swing past -0.8 within 16 frames and be back
		// above -0.3 by the last frame.
		assertTrue(lid.stream().anyMatch(rot -> rot < -0.8F), "opens " + lid);
		assertTrue(lid.get(lid.size() - 1) > -0.3F, "closes " + lid);

		// Staying at night it sleeps: sleepy eyes, and snooze particles rise.
		game.player().setShiftKeyDown(true);
		use(game, ItemStack.EMPTY, lootling);
		game.player().setShiftKeyDown(false);
		// 18000 is midnight in the day cycle.
		game.overworld().setDayTime(18000);
		game.tick(40);
		// The sleepy eye parts replace the open eyes, since only one eye mode shows at a time.
		assertTrue(render(lootling).draws.get(0).parts().keySet().containsAll(List.of("sleepy_left", "sleepy_right")));
		assertFalse(render(lootling).draws.get(0).parts().containsKey("eye_left"));
		// reduce keeps the last element, so this is the newest SnoozeParticle in the client list.
		Particle snooze = Client.particles().stream().filter(SnoozeParticle.class::isInstance).reduce((a, b) -> b).orElseThrow();
		double y = snooze.getBoundingBox().minY;
		game.tick(5);
		assertTrue(snooze.getBoundingBox().minY > y + 0.05);
		// The day time is set back to morning so later tests in the shared game do not start at
		// night.
		game.overworld().setDayTime(1000);
	}

	@Test
	void itemsShowTheirLooksAndTooltips() {
		Game game = Game.shared();
		ItemStack key = stack("lootlings:lootling_key");
		// A blank key uses its plain model, and both tint layers are -1, which is no tint.
		assertEquals(new Client.ItemLook("lootlings:item/lootling_key", List.of(-1, -1)), Client.itemLook(key));
		assertTrue(tooltip(key).contains("Blank key"));

		Lootling lootling = claimed(game, -3);
		game.player().setItemInHand(InteractionHand.OFF_HAND, stack("minecraft:red_dye"));
		// Claiming with a single key leaves the bound key in the main hand, so the dye goes in the
		// off hand. The key's second tint layer then follows the lock's red.
		game.interact(game.player(), lootling, InteractionHand.OFF_HAND);
		game.tick(20);
		key = game.player().getMainHandItem();
		assertEquals(new Client.ItemLook("lootlings:item/lootling_key_bound", List.of(-1, DyeColor.RED.getTextureDiffuseColor())),
				Client.itemLook(key));
		assertTrue(tooltip(key).contains("Opens Lootling (Red lock)"), tooltip(key).toString());

		Item chest = game.registered("item", "lootlings:lootling_chest");
		// The creative tab holds one chest per tier, in tier order, each with its own model.
		assertEquals(List.of("lootling_chest", "lootling_chest_iron", "lootling_chest_golden", "lootling_chest_diamond",
				"lootling_chest_netherite"), game.tabContents("lootlings:main").stream().filter(s -> s.is(chest))
				.map(s -> Client.itemLook(s).model().replace("lootlings:item/", "")).toList());
		// A chest item with no skin set lists oak planks in its tooltip.
		assertTrue(tooltip(new ItemStack(chest)).containsAll(List.of("Oak Planks", "Place it to wake the Lootling.")));
		assertTrue(tooltip(stack("lootlings:golden_bands")).contains("Needs Iron Bands first"));
	}

	@Test
	void everyWoodOfTheGameDressesItAndNamesItsChest() {
		Game game = Game.shared();
		Lootling lootling = claimed(game, 5);
		List<LootlingSkin> woods = new ArrayList<>(List.of(LootlingSkin.values()));
		// On 1.21.1 these two skins are dropped, because that game has no planks for them.
		if (Calls.VERSION.equals("1.21.1")) {
			woods.removeAll(List.of(LootlingSkin.PALE_OAK, LootlingSkin.POPLAR)); // woods of 26.x
		}
		Collections.reverse(woods); // a new Lootling is oak
		for (LootlingSkin wood : woods) {
			// Each planks stack holds one item, so it must be empty after use.
			ItemStack planks = stack(wood.planks());
			use(game, planks, lootling);
			assertEquals(wood, lootling.getSkin());
			assertTrue(planks.isEmpty());
			assertEquals(SKINS + wood.id() + ".png", textures(render(lootling)).get(0));
			// Builds the English planks name from the skin id by capitalising each
			// underscore-separated word, joining them with spaces and adding " Planks". For
			// example, an id of dark_oak gives "Dark Oak Planks".
			String name = Arrays.stream(wood.id().split("_")).map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1))
					.collect(Collectors.joining(" ", "", " Planks"));
			assertTrue(tooltip(LootlingChestItem.of(LootlingTier.WOODEN, wood)).contains(name), name);
		}
	}

	@Test
	void opensItsConfigInNeoForgesScreen() {
		Game.shared();
		// Client.openConfigScreen must open NeoForge's ConfigurationScreen.
		assertInstanceOf(ConfigurationScreen.class, Client.openConfigScreen());
		List<String> texts = Client.renderScreen(0, 0).stream().filter(Client.Text.class::isInstance)
				.map(g -> ((Client.Text) g).text()).toList();
		// The labels show the defaults, including wild chance 0.12 from the config line the first
		// test edits.
		assertTrue(texts.containsAll(List.of("Lootlings Settings", "Wild Lootlings", "Wild chance: 0.12",
				"Keeper range: 48", "Lootlings per player: 0")), texts.toString());
		// A text starting with "neoforge." would be a raw translation key shown where no
		// translation exists.
		assertTrue(texts.stream().noneMatch(text -> text.startsWith("neoforge.")), texts.toString());
	}

	// ---- the rules ----

	@Test
	void animatorPicksOneEyeModeAndTheFaceParts() {
		// With no inputs and no tame flag, only the plain eyes show, with no blush.
		assertEquals(List.of("eye"), eyes(new LootlingMotion.Inputs(), false, false));
		LootlingMotion.Inputs in = new LootlingMotion.Inputs();
		in.asleep = true;
		assertEquals(List.of("sleepy"), eyes(in, false, false));
		// Hiding outranks asleep, so scared eyes show even while asleep.
		in.hiding = true;
		assertEquals(List.of("scared"), eyes(in, false, false));
		// Wild outranks both and adds teeth. The next block shows that the look's wild flag alone
		// is enough.
		in.wild = true;
		assertEquals(List.of("wild", "teeth"), eyes(in, false, true));
		// Wild overrides the mood eyes; tame shows the blush but for scared eyes.
		in = new LootlingMotion.Inputs();
		in.asleep = true;
		assertEquals(List.of("wild", "teeth"), eyes(in, false, true));
		assertEquals(List.of("sleepy", "blush"), eyes(in, true, false));
		in.asleep = false;
		in.hiding = true;
		assertEquals(List.of("scared"), eyes(in, true, false));
		// happy() shows happy eyes after one tick, and they go back to plain eyes within 25 more
		// ticks.
		LootlingMotion motion = new LootlingMotion();
		motion.happy();
		motion.tick(new LootlingMotion.Inputs());
		assertEquals(List.of("happy"), face(motion, new LootlingMotion.Inputs(), false, false));
		for (int i = 0; i < 25; i++) {
			motion.tick(new LootlingMotion.Inputs());
		}
		assertEquals(List.of("eye"), face(motion, new LootlingMotion.Inputs(), false, false));
	}

	@Test
	void layersDrawOnlyWhatIsShown() {
		Game game = Game.shared();
		Lootling lootling = claimed(game, -6);
		game.tick(1);
		// Wooden: no bands; the lock is drawn in its picked colour until hidden.
		Client.Frame frame = render(lootling);
		assertEquals(List.of(SKINS + "oak.png", SKINS + "lock.png"), textures(frame));
		// Draw index 1 is the lock, tinted with the Lootling's current lock colour.
		assertEquals(lootling.getLockColor().getTextureDiffuseColor(), frame.draws.get(1).color());
		// The model has no module parts before any module is used.
		assertFalse(frame.draws.get(0).parts().containsKey("magnet_bar") || frame.draws.get(0).parts().containsKey("ender_pearl"));
		// The lock button hides the lock layer, leaving only the skin.
		clickButtons(game, lootling, LootlingMenu.BUTTON_SHOW_LOCK);
		assertEquals(List.of(SKINS + "oak.png"), textures(render(lootling)));

		// The magnet and the ender pearl show with their modules; the ender link glows and sheds portal specks.
		use(game, stack("lootlings:magnet_charm"), lootling);
		use(game, stack("lootlings:ender_link"), lootling);
		// 200 ticks give the ender link time to shed portal particles on the client.
		game.tick(200);
		frame = render(lootling);
		// The lock stays hidden, and the ender link adds the same glow layer a wild one has.
		assertEquals(List.of(SKINS + "oak.png", SKINS + "glow.png"), textures(frame));
		assertTrue(frame.draws.get(0).parts().keySet().containsAll(List.of("magnet_bar", "ender_pearl")));
		assertTrue(Client.minecraft().level.particles().stream().anyMatch(p -> p.type() == ParticleTypes.PORTAL));
	}

	// ---- helpers ----

	/** A Lootling from the spawn egg path, x blocks east of the player, claimed with a blank key held in the main hand. */
	static Lootling claimed(Game game, int x) {
		Lootling lootling = game.spawn("lootlings:lootling", game.overworld(), game.player().position().add(x, 0, 0));
		// With a single blank key, the bound key stays in the main hand afterwards.
		use(game, stack("lootlings:lootling_key"), lootling);
		return lootling;
	}

	static void use(Game game, ItemStack stack, Entity target) {
		// This replaces whatever is in the main hand and uses the given stack object itself, so
		// callers can watch its count drop.
		game.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
		game.interact(game.player(), target, InteractionHand.MAIN_HAND);
	}

	static void clickButtons(Game game, Lootling lootling, int... buttons) {
		// Opens the menu with an empty hand, clicks each button, closes the menu and ticks once so
		// the next render sees the change.
		use(game, ItemStack.EMPTY, lootling);
		for (int button : buttons) {
			game.clickMenuButton(game.player(), button);
		}
		game.closeMenu(game.player());
		game.tick(1);
	}

	static ItemStack stack(String id) {
		// A one-item stack of the item registered under that id in the shared game.
		return new ItemStack(Game.shared().<Item>registered("item", id));
	}

	static ItemStack nameTag(String name) {
		ItemStack tag = new ItemStack(Items.NAME_TAG);
		tag.set(DataComponents.CUSTOM_NAME, Component.literal(name));
		return tag;
	}

	static Client.Frame render(Entity entity) {
		// Renders a client copy of the entity at partial tick 1.0, the end of the current tick.
		return Client.render(Client.copyOf(entity), 1.0F);
	}

	/** The textures drawn, in order: the model, then its layers. */
	static List<String> textures(Client.Frame frame) {
		// Each render type prints as text with the path in parentheses. The part between the first
		// '(' and the final character is kept, which gives the texture path.
		return frame.draws.stream().map(d -> d.type().toString()).map(t -> t.substring(t.indexOf('(') + 1, t.length() - 1)).toList();
	}

	static List<String> tooltip(ItemStack stack) {
		// Tooltip lines as plain strings, built the same way the vanilla screen builds them.
		return Screen.getTooltipFromItem(Client.minecraft(), stack).stream().map(Component::getString).toList();
	}

	static float spread(List<Float> values) {
		// Max minus min. It throws on an empty list, because get() on an empty Optional fails.
		return values.stream().max(Float::compare).get() - values.stream().min(Float::compare).get();
	}

	static List<String> eyes(LootlingMotion.Inputs in, boolean tame, boolean wild) {
		// A fresh motion is ticked once with the inputs and then read with the given tame and wild
		// look flags.
		LootlingMotion motion = new LootlingMotion();
		motion.tick(in);
		return face(motion, in, tame, wild);
	}

	/** The face parts shown (eyes of the one mode, blush, teeth), left side only. */
	static List<String> face(LootlingMotion motion, LootlingMotion.Inputs in, boolean tame, boolean wild) {
		LootlingMotion.Sample sample = new LootlingMotion.Sample();
		// Partial tick 1 samples the motion at the end of its latest tick.
		motion.sample(1, sample);
		LootlingAnimator.Look look = new LootlingAnimator.Look();
		look.tame = tame;
		look.wild = wild;
		LootlingAnimator.Rig rig = new LootlingAnimator.Rig();
		LootlingAnimator.pose(sample, look, rig);
		List<String> shown = new ArrayList<>();
		for (String part : List.of("eye", "happy", "sleepy", "scared", "wild", "blush", "teeth")) {
			// Teeth has no left and right pair, so it is checked by its own name, while every
			// other part is checked by its _left variant.
			String name = part.equals("teeth") ? part : part + "_left";
			// A part counts as shown when pose has left its rig part visible.
			if (rig.parts[LootlingGeometry.index(name)].visible) {
				shown.add(part);
			}
		}
		return shown;
	}
}
