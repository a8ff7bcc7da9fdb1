// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import standin.Game;

/** The server's player. Without a connection, what would go to the client goes to the host (standin.Game). */
public class ServerPlayer extends Player {
	private final MinecraftServer server;
	private GameType gameMode = GameType.SURVIVAL;
	private int containerCounter;
	@Nullable
	private DimensionTransition portal;

	public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
		super(level, name);
		this.server = server;
		BlockPos spawn = level.getSharedSpawnPos();
		moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
	}

	public ServerLevel serverLevel() {
		return level();
	}

	/** 26.x's form of serverLevel(). */
	@Override
	public ServerLevel level() {
		return (ServerLevel) super.level();
	}

	@Override
	public MinecraftServer getServer() {
		return server;
	}

	public PlayerAdvancements getAdvancements() {
		return server.getPlayerList().getPlayerAdvancements(this);
	}

	public boolean setGameMode(GameType mode) {
		if (mode == gameMode) {
			return false;
		}
		gameMode = mode;
		getAbilities().instabuild = mode == GameType.CREATIVE;
		getAbilities().invulnerable = getAbilities().mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
		getAbilities().mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
		return true;
	}

	@Override
	public boolean isSpectator() {
		return gameMode == GameType.SPECTATOR;
	}

	@Override
	public boolean isCreative() {
		return gameMode == GameType.CREATIVE;
	}

	// ---- menus ----

	@Override
	public OptionalInt openMenu(@Nullable MenuProvider menu) {
		return openMenu(menu, buf -> {
		});
	}

	/** Creates the menu, makes it the open one, and hands it with its extra data to the host's client side. */
	@Override
	public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
		if (provider == null) {
			return OptionalInt.empty();
		}
		if (containerMenu != inventoryMenu) {
			closeContainer();
		}
		containerCounter = containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
		if (menu == null) {
			return OptionalInt.empty();
		}
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
		extraDataWriter.accept(buf);
		containerMenu = menu;
		Game.menuOpened(this, menu, provider.getDisplayName(), buf);
		return OptionalInt.of(containerCounter);
	}

	@Override
	public void closeContainer() {
		if (containerMenu != inventoryMenu) {
			doCloseContainer();
			Game.menuClosed(this);
		}
	}

	/** The menu closes here only (the client closed its screen itself). */
	public void doCloseContainer() {
		containerMenu.removed(this);
		containerMenu = inventoryMenu;
	}

	// ---- moving between levels ----

	/** A portal the player stands in: it goes through in its next tick. */
	public void goThroughPortal(DimensionTransition transition) {
		portal = transition;
	}

	@Override
	public void tick() {
		super.tick();
		if (portal != null) {
			DimensionTransition transition = portal;
			portal = null;
			changeDimension(transition);
		}
	}

	/** The player itself moves into the new level; NeoForge's PlayerChangedDimensionEvent follows. */
	@Override
	public ServerPlayer teleport(DimensionTransition transition) {
		ServerLevel from = serverLevel();
		ServerLevel to = transition.newLevel();
		if (to != from) {
			from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
			unsetRemoved();
			setLevel(to);
			to.addNewPlayer(this);
		}
		Vec3 pos = transition.pos();
		moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
		setDeltaMovement(transition.speed());
		if (to != from) {
			NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), to.dimension()));
		}
		transition.postDimensionTransition().onTransition(this);
		return this;
	}

	/** A respawned player takes over from the dead one: everything if kept, else only what keepInventory keeps. */
	public void restoreFrom(ServerPlayer that, boolean keepEverything) {
		if (keepEverything || level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY) || that.isSpectator()) {
			getInventory().replaceWith(that.getInventory());
			experienceLevel = that.experienceLevel;
			totalExperience = that.totalExperience;
			experienceProgress = that.experienceProgress;
		}
		setGameMode(that.gameMode);
	}
}
