// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A dimension: flat ground up to y 63 (the dimension's own stone), the blocks and block entities set on it, and its
 * entities, found by id, UUID, box and class. Sounds, particles and entity events are recorded for the host's renderer.
 */
public abstract class Level implements BlockGetter {
	public static final ResourceKey<Level> OVERWORLD = key("overworld");
	public static final ResourceKey<Level> NETHER = key("the_nether");
	public static final ResourceKey<Level> END = key("the_end");
	public static final int GROUND = 63;

	public final boolean isClientSide;
	public final RandomSource random = RandomSource.create();
	private final ResourceKey<Level> dimension;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	private final Map<UUID, Entity> entities = new LinkedHashMap<>();
	private final List<Sound> sounds = new ArrayList<>();
	private final List<Particle> particles = new ArrayList<>();
	private final List<EntityEvent> entityEvents = new ArrayList<>();
	@Nullable
	private DamageSources damageSources;
	protected long gameTime;
	protected long dayTime = 1000;
	private final Difficulty difficulty = Difficulty.NORMAL;

	/** A sound played at a place; except is the one who does not hear it (null: everyone). */
	public record Sound(@Nullable Entity except, SoundEvent sound, SoundSource source, double x, double y, double z,
			float volume, float pitch) {
	}

	public record Particle(ParticleOptions type, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
	}

	public record EntityEvent(Entity entity, byte id) {
	}

	protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
		this.dimension = dimension;
		this.isClientSide = isClientSide;
	}

	private static ResourceKey<Level> key(String name) {
		return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public boolean isClientSide() {
		return isClientSide;
	}

	public RandomSource getRandom() {
		return random;
	}

	public HolderLookup.Provider registryAccess() {
		return standin.Data.registries();
	}

	@Nullable
	public MinecraftServer getServer() {
		return null;
	}

	/**
	 * Without a server, each call makes a new GameRules, so a rule set on it is lost; the game's
	 * levels read their rules from level data, which keeps changes.
	 */
	public GameRules getGameRules() {
		MinecraftServer server = getServer();
		return server != null ? server.getGameRules() : new GameRules();
	}

	public DamageSources damageSources() {
		if (damageSources == null) {
			damageSources = new DamageSources();
		}
		return damageSources;
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	// ---- time ----

	public long getGameTime() {
		return gameTime;
	}

	public long getDayTime() {
		return dayTime;
	}

	public void setDayTime(long time) {
		dayTime = time;
	}

	/** Day and night pass only in the overworld (the others have a fixed time: neither day nor night). */
	public boolean isDay() {
		// Goes by the time of day alone, unlike the game, which goes by the sky's darkness, so
		// rain and thunder can make it night there early.
		long time = dayTime % 24000L;
		return dimension.equals(OVERWORLD) && (time < 13000L || time >= 23000L);
	}

	public boolean isNight() {
		return dimension.equals(OVERWORLD) && !isDay();
	}

	/** 26.x's name for isNight(). */
	public boolean isDarkOutside() {
		return isNight();
	}

	// ---- height ----

	public int getMinBuildHeight() {
		return dimension.equals(OVERWORLD) ? -64 : 0;
	}

	/** 26.x's name for getMinBuildHeight(). */
	public int getMinY() {
		return getMinBuildHeight();
	}

	public int getHeight() {
		return dimension.equals(OVERWORLD) ? 384 : 256;
	}

	public int getMaxBuildHeight() {
		return getMinBuildHeight() + getHeight();
	}

	public boolean isOutsideBuildHeight(BlockPos pos) {
		return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
	}

	public BlockPos getSharedSpawnPos() {
		return new BlockPos(0, GROUND + 1, 0);
	}

	/** The y above the highest block of the column that counts for the heightmap. */
	public int getHeight(Heightmap.Types type, int x, int z) {
		for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
			if (type.isOpaque(getBlockState(new BlockPos(x, y, z)))) {
				return y + 1;
			}
		}
		return getMinBuildHeight();
	}

	public boolean isLoaded(BlockPos pos) {
		// Every position counts as loaded here, so isActive never holds back an entity; in the
		// game this depends on whether the chunk is loaded.
		return true;
	}

	// ---- blocks ----

	/** The ground the world was made with. */
	protected BlockState terrain(BlockPos pos) {
		int y = pos.getY();
		if (isOutsideBuildHeight(pos) || y > GROUND) {
			return Blocks.AIR.defaultBlockState();
		}
		if (y == getMinBuildHeight()) {
			return Blocks.BEDROCK.defaultBlockState();
		}
		Block ground = dimension.equals(NETHER) ? Blocks.NETHERRACK : dimension.equals(END) ? Blocks.END_STONE
				: y == GROUND ? Blocks.GRASS_BLOCK : Blocks.STONE;
		return ground.defaultBlockState();
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		BlockState state = blocks.get(pos);
		return state != null ? state : terrain(pos);
	}

	@Override
	@Nullable
	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	public void setBlockEntity(BlockEntity blockEntity) {
		blockEntity.setLevel(this);
		blockEntity.clearRemoved();
		BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
		if (old != null && old != blockEntity) {
			old.setRemoved();
		}
	}

	/**
	 * The flags are ignored: no neighbour update, client update or onPlace call follows, unlike
	 * the game, where flag 1 asks for neighbour updates and flag 2 for client updates.
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (isOutsideBuildHeight(pos)) {
			return false;
		}
		BlockPos at = pos.immutable();
		BlockState old = getBlockState(at);
		if (old.equals(state)) {
			return false;
		}
		// onRemove runs only when the block itself changes, on the client too, and is never told
		// of a piston move; the game's server calls it on every state change and leaves the
		// same-block check to each block.
		if (old.getBlock() != state.getBlock()) {
			old.getBlock().onRemove(old, this, at, state, false);
			BlockEntity gone = blockEntities.remove(at);
			if (gone != null) {
				gone.setRemoved();
			}
		}
		blocks.put(at, state);
		BlockEntity blockEntity = blockEntities.get(at);
		if (blockEntity != null) {
			blockEntity.setBlockState(state);
		} else if (state.getBlock() instanceof EntityBlock entityBlock) {
			blockEntity = entityBlock.newBlockEntity(at, state);
			if (blockEntity != null) {
				setBlockEntity(blockEntity);
			}
		}
		return true;
	}

	public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
		return setBlock(pos, state, 3);
	}

	public boolean removeBlock(BlockPos pos, boolean isMoving) {
		// What stays is the fluid that was there, if any.
		BlockState left = getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : getBlockState(pos);
		// Where a fluid is, the whole state stays, so a waterlogged block is left as it was,
		// unlike the game, which puts the fluid's own block in its place.
		return setBlock(pos, left, 3 | (isMoving ? 64 : 0));
	}

	/** The collision boxes of the blocks that the box touches, in world coordinates. */
	public List<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
		List<VoxelShape> shapes = new ArrayList<>();
		for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
			for (int y = (int) Math.floor(box.minY) - 1; y < Math.ceil(box.maxY); y++) {
				for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
					BlockPos pos = new BlockPos(x, y, z);
					VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
					if (!shape.isEmpty()) {
						VoxelShape placed = shape.move(x, y, z);
						for (AABB part : placed.toAabbs()) {
							if (part.intersects(box)) {
								shapes.add(placed);
								break;
							}
						}
					}
				}
			}
		}
		return shapes;
	}

	public boolean noCollision(AABB box) {
		return noCollision(null, box);
	}

	/** No block and no solid entity (one that canBeCollidedWith) in the box. */
	public boolean noCollision(@Nullable Entity entity, AABB box) {
		if (!getBlockCollisions(entity, box).isEmpty()) {
			return false;
		}
		return getEntities(entity, box, e -> e.canBeCollidedWith(entity)).isEmpty();
	}

	// ---- entities ----

	public boolean addFreshEntity(Entity entity) {
		// A second entity with a UUID already here replaces the first, unlike the game, which
		// refuses it and returns false.
		entities.put(entity.getUUID(), entity);
		entity.onAddedToLevel();
		return true;
	}

	/** Lets go of an entity that was removed (or moved to another level). */
	protected void forget(Entity entity) {
		if (entities.remove(entity.getUUID(), entity) && entity.level() == this) {
			entity.onRemovedFromLevel();
		}
	}

	/** Whether the entity is here and in a loaded part of the world (else it is held, unseen and unticked). */
	protected boolean isActive(Entity entity) {
		return !entity.isRemoved() && entity.level() == this && (entity instanceof Player || isLoaded(entity.blockPosition()));
	}

	/** Every entity that is here, loaded and not removed. */
	public List<Entity> getAllEntities() {
		List<Entity> all = new ArrayList<>();
		for (Entity entity : List.copyOf(entities.values())) {
			if (isActive(entity)) {
				all.add(entity);
			} else if (entity.isRemoved() || entity.level() != this) {
				forget(entity);
			}
		}
		return all;
	}

	/** Entities here, loaded or not (the ones in unloaded chunks are held until a chunk ticket loads them). */
	public List<Entity> storedEntities() {
		getAllEntities();
		return List.copyOf(entities.values());
	}

	@Nullable
	public Entity getEntity(int id) {
		for (Entity entity : getAllEntities()) {
			if (entity.getId() == id) {
				return entity;
			}
		}
		return null;
	}

	@Nullable
	public Entity getEntity(UUID uuid) {
		Entity entity = entities.get(uuid);
		return entity != null && isActive(entity) ? entity : null;
	}

	public List<Entity> getEntities(@Nullable Entity except, AABB box) {
		return getEntities(except, box, e -> true);
	}

	public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
		List<Entity> found = new ArrayList<>();
		for (Entity entity : getAllEntities()) {
			if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
				found.add(entity);
			}
		}
		return found;
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		return getEntitiesOfClass(type, box, e -> true);
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity entity : getAllEntities()) {
			if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
				found.add(type.cast(entity));
			}
		}
		return found;
	}

	public List<? extends Player> players() {
		List<Player> players = new ArrayList<>();
		for (Entity entity : entities.values()) {
			if (entity instanceof Player player && !player.isRemoved() && player.level() == this) {
				players.add(player);
			}
		}
		return players;
	}

	@Nullable
	public Player getNearestPlayer(Entity entity, double distance) {
		return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
	}

	@Nullable
	public Player getNearestPlayer(double x, double y, double z, double distance, boolean excludeCreative) {
		Player best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Player player : players()) {
			double d = player.distanceToSqr(x, y, z);
			if ((distance < 0 || d < distance * distance) && d < bestDistance && !player.isSpectator()
					&& (!excludeCreative || !player.isCreative())) {
				bestDistance = d;
				best = player;
			}
		}
		return best;
	}

	// ---- what the renderer gets: recorded ----

	public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
			float volume, float pitch) {
		sounds.add(new Sound(except, sound, source, x, y, z, volume, pitch));
	}

	public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
		playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
	}

	public void addParticle(ParticleOptions type, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		particles.add(new Particle(type, x, y, z, xSpeed, ySpeed, zSpeed));
	}

	/** An entity's event for the clients: recorded, and handed to the client's copy of the entity (if a client runs). */
	public void broadcastEntityEvent(Entity entity, byte id) {
		if (!isClientSide) {
			entityEvents.add(new EntityEvent(entity, id));
			standin.Client.entityEvent(entity, id);
		}
	}

	public List<Sound> sounds() {
		return sounds;
	}

	public List<Particle> particles() {
		return particles;
	}

	public List<EntityEvent> entityEvents() {
		return entityEvents;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + dimension.location() + "]";
	}
}
