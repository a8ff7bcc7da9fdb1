// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.neoforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/** A server player that no person plays: it does not tick and cannot be hurt. */
public class FakePlayer extends ServerPlayer {
	/**
	 * NeoForge's constructor takes a GameProfile, not a name.
	 */
	public FakePlayer(ServerLevel level, String name) {
		super(level.getServer(), level, name);
	}

	@Override
	public void tick() {
	}

	@Override
	public boolean isInvulnerableTo(DamageSource source) {
		return true;
	}
}
