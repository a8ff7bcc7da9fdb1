/*
 * Connects the mod's gameplay to the NeoForge event bus; register attaches the listeners. On
 * death, the nearest owned tame lootling keeps the player's belongings, and on respawn the player
 * is told where each keepsake holder is. Right-clicking a chest whose loot table has not been
 * rolled may turn it into an ambushing lootling, while awaken turns a chest into a tame one bound
 * to a key; both go through fromChest. Portal following runs over several events: each player tick
 * records a position in LAST_SEEN, the dimension change queues nearby followers in TRAVELLERS, and
 * the server tick moves them.
 */
package io.github.garnonor.lootlings.v1_21_1.event;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.v1_21_1.LootlingsConfig;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.entity.LootlingTravel;
import io.github.garnonor.lootlings.v1_21_1.item.KeyBinding;
import io.github.garnonor.lootlings.v1_21_1.item.LootlingKeyItem;
import io.github.garnonor.lootlings.v1_21_1.registry.ModEntities;
import io.github.garnonor.lootlings.v1_21_1.registry.ModSounds;
import io.github.garnonor.lootlings.v1_21_1.world.LootlingIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * All gameplay event wiring.
 */
public final class Events {

    /**
     * The player's position as of their last finished tick, so the dimension-change handler can
     * search the old dimension after the player has left it.
     */
    private record LastSeen(ResourceKey<Level> dimension, Vec3 pos) {
    }

    /**
     * Lootlings to bring after a player through a portal; they are moved at the end of the server tick.
     */
    private record Travellers(UUID player, ResourceKey<Level> from, List<UUID> lootlings) {
    }

    /**
     * Keyed by player UUID, overwritten on every player tick and removed on logout.
     */
    private static final Map<UUID, LastSeen> LAST_SEEN = new HashMap<>();
    /**
     * Filled by onChangedDimension and emptied in full by each onServerTick.
     */
    private static final List<Travellers> TRAVELLERS = new ArrayList<>();

    private Events() {
    }

    public static void register() {
        // Lowest priority lets other listeners cancel the death first, and onDeath skips cancelled
        // events, so a prevented death stores no keepsake.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, Events::onDeath);
        NeoForge.EVENT_BUS.addListener(Events::onRespawn);
        NeoForge.EVENT_BUS.addListener(Events::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(Events::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(Events::onChangedDimension);
        NeoForge.EVENT_BUS.addListener(Events::onServerTick);
        NeoForge.EVENT_BUS.addListener(Events::onLogout);
    }

    /** The nearest tame lootling of a dying player keeps their belongings. */
    private static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player) || player.isSpectator()) {
            return;
        }
        ServerLevel level = player.serverLevel();
        // With keepInventory the player keeps everything anyway.
        if (!LootlingsConfig.get(LootlingsConfig.DEATH_KEEPER)
                || level.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            return;
        }

        int range = LootlingsConfig.get(LootlingsConfig.DEATH_KEEPER_RANGE);
        Lootling keeper = null;
        double best = Double.MAX_VALUE;
        // The box reaches range blocks past each face of the player's box, so a range of 8
        // searches 8 blocks out. The closest match by squared distance wins, and on a tie the
        // first one found is kept. Wild lootlings never qualify, even when tame and owned.
        for (Lootling lootling : level.getEntitiesOfClass(Lootling.class, player.getBoundingBox().inflate(range),
                l -> l.isAlive() && l.isTame() && !l.isWild() && l.isOwnedBy(player))) {
            double d = lootling.distanceToSqr(player);
            if (d < best) {
                best = d;
                keeper = lootling;
            }
        }
        if (keeper == null) {
            return;
        }

