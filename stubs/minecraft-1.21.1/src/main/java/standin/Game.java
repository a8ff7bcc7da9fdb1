// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The host, shared by the game versions (standin.Calls holds what differs): loads the mod as NeoForge does, runs an
 * integrated server (overworld, nether, end) and, on the client, the local player "Dev" whose menus open on both sides. Players act through the methods below, as the
 * game delivers their clicks.
 */
public final class Game {
	public static final String DEFAULT_VERSION = Calls.VERSION;
	@Nullable
	private static Game current;
	@Nullable
	private static Game shared;

	private final Dist dist;
	private final ModLoading.LoadedMod mod;
	private final MinecraftServer server;
	private final Path serverConfigDir;
	@Nullable
	private UUID localPlayer;

	private Game(Dist dist, ModLoading.LoadedMod mod, Path worldDir) {
		this.dist = dist;
		this.mod = mod;
		this.server = new MinecraftServer(worldDir, dist.isDedicatedServer());
		this.serverConfigDir = worldDir.resolve("serverconfig");
	}

	/**
	 * Starts the game: the vanilla content, the mod (constructed anew), its registration and setup events, the client's
	 * setup on the client, the data (tags, advancements, the mod's packs), a new world in <standin.gameDir>/world with
	 * its server config in world/serverconfig, and on the client the player "Dev" in the overworld.
	 */
	public static Game start(Dist dist) {
		current = null;
		for (Class<?> vanilla : List.of(Blocks.class, Items.class, EntityType.class, MenuType.class, SoundEvents.class,
				ParticleTypes.class, DataComponents.class, Calls.class)) { // Calls: what this version has beyond those
			try {
				Class.forName(vanilla.getName(), true, vanilla.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		Network.reset();
		ModLoading.LoadedMod mod = ModLoading.load(dist, System.getProperty("standin.minecraft", DEFAULT_VERSION));
		Data.register(mod.modBus());
		mod.modBus().post(new FMLCommonSetupEvent(mod.container()));
		if (dist.isClient()) {
			Client.setup(mod);
		}
		Data.load(mod.modBus());
		Path worldDir = Path.of(System.getProperty("standin.gameDir", "run")).resolve("world");
		deleteTree(worldDir);
		Game game = new Game(dist, mod, worldDir);
		current = game;
		ServerConfigs.load(mod.container(), game.serverConfigDir);
		if (dist.isClient()) {
			ServerPlayer dev = game.addPlayer("Dev");
			game.localPlayer = dev.getUUID();
			Network.connect(game::player);
			Client.join(dev);
		}
		return game;
	}

	/** One started client game per JVM, shared by the tests (started again if another start replaced it). */
	public static synchronized Game shared() {
		if (shared == null || shared != current) {
			shared = start(Dist.CLIENT);
		}
		return shared;
	}

	/** The running game, or null. */
	@Nullable
	public static Game current() {
		return current;
	}

	public Dist dist() {
		return dist;
	}

	public ModLoading.LoadedMod mod() {
		return mod;
	}

	public MinecraftServer server() {
		return server;
	}

	public ServerLevel overworld() {
		return server.overworld();
	}

	public ServerLevel nether() {
		return server.getLevel(net.minecraft.world.level.Level.NETHER);
	}

	public ServerLevel end() {
		return server.getLevel(net.minecraft.world.level.Level.END);
	}

	/** The local player (the client's "Dev"), or null on a dedicated server. */
	@Nullable
	public ServerPlayer player() {
		return localPlayer == null ? null : server.getPlayerList().getPlayer(localPlayer);
	}

	/** Another player joins, at the world spawn. */
	public ServerPlayer addPlayer(String name) {
		ServerPlayer player = new ServerPlayer(server, overworld(), name);
		BlockPos spawn = overworld().getSharedSpawnPos();
		player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
		server.getPlayerList().placeNewPlayer(player);
		return player;
	}

	/** Server ticks (then the client's frame for each). */
	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			server.tickServer();
			if (dist.isClient()) {
				Client.tick();
			}
		}
	}

	// ---- what the world does ----

	/** A new entity of that type ("minecraft:zombie") at pos, facing south, added to the level. */
	@SuppressWarnings("unchecked")
	public <T extends Entity> T spawn(String type, ServerLevel level, Vec3 pos) {
		Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(type)).create(level);
		entity.moveTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
		level.addFreshEntity(entity);
		return (T) entity;
	}

	/** Damage dealt to an entity from a source (level.damageSources()...), as the game deals it. */
	public boolean hurt(Entity entity, DamageSource source, float amount) {
		return entity.hurt(source, amount);
	}

	/** What the world saves of an entity (without its "id"). */
	public CompoundTag saved(Entity entity) {
		return entity.saveWithoutId(new CompoundTag());
	}

