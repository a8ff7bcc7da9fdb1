package io.github.garnonor.lootlings.v26_2.event;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.v26_2.LootlingsConfig;
import io.github.garnonor.lootlings.v26_2.entity.Lootling;
import io.github.garnonor.lootlings.v26_2.entity.LootlingTravel;
import io.github.garnonor.lootlings.v26_2.item.KeyBinding;
import io.github.garnonor.lootlings.v26_2.item.LootlingKeyItem;
import io.github.garnonor.lootlings.v26_2.registry.ModEntities;
import io.github.garnonor.lootlings.v26_2.registry.ModSounds;
import io.github.garnonor.lootlings.v26_2.world.LootlingIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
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

/// Server-side game event listeners: the death keepsake, the wild chest ambush and Lootlings
/// following their owner through portals, plus the helpers that turn a chest into a Lootling.
public final class Events {
    /// Where each online player was at the end of their last tick and in which dimension, used to
    /// find the Lootlings left behind on a portal transfer.
    private record LastSeen(ResourceKey<Level> dimension, Vec3 pos) {
    }

    /**
     * Keyed by player UUID, rewritten after every player tick and removed on logout.
     */
    private static final Map<UUID, LastSeen> LAST_SEEN = new HashMap<>();

    /// Lootlings waiting to follow their owner into a new dimension. Drained in [#onServerTick];
    /// entries whose player or origin level is gone by then are dropped.
    private record Travellers(UUID player, ResourceKey<Level> from, List<UUID> lootlings) {
    }

    /**
     * Filled by onChangedDimension and emptied on the next server tick.
     */
    private static final List<Travellers> TRAVELLERS = new ArrayList<>();

