// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.json.JsonFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.core.NonNullList;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.joml.Matrix4f;

/**
 * The client half of the host: posts the client registration events, keeps what was registered, mirrors the local
 * player's level into a client level (entity copies with their synched data, moved and ticked as the client does),
 * opens the menu screens the server opens, and sends the screen's clicks to the server menu. Drawing is recorded
 * (ClientBase, each game version's own: its renderers, screens, item looks and input events).
 */
public final class Client extends ClientBase {
	/** Light for entities drawn at full brightness (inventory previews, {@link #render(Entity, float)}). */
	public static final int FULL_BRIGHT = 15728880;

	/** A model drawn: its render type ("name(texture id)"), pose, light, overlay, tint and the parts drawn, by name, in order. */
	public record Draw(Object type, Matrix4f pose, int light, int overlay, int color, Map<String, Pose> parts) {
	}

	/** Where a model's parts go (see ModelPart.render): recorded in the frame under the render type. */
	public static final class Buffer implements VertexConsumer {
		private final Frame frame;
		private final Object type;

		Buffer(Frame frame, Object type) {
			this.frame = frame;
			this.type = type;
		}

		public void draw(PoseStack poseStack, int light, int overlay, int color, Map<String, Pose> parts) {
			frame.draws.add(new Draw(type, new Matrix4f(poseStack.last().pose()), light, overlay, color, parts));
		}
	}

	/** A model part as it was drawn: its offset (model units) and rotations (radians). */
	public record Pose(float x, float y, float z, float xRot, float yRot, float zRot) {
	}

	/** The model the game draws for an item stack, and the tint of each of its layers (-1: none). */
	public record ItemLook(String model, List<Integer> tints) {
	}

	/** What a screen drew, in screen coordinates. */
	public sealed interface Gui permits Blit, Fill, Text, Tooltip, ItemDraw, EntityDraw {
	}