	/** A saved entity (its tag with "id") loads with its chunk. */
	public Entity loadEntity(ServerLevel level, CompoundTag tag) {
		Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id"))).create(level);
		entity.load(tag);
		level.addFreshEntity(entity);
		return entity;
	}

	// ---- what players do ----

	/**
	 * Right-click on a block face: PlayerInteractEvent.RightClickBlock; unless cancelled, the block's own use (not when
	 * sneaking with something in hand), then the held item's useOn.
	 */
	public InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
		PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, face));
		if (event.isCanceled()) {
			return done(player, event.getCancellationResult());
		}
		ServerLevel level = player.serverLevel();
		ItemStack stack = player.getItemInHand(hand);
		boolean bypass = player.isSecondaryUseActive() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
		if (!bypass && hand == InteractionHand.MAIN_HAND) {
			BlockState state = level.getBlockState(pos);
			InteractionResult result = state.getBlock().useWithoutItem(state, level, pos, player);
			if (result.consumesAction()) {
				return done(player, result);
			}
		}
		if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) {
			return done(player, InteractionResult.PASS);
		}
		return done(player, stack.useOn(new UseOnContext(level, player, hand, stack, pos, face)));
	}

	/** Right-click in the air with the item in that hand. */
	public InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) {
			return InteractionResult.PASS;
		}
		return done(player, Calls.use(player, hand));
	}

	/** Right-click on an entity: its own interaction, else the held item's interactLivingEntity. */
	public InteractionResult interact(ServerPlayer player, Entity target, InteractionHand hand) {
		InteractionResult result = target.interact(player, hand);
		if (!result.consumesAction()) {
			ItemStack stack = player.getItemInHand(hand);
			if (!stack.isEmpty() && target instanceof LivingEntity living) {
				result = stack.interactLivingEntity(player, living, hand);
			}
			if (stack.isEmpty() && result.consumesAction()) {
				player.setItemInHand(hand, ItemStack.EMPTY);
			}
		}
		return done(player, result);
	}

	/** Left-click on an entity. */
	public void attack(ServerPlayer player, Entity target) {
		player.attack(target);
		player.containerMenu.broadcastChanges();
	}

	/** Sets a boolean game rule by its name ("keepInventory"). */
	public void setGameRule(String rule, boolean value) {
		server.getGameRules().getRule(new GameRules.Key<GameRules.BooleanValue>(rule)).set(value, server);
	}

	private static InteractionResult done(ServerPlayer player, InteractionResult result) {
		player.containerMenu.broadcastChanges();
		return result;
	}

	/** A click on a button of the player's open menu, as the server receives it; true if the menu handled it. */
	public boolean clickMenuButton(ServerPlayer player, int containerId, int buttonId) {
		AbstractContainerMenu menu = player.containerMenu;
		if (menu.containerId != containerId || player.isSpectator() || !menu.stillValid(player)) {
			return false;
		}
		boolean handled = menu.clickMenuButton(player, buttonId);
		if (handled) {
			menu.broadcastChanges();
		}
		return handled;
	}

	public boolean clickMenuButton(ServerPlayer player, int buttonId) {
		return clickMenuButton(player, player.containerMenu.containerId, buttonId);
	}

	/** A click on a slot of the player's open menu (button 0 left, 1 right; SWAP: the hotbar slot). */
	public void clickSlot(ServerPlayer player, int containerId, int slot, int button, ClickType type) {
		AbstractContainerMenu menu = player.containerMenu;
		if (menu.containerId == containerId && !player.isSpectator() && menu.stillValid(player)) {
			menu.clicked(slot, button, type, player);
			menu.broadcastChanges();
		}
	}

	public void clickSlot(ServerPlayer player, int slot, int button, ClickType type) {
		clickSlot(player, player.containerMenu.containerId, slot, button, type);
	}

	/** The player closes the open menu. */
	public void closeMenu(ServerPlayer player) {
		player.closeContainer();
	}

	/** Comes back after death (a new player object, as in the game). */
	public ServerPlayer respawn(ServerPlayer player) {
		ServerPlayer respawned = server.getPlayerList().respawn(player, false);
		if (respawned.getUUID().equals(localPlayer)) {
			Client.join(respawned);
		}
		return respawned;
	}

	/** Goes to another dimension through a portal: the player steps through in its tick of the server tick that runs now. */
	public void changeDimension(ServerPlayer player, ServerLevel to, Vec3 pos) {
		player.goThroughPortal(new DimensionTransition(to, pos, Vec3.ZERO, player.getYRot(), player.getXRot(),
				DimensionTransition.DO_NOTHING));
		tick(1);
	}

	/** The player leaves the game. */
	public void logout(ServerPlayer player) {
		server.getPlayerList().remove(player);
	}

	/** What the player was told, chat and action bar, in order. */
	public List<Component> messages(ServerPlayer player) {
		return player.messages();
	}

	/** The translation keys of what the player was told (the text itself for a plain one), in order. */
	public List<String> messageKeys(ServerPlayer player) {
		List<String> keys = new ArrayList<>();
		for (Component message : messages(player)) {
			keys.add(message.getContents() instanceof TranslatableContents t ? t.getKey() : message.getString());
		}
		return keys;
	}

	// ---- what was registered (by names, so that one test source serves every game version) ----

	@Nullable
	private static Registry<?> registry(String name) {
		return BuiltInRegistries.REGISTRY.get(ResourceLocation.withDefaultNamespace(name));
	}

	/** The object registered as id ("lootlings:lootling_key") in the registry named registry ("item"), or null. */
	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T registered(String registry, String id) {
		Registry<?> found = registry(registry);
		ResourceLocation key = ResourceLocation.tryParse(id);
		return found == null || key == null || !found.containsKey(key) ? null : (T) found.get(key);
	}

	/** The ids in that registry and namespace, sorted. */
	public List<String> ids(String registry, String namespace) {
		Registry<?> found = registry(registry);
		List<String> ids = new ArrayList<>();
		if (found != null) {
			for (ResourceLocation id : found.keySet()) {
				if (id.getNamespace().equals(namespace)) {
					ids.add(id.toString());
				}
			}
		}
		ids.sort(null);
		return ids;
	}

	/** The items the creative tab shows, listed as when the creative screen opens. */
	public List<ItemStack> tabContents(String tabId) {
		CreativeModeTab tab = registered("creative_mode_tab", tabId);
		if (tab == null) {
			return List.of();
		}
		tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, overworld().registryAccess()));
		return List.copyOf(tab.getDisplayItems());
	}

	/** The packs added through AddPackFindersEvent. */
	public List<String> packs() {
		return Data.packs();
	}

	/** The registered payload types. */
	public List<String> payloadTypes() {
		return Network.payloadTypes();
	}

	// ---- config and saving ----

	public Path serverConfigFile() {
		for (ModConfig config : mod.container().getConfigs()) {
			if (config.getType() == ModConfig.Type.SERVER || config.getType() == ModConfig.Type.SYNCED) {
				return serverConfigDir.resolve(config.getFileName());
			}
		}
		throw new IllegalStateException(mod.modId() + " has no server config");
	}

	/** Reads the server config file again (as when the world is loaded again). */
	public void reloadConfig() {
		unloadConfig();
		ServerConfigs.load(mod.container(), serverConfigDir);
	}

	/** The server config goes away (as when the world is closed): reads give the defaults. */
	public void unloadConfig() {
		ServerConfigs.unload(mod.container());
	}

	/**
	 * Saves the world and loads it again: open menus close, every entity but the players is written to NBT and
	 * removed, the saved data is written to its files and forgotten, and then the entities are read back.
	 */
	public void saveAndReload() {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (player.containerMenu != player.inventoryMenu) {
				player.closeContainer();
			}
		}
		List<Runnable> reload = new ArrayList<>();
		for (ServerLevel level : server.getAllLevels()) {
			for (Entity entity : level.storedEntities()) {
				if (entity instanceof Player) {
					continue;
				}
				CompoundTag tag = saved(entity);
				EntityType<?> type = entity.getType();
				entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
				reload.add(() -> {
					Entity loaded = type.create(level);
					if (loaded != null) {
						loaded.load(tag);
						level.addFreshEntity(loaded);
					}
				});
			}
		}
		server.saveAllChunks();
		server.getDataStorage().clearCache();
		reload.forEach(Runnable::run);
	}

	// ---- hooks for the other parts of the stand-in ----

	/** ServerPlayer.openMenu tells the host: the local player's client builds its copy and opens the screen. */
	public static void menuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title,
			@Nullable RegistryFriendlyByteBuf data) {
		Game game = current;
		if (game == null || !game.dist.isClient() || !player.getUUID().equals(game.localPlayer)) {
			return;
		}
		Client.openScreen(menu.getType(), menu.containerId, title, data);
	}

	/** ServerPlayer.closeContainer tells the host: the local player's screen closes. */
	public static void menuClosed(ServerPlayer player) {
		Game game = current;
		if (game != null && game.dist.isClient() && player.getUUID().equals(game.localPlayer)) {
			Client.closeScreen();
		}
	}

	private static void deleteTree(Path dir) {
		if (!Files.exists(dir)) {
			return;
		}
		try (Stream<Path> files = Files.walk(dir)) {
			for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
				Files.delete(file);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