        // The message is sent only when the returned count is positive, so a keeper that took
        // nothing stays silent.
        int kept = keeper.storeKeepsake(player);
        if (kept > 0) {
            player.sendSystemMessage(Component.translatable("lootlings.message.keepsake.stored",
                    keeper.getDisplayName(), kept));
        }
    }

    /** Tells a respawned player where their lootlings holding keepsakes are. */
    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Leaving the End after the credits is not a respawn from death, so it is skipped.
        if (event.isEndConquered() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Entries come from the index rather than from a scan of levels, so keepsake holders in
        // any dimension are listed.
        for (LootlingIndex.Entry entry : LootlingIndex.get(player.getServer()).owned(player.getUUID())) {
            if (entry.keepsake()) {
                // The id "minecraft:the_nether" gives the key
                // "lootlings.dimension.minecraft.the_nether"; if that key has no translation, the
                // raw id is shown.
                ResourceLocation dim = ResourceLocation.parse(entry.dimension());
                BlockPos pos = entry.pos();
                player.sendSystemMessage(Component.translatable("lootlings.message.keepsake.waiting",
                        entry.displayName(), pos.getX(), pos.getY(), pos.getZ(),
                        Component.translatableWithFallback(
                                "lootlings.dimension." + dim.getNamespace() + "." + dim.getPath(), dim.toString())));
            }
        }
    }

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the main-hand event passes, so one click rolls at most once, and only on the
        // server.
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Player player = event.getEntity();
        // Sneaking or holding a key leaves the click to normal chest use or to the key item.
        if (player.isSpectator() || player.isSecondaryUseActive() || player.getMainHandItem().getItem() instanceof LootlingKeyItem) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(Blocks.CHEST) || !(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
            return;
        }

        // Only chests with a loot table still to roll can be wild, except for the excluded tables.
        ResourceKey<LootTable> loot = chest.getLootTable();
        // The excluded list is matched against the full id string, such as
        // "namespace:chests/name".
        if (loot == null || LootlingsConfig.get(LootlingsConfig.WILD_EXCLUDED_LOOT).contains(loot.location().toString())) {
            return;
        }

        double chance = LootlingsConfig.get(LootlingsConfig.WILD_CHANCE);
        // nextDouble is in [0, 1), so a chance of 0.25 triggers when the roll is below 0.25, and a
        // chance of 1 or more always triggers.
        if (chance <= 0.0 || level.getRandom().nextDouble() >= chance) {
            return;
        }

        Lootling lootling = fromChest(level, pos, chest, player);
        if (lootling == null) {
            return;
        }
        // The chest block is already gone, so the click is cancelled with SUCCESS and no container
        // opens.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        lootling.ambush(player);
        level.addFreshEntity(lootling);
        lootling.playSound(ModSounds.SURPRISE.get(), 1.2F, 1.0F);
        level.broadcastEntityEvent(lootling, Lootling.EVENT_SURPRISE);
        // A small upward hop for the ambush.
        lootling.setDeltaMovement(0.0, 0.35, 0.0);

        if (player instanceof ServerPlayer serverPlayer) {
            Awards.award(serverPlayer, "not_a_chest");
        }
    }

    /**
     * Empties the chest into a new lootling and removes the chest block.
     *
     * @return the lootling placed at the chest, not yet added to the level, or null if the entity could
     *         not be created.
     */
    public static Lootling fromChest(ServerLevel level, BlockPos pos, ChestBlockEntity chest, Player player) {
        // The entity type can fail to create an instance, which callers treat as a null result.
        Lootling lootling = ModEntities.LOOTLING.get().create(level);
        if (lootling == null) {
            return null;
        }

        // Resolve the loot table now: once the block is gone there is nothing left to resolve it from.
        chest.unpackLootTable(player);
        // Slot i maps to slot i for the first min(chest size, inventory size) slots. The stacks
        // are copied because the chest is cleared right after.
        for (int i = 0; i < Math.min(chest.getContainerSize(), lootling.getInventory().getContainerSize()); i++) {
            lootling.getInventory().setItem(i, chest.getItem(i).copy());
        }
        // The chest is cleared before the block is removed, so removing it cannot drop the
        // contents as items and duplicate what the lootling now holds.
        chest.clearContent();
        level.removeBlock(pos, false);

        // Facing the player.
        float yaw = player.getYRot() + 180.0F;
        // Centred on the chest column, at the block's base height.
        lootling.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
        lootling.setYHeadRot(yaw);
        lootling.setYBodyRot(yaw);
        return lootling;
    }

    // --- Following players through portals -----------------------------------------------------

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Recorded after each tick, so when the dimension change fires this still holds the
            // last position in the old level.
            LAST_SEEN.put(player.getUUID(), new LastSeen(player.level().dimension(), player.position()));
        }
    }

    /**
     * Collects the following lootlings around the player's last recorded position in the old dimension;
     * they are brought across at the end of the server tick.
     */
    private static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // With following turned off, nothing is queued.
        if (!(event.getEntity() instanceof ServerPlayer player) || !LootlingsConfig.get(LootlingsConfig.FOLLOW_THROUGH_PORTALS)) {
            return;
        }
        LastSeen seen = LAST_SEEN.get(player.getUUID());
        ServerLevel from = player.getServer().getLevel(event.getFrom());
        // A record from another dimension means the player left before a tick was recorded at the
        // origin, so there is no reliable point to search around.
        if (seen == null || from == null || !seen.dimension().equals(event.getFrom())) {
            return;
        }

        List<UUID> ids = new ArrayList<>();
        // A 24-block radius around the last position. Hiding lootlings and keepsake holders are
        // filtered out, so they stay behind.
        for (Lootling lootling : from.getEntitiesOfClass(Lootling.class,
                new AABB(seen.pos(), seen.pos()).inflate(24.0),
                l -> l.isAlive() && l.isTame() && l.isOwnedBy(player) && l.getMode() == LootlingMode.FOLLOW
                        && !l.isHiding() && !l.hasKeepsake())) {
            ids.add(lootling.getUUID());
        }
        if (!ids.isEmpty()) {
            TRAVELLERS.add(new Travellers(player.getUUID(), event.getFrom(), ids));
        }
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Summons are ticked every server tick, before the early return for an empty queue.
        Summons.tick(server);

        if (TRAVELLERS.isEmpty()) {
            return;
        }
        // Work on a copy so the pending list is empty before any lootling moves.
        List<Travellers> batch = new ArrayList<>(TRAVELLERS);
        TRAVELLERS.clear();

        // If the player is offline or the old level is gone, the whole group is dropped and not
        // requeued.
        for (Travellers travellers : batch) {
            ServerPlayer player = server.getPlayerList().getPlayer(travellers.player());
            ServerLevel from = server.getLevel(travellers.from());
            if (player == null || from == null) {
                continue;
            }
            boolean any = false;
            for (UUID id : travellers.lootlings()) {
                // Lootlings that were unloaded or removed since queuing are skipped.
                if (!(from.getEntity(id) instanceof Lootling lootling)) {
                    continue;
                }
                // The destination is the player's current position in their new level. A null
                // result means the entity could not be recreated there.
                Lootling moved = LootlingTravel.teleportTo(lootling, player.serverLevel(), player.position());
                if (moved != null) {
                    // What was last seen heeling is brought back heeling.
                    moved.setMode(LootlingMode.FOLLOW);
                    // Refreshes the index so it holds the lootling's new dimension and position.
                    LootlingIndex.update(moved);
                    any = true;
                }
            }
            if (any) {
                Awards.award(player, "through_the_portal");
            }
        }
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_SEEN.remove(event.getEntity().getUUID());
    }

    // --- Awakening ----------------------------------------------------------------------------

    /**
     * Consumes the chest at {@code pos}, awakens a lootling from it and binds one key of {@code key} to it.
     */
    public static InteractionResult awaken(ServerLevel level, BlockPos pos, Player player, ItemStack key) {
        // PASS leaves the click to other handling when no chest is at pos.
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
            return InteractionResult.PASS;
        }

        // A key already bound to a lootling cannot awaken another one.
        KeyBinding bound = KeyBinding.of(key);
        if (bound != null) {
            player.displayClientMessage(Component.translatable("lootlings.key.taken", bound.displayName()), true);
            return InteractionResult.FAIL;
        }

        int max = LootlingsConfig.get(LootlingsConfig.MAX_PER_PLAYER);
        int owned = LootlingIndex.get(level.getServer()).owned(player.getUUID()).size();
        // A max of 0 or less means no limit.
        if (max > 0 && owned >= max) {
            player.displayClientMessage(Component.translatable("lootlings.message.too_many", max), true);
            return InteractionResult.FAIL;
        }

        Lootling lootling = fromChest(level, pos, chest, player);
        if (lootling == null) {
            return InteractionResult.FAIL;
        }
        lootling.awaken(player);
        level.addFreshEntity(lootling);
        lootling.playSound(ModSounds.WAKE.get(), 1.0F, 1.0F);
        level.broadcastEntityEvent(lootling, Lootling.EVENT_WAKE);
        lootling.setDeltaMovement(0.0, 0.3, 0.0);

        // From a stack of 3 keys, one is split off and bound, and the hand keeps 2. A single key
        // is bound where it sits.
        ItemStack ownKey = key.getCount() > 1 ? key.split(1) : key;
        lootling.bindKey(ownKey);
        // A split key that does not fit in the inventory is dropped at the player's feet.
        if (ownKey != key && !player.getInventory().add(ownKey)) {
            level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY(), player.getZ(), ownKey));
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The index update and the awards apply only to server players.
            LootlingIndex.update(lootling);
            Awards.award(serverPlayer, "its_alive");
            // owned was counted before this awakening, so the fifth lootling gives 4 + 1 = 5 and
            // earns the award.
            if (owned + 1 >= 5) {
                Awards.award(serverPlayer, "parade");
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Applies the same limit as awaken without consuming anything, and tells the player when they
     * are at the cap.
     */
    public static boolean roomForAnother(ServerLevel level, Player player) {
        int max = LootlingsConfig.get(LootlingsConfig.MAX_PER_PLAYER);
        if (max <= 0 || LootlingIndex.get(level.getServer()).owned(player.getUUID()).size() < max) {
            return true;
        }
        player.displayClientMessage(Component.translatable("lootlings.message.too_many", max), true);
        return false;
    }

    /**
     * Turns a "namespace:path" string into a dimension key; ResourceLocation.parse throws on an
     * invalid id.
     */
    static ResourceKey<Level> dimension(String id) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id));
    }
}
