// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client;

import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;

/** The client: its player, level, open screen, particles and sounds. The window is 854 x 480 at GUI scale 2. */
public class Minecraft {
	private static Minecraft instance;
	public final Font font = new Font();
	public final ParticleEngine particleEngine = new ParticleEngine();
	private final SoundManager soundManager = new SoundManager();
	@Nullable
	public LocalPlayer player;
	@Nullable
	public ClientLevel level;
	@Nullable
	public MultiPlayerGameMode gameMode;
	@Nullable
	public Screen screen;
	@Nullable
	public Entity crosshairPickEntity;

	public Minecraft() {
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public void setScreen(@Nullable Screen screen) {
		if (this.screen != null && screen != this.screen) {
			this.screen.removed();
		}
		this.screen = screen;
		if (screen != null) {
			screen.init(this, 427, 240);
		}
	}
}
