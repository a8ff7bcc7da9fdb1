// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A flying hostile mob. */
public class Ghast extends Mob implements Enemy {
	/**
	 * In the game a ghast is a FlyingMob; here it extends Mob directly.
	 */
	public Ghast(EntityType<? extends Ghast> type, Level level) {
		super(type, level);
		setNoGravity(true);
	}

	@Override
	public SoundSource getSoundSource() {
		return SoundSource.HOSTILE;
	}

	@Override
	public boolean shouldDespawnInPeaceful() {
		return true;
	}
}