	public record Blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) implements Gui {
		public Blit {
			Assets.texture(texture.getNamespace(), texture.getPath());
		}
	}

	public record Fill(int x1, int y1, int x2, int y2, int color) implements Gui {
	}

	public record Text(String text, int x, int y, int color, boolean shadow) implements Gui {
	}

	public record Tooltip(List<Component> lines, int x, int y) implements Gui {
	}

	public record ItemDraw(ItemStack stack, int x, int y) implements Gui {
	}

	public record EntityDraw(LivingEntity entity, int x1, int y1, int x2, int y2, int scale) implements Gui {
	}

	private static Minecraft minecraft;
	private static ModContainer container;
	/** The entity renderers by type. */
	static final Map<EntityType<?>, Object> RENDERERS = new HashMap<>();
	private static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> SCREENS = new HashMap<>();
	private static final Set<Integer> KEYS_DOWN = new HashSet<>();
	/** Client copies by entity id (ids are shared with the server, as the game's are). */
	private static final Map<Integer, Entity> COPIES = new HashMap<>();
	@Nullable
	private static ServerPlayer serverPlayer;

	private Client() {
	}

	// ---- hooks for the host (standin.Game) ----

	/** Posts the client registration events and FMLClientSetupEvent, then bakes models and reads particle sprites. */
	public static void setup(ModLoading.LoadedMod mod) {
		minecraft = new Minecraft();
		container = mod.container();
		RENDERERS.clear();
		SCREENS.clear();
		KEYS_DOWN.clear();
		serverPlayer = null;
		COPIES.clear();
		IEventBus bus = mod.modBus();
		Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();
		Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
		bus.post(new RegisterMenuScreensEvent(SCREENS));
		setupVersion(bus);
		bus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
		bus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
		bus.post(new EntityRenderersEvent.RegisterRenderers(providers));
		bus.post(new FMLClientSetupEvent(mod.container()));
		// The first resource reload.
		Map<ModelLayerLocation, LayerDefinition> baked = new HashMap<>();
		layers.forEach((location, definition) -> baked.put(location, definition.get()));
		EntityRendererProvider.Context context = new EntityRendererProvider.Context(baked);
		providers.forEach((type, provider) -> RENDERERS.put(type, provider.create(context)));
		minecraft.particleEngine.reload();
	}

	/** The local client plays this server player (again after a respawn): its level is mirrored from now on. */
	public static void join(ServerPlayer player) {
		serverPlayer = player;
		minecraft.gameMode = new MultiPlayerGameMode();
		minecraft.level = null;
		sync();
	}

	/** After each server tick: the client copies follow the server's entities and tick, then the particles. */
	public static void tick() {
		if (serverPlayer == null) {
			return;
		}
		sync();
		for (Entity entity : minecraft.level.server().getAllEntities()) {
			Entity copy = COPIES.get(entity.getId());
			if (copy != null) {
				copy.setOldPosAndRot();
				follow(copy, entity);
			}
		}
		minecraft.level.tickEntities();
		minecraft.particleEngine.tick();
	}

	/** The server opened a menu for the local player: the client builds its copy of the menu and opens its screen. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void openScreen(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf buf) {
		sync();
		MenuScreens.ScreenConstructor constructor = SCREENS.get(type);
		if (constructor == null) {
			return; // the game warns "Failed to create screen for menu type" and opens nothing
		}
		LocalPlayer player = minecraft.player;
		Screen screen = (Screen) constructor.create(type.create(containerId, player.getInventory(), buf), player.getInventory(), title);
		AbstractContainerMenu menu = ((MenuAccess<?>) screen).getMenu();
		player.containerMenu = menu;
		minecraft.setScreen(screen);
		serverPlayer.containerMenu.setSynchronizer(new ContainerSynchronizer() {
			@Override
			public void sendInitialData(AbstractContainerMenu from, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
				menu.initializeContents(0, items, carried);
			}

			@Override
			public void sendSlotChange(AbstractContainerMenu from, int slot, ItemStack stack) {
				menu.setItem(slot, 0, stack);
			}

			@Override
			public void sendCarriedChange(AbstractContainerMenu from, ItemStack stack) {
				menu.setCarried(stack);
			}

			@Override
			public void sendDataChange(AbstractContainerMenu from, int id, int value) {
			}
		});
	}

	/** The server closed the local player's menu. */
	public static void closeScreen() {
		if (minecraft != null && minecraft.player != null) {
			minecraft.player.clientSideCloseContainer();
		}
	}

	/** An entity event from the server: handed to the entity's client copy. */
	public static void entityEvent(Entity entity, byte id) {
		if (serverPlayer == null || minecraft.level == null || entity.level() != minecraft.level.server()) {
			return;
		}
		sync();
		Entity copy = COPIES.get(entity.getId());
		if (copy != null) {
			copy.handleEntityEvent(id);
		}
	}

	/** The server player the local client plays, or null. */
	@Nullable
	public static ServerPlayer serverPlayer() {
		return serverPlayer;
	}

	// ---- the client's packets, as the server handles them ----

	public static void serverButtonClick(int containerId, int buttonId) {
		AbstractContainerMenu menu = serverPlayer.containerMenu;
		if (menu.containerId == containerId && menu.stillValid(serverPlayer) && menu.clickMenuButton(serverPlayer, buttonId)) {
			menu.broadcastChanges();
		}
	}

	public static void serverContainerClick(int containerId, int slotId, int button, ClickType type) {
		AbstractContainerMenu menu = serverPlayer.containerMenu;
		if (menu.containerId == containerId && menu.stillValid(serverPlayer)) {
			menu.clicked(slotId, button, type, serverPlayer);
			menu.sendAllDataToRemote();
		}
	}

	public static void serverCloseContainer(int containerId) {
		if (serverPlayer != null && serverPlayer.containerMenu.containerId == containerId) {
			serverPlayer.doCloseContainer();
		}
	}

	// ---- mirroring ----

	/** Makes the client level show the server player's level: copies for new entities, new synched values, gone ones removed. */
	private static void sync() {
		Level source = serverPlayer.level();
		if (minecraft.level == null || minecraft.level.server() != source) {
			minecraft.setScreen(null);
			COPIES.clear();
			minecraft.level = new ClientLevel(source);
			minecraft.particleEngine.setLevel(minecraft.level);
			minecraft.player = new LocalPlayer(minecraft.level, serverPlayer.getScoreboardName());
		}
		ClientLevel level = minecraft.level;
		level.syncTime();
		Set<Integer> present = new HashSet<>();
		for (Entity entity : source.getAllEntities()) {
			Entity copy = COPIES.get(entity.getId());
			if (copy == null) {
				copy = entity == serverPlayer ? minecraft.player : entity instanceof Player ? null : entity.getType().create(level, EntitySpawnReason.LOAD);
				if (copy == null) {
					continue;
				}
				copy.setId(entity.getId());
				copy.setUUID(entity.getUUID());
				follow(copy, entity);
				copy.setOldPosAndRot();
				assign(copy, entity.getEntityData().getNonDefaultValues());
				level.addEntity(copy);
				COPIES.put(entity.getId(), copy);
			} else {
				assign(copy, entity.getEntityData().packDirty());
			}
			present.add(entity.getId());
		}
		COPIES.entrySet().removeIf(e -> {
			boolean gone = !present.contains(e.getKey());
			if (gone) {
				e.getValue().discard();
			}
			return gone;
		});
	}

	private static void assign(Entity copy, @Nullable List<SynchedEntityData.DataValue<?>> values) {
		if (values != null) {
			copy.getEntityData().assignValues(values);
		}
	}

	private static void follow(Entity copy, Entity entity) {
		copy.setPos(entity.getX(), entity.getY(), entity.getZ());
		copy.setYRot(entity.getYRot());
		copy.setXRot(entity.getXRot());
		if (copy instanceof LivingEntity living && entity instanceof LivingEntity source) {
			living.yBodyRot = source.yBodyRot;
			living.yHeadRot = source.yHeadRot;
			// the server sends its syncable attributes' changes (max health among them)
			if (living.getAttribute(Attributes.MAX_HEALTH) != null) {
				living.getAttribute(Attributes.MAX_HEALTH).setBaseValue(source.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
			}
		}
	}

	// ---- input, delivered to the open screen as the game delivers it (keys by their vanilla names) ----

	private static final Map<String, Integer> KEYS = Map.of("key.keyboard.escape", 256, "key.keyboard.enter", 257,
			"key.keyboard.keypad.enter", 335, "key.keyboard.backspace", 259, "key.keyboard.left.shift", 340);

	/** A key held down or let go ("key.keyboard.left.shift"). */
	public static void holdKey(String key, boolean down) {
		if (down) {
			KEYS_DOWN.add(KEYS.get(key));
		} else {
			KEYS_DOWN.remove(KEYS.get(key));
		}
	}

	/** A key pressed ("key.keyboard.enter"): the open screen gets the key code GLFW reports. */
	public static boolean pressKey(String key) {
		return minecraft.screen != null && keyPressed(minecraft.screen, KEYS.get(key), modifiers());
	}

	/** Typed text: per character, its key's press (letters, digits, space), then the character itself. */
	public static void type(String text) {
		for (char c : text.toCharArray()) {
			if (minecraft.screen != null && (Character.isLetterOrDigit(c) && c < 128 || c == ' ')) {
				keyPressed(minecraft.screen, Character.toUpperCase(c), modifiers());
			}
			if (minecraft.screen != null) {
				minecraft.screen.charTyped(c, modifiers());
			}
		}
	}

	/** A mouse button pressed at (mouseX, mouseY) over the open screen (0 left, 1 right). */
	public static boolean click(double mouseX, double mouseY, int button) {
		return minecraft.screen != null && mouseClicked(minecraft.screen, mouseX, mouseY, button, modifiers());
	}

	private static int modifiers() {
		return isKeyDown(340) ? 1 : 0;
	}

	public static boolean isKeyDown(int key) {
		return KEYS_DOWN.contains(key);
	}

	// ---- looks for tests ----

	public static Minecraft minecraft() {
		return minecraft;
	}

	/** The client copy of a server entity, or null while the client does not see it. */
	@Nullable
	public static Entity copyOf(Entity entity) {
		return minecraft.level != null && entity.level() == minecraft.level.server() ? COPIES.get(entity.getId()) : null;
	}

	/** Draws the entity with its renderer (as the world would, at full light) and returns what was drawn. */
	public static Frame render(Entity entity, float partialTick) {
		Frame frame = new Frame();
		render(entity, partialTick, new PoseStack(), frame);
		return frame;
	}

	/** A JSON file of the classpath (item models and definitions). */
	static Config json(String path) {
		try (InputStream in = Client.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null) {
				throw new IllegalStateException("Missing " + path);
			}
			return JsonFormat.minimalInstance().createParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The local player's crosshair rests on this entity (its client copy), or on nothing. */
	public static void lookAt(@Nullable Entity entity) {
		minecraft.crosshairPickEntity = entity == null ? null : copyOf(entity);
	}

	/** Opens the mod's config screen from its IConfigScreenFactory, as the mod list's Config button does. */
	@Nullable
	public static Screen openConfigScreen() {
		Screen screen = container.getCustomExtension(IConfigScreenFactory.class)
				.map(factory -> factory.createScreen(container, minecraft.screen)).orElse(null);
		if (screen != null) {
			minecraft.setScreen(screen);
		}
		return screen;
	}

	public static List<SoundInstance> sounds() {
		return minecraft.getSoundManager().played();
	}

	public static List<Particle> particles() {
		return minecraft.particleEngine.live();
	}
}