    private Events() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, Events::onDeath);
        NeoForge.EVENT_BUS.addListener(Events::onRespawn);
        NeoForge.EVENT_BUS.addListener(Events::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(Events::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(Events::onChangedDimension);
        NeoForge.EVENT_BUS.addListener(Events::onServerTick);
        NeoForge.EVENT_BUS.addListener(Events::onLogout);
    }

    /* -- Death keepsake --------------------------------------------------------------------- */

    /// At [EventPriority#LOWEST], so other listeners get the chance to cancel the death first.
    private static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)
                || player.isSpectator()) {
            return;
        }
        ServerLevel level = player.level();
        // With keepInventory on nothing is lost, so no keepsake is taken.
        if (!LootlingsConfig.get(LootlingsConfig.DEATH_KEEPER)
                || level.getGameRules().get(GameRules.KEEP_INVENTORY)) {
            return;
        }
        int range = LootlingsConfig.get(LootlingsConfig.DEATH_KEEPER_RANGE);
        Lootling keeper = null;
        double best = Double.MAX_VALUE;
        // The search box is the player's box grown by `range` blocks on every side. Only live,
        // tame, non-wild Lootlings owned by this player qualify.
        for (Lootling lootling : level.getEntitiesOfClass(Lootling.class,
                player.getBoundingBox().inflate(range),
                l -> l.isAlive() && l.isTame() && !l.isWild() && l.isOwnedBy(player))) {
            double distance = lootling.distanceToSqr(player);
            // The nearest one wins by squared distance; on a tie the first found stays.
            if (distance < best) {
                best = distance;
                keeper = lootling;
            }
        }
        if (keeper == null) {
            // Without a Lootling nearby, death keeps its normal course, losses and all.
            return;
        }
        int kept = keeper.storeKeepsake(player);
        // A keepsake of zero items sends no message.
        if (kept > 0) {
            player.sendSystemMessage(Component.translatable("lootlings.message.keepsake.stored",
                    keeper.getDisplayName(), kept));
        }
    }

    /// Reminds the player where their keepsakes wait; skipped when returning from the End.
    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.isEndConquered() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        for (LootlingIndex.Entry holder : LootlingIndex.get(player.level().getServer())
                .owned(player.getUUID())) {
            if (holder.keepsake()) {
                // Dimensions are stored as id strings; without a translation the raw id is shown.
                Identifier dimId = Identifier.parse(holder.dimension());
                BlockPos at = holder.pos();
                player.sendSystemMessage(Component.translatable("lootlings.message.keepsake.waiting",
                        holder.displayName(), at.getX(), at.getY(), at.getZ(),
                        Component.translatableWithFallback(
                                "lootlings.dimension." + dimId.getNamespace() + "." + dimId.getPath(),
                                dimId.toString())));
            }
        }
    }

    /* -- The wild chest ambush -------------------------------------------------------------- */

    /// Intercepts right-clicking a loot chest (see
    /// [LootlingsConfig#WILD_EXCLUDED_LOOT], [LootlingsConfig#WILD_CHANCE]) before vanilla ever
    /// opens it, to maybe turn it into an ambushing Lootling.
    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the main-hand event continues, so one click gives one roll of the chance.
        if (event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Player player = event.getEntity();
        // Sneaking leaves the click to vanilla, and a held key is left to its own use.
        if (player.isSpectator() || player.isSecondaryUseActive()
                || player.getMainHandItem().getItem() instanceof LootlingKeyItem) {
            return; // left to vanilla or to the key's own use
        }
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        // Only the plain chest block qualifies; a trapped chest is a different block.
        if (!state.is(Blocks.CHEST) || !(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
            return;
        }
        ResourceKey<LootTable> table = chest.getLootTable();
        // A chest without a loot table never ambushes. Exclusions are matched against the full
        // namespaced id string.
        if (table == null
                || LootlingsConfig.get(LootlingsConfig.WILD_EXCLUDED_LOOT).contains(table.identifier().toString())) {
            return;
        }
        double chance = LootlingsConfig.get(LootlingsConfig.WILD_CHANCE);
        // `nextDouble` is in [0, 1), so 0 or less never triggers and 1 or more always does; 0.25
        // triggers on about one click in four.
        if (chance <= 0.0D || level.getRandom().nextDouble() >= chance) {
            return;
        }
        Lootling lootling = fromChest(level, pos, chest, player);
        if (lootling == null) {
            return;
        }
        // Cancelling stops vanilla from handling the click on the block that fromChest has just
        // removed.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        lootling.ambush(player);
        // The entity is added before the sound and the entity event, so clients know it when the
        // event arrives.
        level.addFreshEntity(lootling);
        lootling.playSound(ModSounds.SURPRISE.get(), 1.2F, 1.0F);
        level.broadcastEntityEvent(lootling, Lootling.EVENT_SURPRISE);
        // A small upward hop as it springs out.
        lootling.setDeltaMovement(0.0D, 0.35D, 0.0D);
        if (player instanceof ServerPlayer serverPlayer) {
            Awards.award(serverPlayer, "not_a_chest");
        }
    }

    /// Turns `chest` into a fresh Lootling: unpacks its loot, copies the items into the
    /// Lootling's inventory, removes the block and turns the Lootling towards the player. The
    /// Lootling is not added to the level yet. `null` when the entity can't be created.
    public static Lootling fromChest(ServerLevel level, BlockPos pos, ChestBlockEntity chest, Player player) {
        Lootling lootling = ModEntities.LOOTLING.get()
                .create(level, EntitySpawnReason.MOB_SUMMONED);
        if (lootling == null) {
            return null;
        }
        // Unpacking must come before the copy, or loot-table chests would hand over empty slots.
        chest.unpackLootTable(player);
        // Only as many slots as both inventories share are copied; chest slots beyond the
        // Lootling's inventory are cleared below and lost.
        for (int i = 0; i < Math.min(chest.getContainerSize(), lootling.getInventory().getContainerSize()); i++) {
            lootling.getInventory().setItem(i, chest.getItem(i).copy());
        }
        // Cleared before removal so that removing the block drops nothing and the items exist only
        // once, in the Lootling.
        chest.clearContent();
        level.removeBlock(pos, false);
        // Turned half a circle from the player's facing so it looks back at them: a yaw of 90
        // gives 270.
        float yaw = player.getYRot() + 180.0F;
        // Stands at the bottom centre of the chest's block.
        lootling.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yaw, 0.0F);
        lootling.setYHeadRot(yaw);
        lootling.setYBodyRot(yaw);
        return lootling;
    }

    /* -- The dimension-crossing follower ---------------------------------------------------- */

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The change-dimension event fires before the next post-tick update, so this entry
            // still holds the last position in the old dimension.
            LAST_SEEN.put(player.getUUID(), new LastSeen(player.level().dimension(), player.position()));
        }
    }

    private static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !LootlingsConfig.get(LootlingsConfig.FOLLOW_THROUGH_PORTALS)) {
            return;
        }
        LastSeen before = LAST_SEEN.get(player.getUUID());
        ServerLevel fromLevel = player.level().getServer().getLevel(event.getFrom());
        // Only Lootlings near where the player last stood in the dimension just left follow.
        if (before == null || fromLevel == null
                || !before.dimension().equals(event.getFrom())) {
            return;
        }
        List<UUID> ids = new ArrayList<>();
        // The box reaches 24 blocks in every direction from that position; Lootlings that are
        // hiding, hold a keepsake or are not in FOLLOW mode stay behind.
        for (Lootling lootling : fromLevel.getEntitiesOfClass(Lootling.class,
                new AABB(before.pos(), before.pos()).inflate(24.0),
                l -> l.isAlive() && l.isTame() && l.isOwnedBy(player)
                        && l.getMode() == LootlingMode.FOLLOW && !l.isHiding() && !l.hasKeepsake())) {
            ids.add(lootling.getUUID());
        }
        if (!ids.isEmpty()) {
            // They are queued rather than moved here; onServerTick moves them on the next server
            // tick.
            TRAVELLERS.add(new Travellers(player.getUUID(), event.getFrom(), ids));
        }
    }

    /// Moves the Lootlings queued by [#onChangedDimension] to their owner on the next server tick.
    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Summons tick every server tick, before the early return on an empty queue.
        Summons.tick(server);
        if (TRAVELLERS.isEmpty()) {
            return;
        }
        // Copied and cleared before the loop, so each entry is handled exactly once.
        List<Travellers> batch = new ArrayList<>(TRAVELLERS);
        // Entries queued while the batch is handled wait for the following tick.
        TRAVELLERS.clear();
        for (Travellers travellers : batch) {
            ServerPlayer player = server.getPlayerList().getPlayer(travellers.player());
            ServerLevel fromLevel = server.getLevel(travellers.from());
            // A player gone offline or an unloaded origin level drops the whole entry; its
            // Lootlings stay where they were.
            if (player == null || fromLevel == null) {
                continue;
            }
            boolean any = false;
            for (UUID id : travellers.lootlings()) {
                // Lootlings that died or are no longer loaded in the origin level since being
                // queued are skipped.
                if (!(fromLevel.getEntity(id) instanceof Lootling lootling)) {
                    continue;
                }
                // The returned entity is the one now in the player's level and the one to update.
                Lootling moved = LootlingTravel.teleportTo(lootling, player.level(), player.position());
                if (moved == null) {
                    continue;
                }
                // Mode and index entry are set on the moved entity, so the index records its new
                // dimension and position.
                moved.setMode(LootlingMode.FOLLOW);
                LootlingIndex.update(moved);
                any = true;
            }
            // One award per batch, however many Lootlings arrived.
            if (any) {
                Awards.award(player, "through_the_portal");
            }
        }
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this a position from an earlier session could be matched on a later dimension
        // change.
        LAST_SEEN.remove(event.getEntity().getUUID());
    }

    /* -- Awakening from a chest ------------------------------------------------------------- */

    /// Wakes the chest at `pos` into a Lootling owned by `player` and binds one key from `key`
    /// to it. Fails when the key is already bound to a Lootling or the player already owns
    /// [LootlingsConfig#MAX_PER_PLAYER] Lootlings; passes when there is no chest at `pos`.
    public static InteractionResult awaken(ServerLevel level, BlockPos pos, Player player, ItemStack key) {
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
            return InteractionResult.PASS;
        }
        KeyBinding bound = KeyBinding.of(key);
        // A key already bound fails before anything changes; chest and key stay as they were.
        if (bound != null) {
            player.sendOverlayMessage(Component.translatable("lootlings.key.taken", bound.displayName()));
            return InteractionResult.FAIL;
        }
        int max = LootlingsConfig.get(LootlingsConfig.MAX_PER_PLAYER);
        int owned = LootlingIndex.get(level.getServer()).owned(player.getUUID()).size();
        // A max of 0 or less means no limit; with max 3 and 3 owned the wake fails.
        if (max > 0 && owned >= max) {
            player.sendOverlayMessage(Component.translatable("lootlings.message.too_many", max));
            return InteractionResult.FAIL;
        }
        // Made only after every check has passed, so a refusal leaves the chest intact.
        Lootling lootling = fromChest(level, pos, chest, player);
        if (lootling == null) {
            return InteractionResult.FAIL;
        }
        lootling.awaken(player);
        level.addFreshEntity(lootling);
        lootling.playSound(ModSounds.WAKE.get(), 1.0F, 1.0F);
        level.broadcastEntityEvent(lootling, Lootling.EVENT_WAKE);
        lootling.setDeltaMovement(0.0D, 0.3D, 0.0D);

        // Only one key of a stack gets bound; a split-off key goes into the inventory, or drops
        // at the player when the inventory is full.
        ItemStack ownKey = key.getCount() > 1 ? key.split(1) : key;
        lootling.bindKey(ownKey);
        // When the stack held one key, that key itself is bound where it lies and nothing is
        // handed back.
        if (ownKey != key && !player.getInventory().add(ownKey)) {
            level.addFreshEntity(new ItemEntity(level, player.getX(),
                    player.getY(), player.getZ(), ownKey));
        }

        // Index update and advancements only happen for server players.
        if (player instanceof ServerPlayer serverPlayer) {
            LootlingIndex.update(lootling);
            Awards.award(serverPlayer, "its_alive");
            // `owned` was counted before this Lootling, so owning 4 before makes this the fifth.
            if (owned + 1 >= 5) {
                Awards.award(serverPlayer, "parade");
            }
        }
        return InteractionResult.SUCCESS;
    }

    /// Whether the player may own another Lootling under [LootlingsConfig#MAX_PER_PLAYER]; tells
    /// them on the overlay when not.
    public static boolean roomForAnother(ServerLevel level, Player player) {
        int max = LootlingsConfig.get(LootlingsConfig.MAX_PER_PLAYER);
        // Same rule as awaken: 0 or less means no limit.
        if (max <= 0 || LootlingIndex.get(level.getServer()).owned(player.getUUID()).size() < max) {
            return true;
        }
        player.sendOverlayMessage(Component.translatable("lootlings.message.too_many", max));
        return false;
    }

    /// The `ResourceKey<Level>` for a dimension id as stored in the index (see
    /// [LootlingIndex.Entry#dimension]).
    static ResourceKey<Level> dimension(String id) {
        // An id without a namespace is read under `minecraft`; a malformed id makes
        // `Identifier.parse` throw.
        return ResourceKey.create(Registries.DIMENSION,
                Identifier.parse(id));
    }
}
