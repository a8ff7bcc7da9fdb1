// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The client's copy of a level: the server level's blocks and time, and its own copies of the entities. */
public class ClientLevel extends Level {
	private final Level server;

	public ClientLevel(Level server) {
		super(server.dimension(), true);
		this.server = server;
		syncTime();
	}

	/** The level this one shows. */
	public Level server() {
		return server;
	}

	public void syncTime() {
		gameTime = server.getGameTime();
		setDayTime(server.getDayTime());
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		return server.getBlockState(pos);
	}

	public void addEntity(Entity entity) {
		addFreshEntity(entity);
	}

	public Iterable<Entity> entitiesForRendering() {
		return getAllEntities();
	}

	public void tickEntities() {
		for (Entity entity : getAllEntities()) {
			if (entity != Minecraft.getInstance().player) {
				entity.tickCount++;
				entity.tick();
			}
		}
	}

	/** Recorded like any level's, and made by the particle engine when it has a provider for the type. */
	@Override
	public void addParticle(ParticleOptions type, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		super.addParticle(type, x, y, z, xSpeed, ySpeed, zSpeed);
		Minecraft.getInstance().particleEngine.createParticle(type, x, y, z, xSpeed, ySpeed, zSpeed);
	}
}
