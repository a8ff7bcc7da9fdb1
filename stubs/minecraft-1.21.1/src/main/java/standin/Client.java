// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.joml.Matrix4f;

/**
 * The client half of the host: posts the client registration events, keeps what was registered, mirrors the local
 * player's level into a client level (entity copies with their synched data, moved and ticked as the client does),
 * opens the menu screens the server opens, and sends the screen's clicks to the server menu. Drawing is recorded.
 */
public final class Client {
	/** Light for entities drawn at full brightness (inventory previews, {@link #render(Entity, float)}). */
	public static final int FULL_BRIGHT = 15728880;

	/** A model drawn into a buffer: its render type, pose, light, overlay, tint and the names of the parts drawn. */
	public record Draw(RenderType type, Matrix4f pose, int light, int overlay, int color, List<String> parts) {
	}

	/** What a screen drew, in screen coordinates. */
	public sealed interface Gui permits Blit, Fill, Text, Tooltip, ItemDraw, EntityDraw {
	}

	public record Blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) implements Gui {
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

	/** A buffer source that records the models and name tags drawn into it. */
	public static final class Frame implements MultiBufferSource {
		public final List<Draw> draws = new ArrayList<>();
		public final List<Component> nameTags = new ArrayList<>();

		@Override
		public VertexConsumer getBuffer(RenderType renderType) {
			return new Buffer(this, renderType);
		}
	}

	public static final class Buffer implements VertexConsumer {
		private final Frame frame;
		private final RenderType type;

		Buffer(Frame frame, RenderType type) {
			this.frame = frame;
			this.type = type;
		}

		public void draw(PoseStack poseStack, int light, int overlay, int color, List<String> parts) {
			frame.draws.add(new Draw(type, new Matrix4f(poseStack.last().pose()), light, overlay, color, List.copyOf(parts)));
		}
	}

	private static Minecraft minecraft;
	private static ModContainer container;
	private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();
	private static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> SCREENS = new HashMap<>();
	private static ItemColors itemColors = new ItemColors();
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
		reset();
		itemColors = new ItemColors();
		IEventBus bus = mod.modBus();
		Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();
		Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
		bus.post(new RegisterMenuScreensEvent(SCREENS));
		bus.post(new RegisterColorHandlersEvent.Item(itemColors));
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

	/** A game starts without this client (a dedicated server): nothing is joined or mirrored any more. */
	public static void reset() {
		serverPlayer = null;
		COPIES.clear();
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
				copy = entity == serverPlayer ? minecraft.player : entity instanceof Player ? null : entity.getType().create(level);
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
		}
	}

	// ---- input ----

	public static void setKeyDown(int key, boolean down) {
		if (down) {
			KEYS_DOWN.add(key);
		} else {
			KEYS_DOWN.remove(key);
		}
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

	@Nullable
	public static EntityRenderer<?> renderer(EntityType<?> type) {
		return RENDERERS.get(type);
	}

	/** Draws the entity with its renderer (as the world would, at full light) and returns what was drawn. */
	public static Frame render(Entity entity, float partialTick) {
		Frame frame = new Frame();
		render(entity, partialTick, new PoseStack(), frame);
		return frame;
	}

	@SuppressWarnings("unchecked")
	public static void render(Entity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
		EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) RENDERERS.get(entity.getType());
		if (renderer == null) {
			throw new IllegalStateException("No renderer registered for " + entity.getType());
		}
		renderer.render(entity, entity.getYRot(), partialTick, poseStack, buffers, FULL_BRIGHT);
	}

	/** Draws the open screen with the cursor at (mouseX, mouseY); the returned graphics hold what was drawn. */
	public static GuiGraphics renderScreen(int mouseX, int mouseY) {
		GuiGraphics graphics = new GuiGraphics(minecraft, new Frame());
		minecraft.screen.render(graphics, mouseX, mouseY, 0.0F);
		return graphics;
	}

	public static int itemColor(ItemStack stack, int tintIndex) {
		return itemColors.getColor(stack, tintIndex);
	}

	/** The item model property's value for the stack, as the item's model overrides read it (-Infinity: not registered). */
	public static float itemProperty(ItemStack stack, String id) {
		ItemPropertyFunction property = ItemProperties.getProperty(stack, ResourceLocation.parse(id));
		return property == null ? Float.NEGATIVE_INFINITY : property.call(stack, minecraft.level, minecraft.player, 0);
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
