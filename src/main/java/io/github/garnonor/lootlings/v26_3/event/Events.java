/*
 * Connects lootling gameplay to NeoForge events: on a player's death the nearest owned lootling is
 * asked to store a keepsake, right-clicking an unrolled loot chest can turn it into a wild
 * lootling, and following lootlings are carried after a player who changes dimension. Portal
 * travel spans three handlers that share static state: each player tick records the position in
 * LAST_SEEN, the dimension-change handler queues nearby followers in TRAVELLERS, and the next
 * server tick moves them beside the player. The public awaken and fromChest methods build a
 * lootling out of a chest for other callers, and awaken also enforces the per-player limit and
 * binds a key.
 */
package io.github.garnonor.lootlings.v26_3.event;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.v26_3.LootlingsConfig;
import io.github.garnonor.lootlings.v26_3.entity.Lootling;
import io.github.garnonor.lootlings.v26_3.entity.LootlingTravel;
import io.github.garnonor.lootlings.v26_3.item.KeyBinding;
import io.github.garnonor.lootlings.v26_3.item.LootlingKeyItem;
import io.github.garnonor.lootlings.v26_3.registry.ModEntities;
import io.github.garnonor.lootlings.v26_3.registry.ModSounds;
import io.github.garnonor.lootlings.v26_3.world.LootlingIndex;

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

public final class Events {
    /**
     * The player's dimension and position as of their most recent tick.
     */
    private record LastSeen(ResourceKey<Level> dimension, Vec3 pos) {}

    /**
     * One queued portal crossing: the player, the dimension they left, and the lootlings to bring
     * from it.
     */
    private record Travellers(UUID player, ResourceKey<Level> from, List<UUID> lootlings) {}

    /**
     * Keyed by player UUID and overwritten every tick; entries are removed on logout.
     */
    private static final Map<UUID, LastSeen> LAST_SEEN = new HashMap<>();
    /**
     * Filled by onChangedDimension and drained on the next server tick.
     */
    private static final List<Travellers> TRAVELLERS = new ArrayList<>();

    private Events() {}

    public static void register() {
        // Lowest priority makes this run after other death listeners, so the isCanceled check in
        // onDeath sees any cancellation they made.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, Events::onDeath);
        NeoForge.EVENT_BUS.addListener(Events::onRespawn);
        NeoForge.EVENT_BUS.addListener(Events::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(Events::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(Events::onChangedDimension);
        NeoForge.EVENT_BUS.addListener(Events::onServerTick);
        NeoForge.EVENT_BUS.addListener(Events::onLogout);
    }

    // Death keepsake ----------------------------------------------------------------------------

    private static void onDeath(LivingDeathEvent event) {
        // Spectators carry no inventory worth keeping, so they are skipped.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)
            || player.isSpectator()) {
            return;
        }
        ServerLevel level = player.level();
        if (!LootlingsConfig.get(LootlingsConfig.DEATH_KEEPER)
            || level.getGameRules().get(GameRules.KEEP_INVENTORY)) {
            return; // vanilla already keeps the inventory: nothing to carry
        }
        // inflate grows the box by range on every side, so the search covers a cube rather than a
        // sphere; with range 16 that is about 32 blocks across plus the player's own width.
        int range = LootlingsConfig.get(LootlingsConfig.DEATH_KEEPER_RANGE);
        Lootling keeper = null;
        double best = Double.MAX_VALUE;
        // Of all matching lootlings, the one at the smallest squared distance becomes the keeper;
        // ties keep the one found first.
        for (Lootling lootling : level.getEntitiesOfClass(Lootling.class,
            player.getBoundingBox().inflate(range),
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
        int kept = keeper.storeKeepsake(player);
        // Nothing is announced when no items were stored.
        if (kept > 0) {
            player.sendSystemMessage(
                Component.translatable("lootlings.message.keepsake.stored", keeper.getDisplayName(),
                kept));
        }
    }

    /** Tells the player where the lootlings holding their keepsakes are waiting. */
    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Leaving the End through its exit portal also fires a respawn but is not a death, so it
        // is skipped.
        if (event.isEndConquered() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        for (var entry : LootlingIndex.get(player.level().getServer())
            .owned(player.getUUID())) {
            if (!entry.keepsake()) {
                continue;
            }
            // The dimension is shown through the key lootlings.dimension.namespace.path, falling
            // back to the raw id; "minecraft:the_nether" uses
            // lootlings.dimension.minecraft.the_nether, or "minecraft:the_nether" if that key has
            // no translation.
            Identifier dim = Identifier.parse(entry.dimension());
            BlockPos pos = entry.pos();
            player.sendSystemMessage(Component.translatable("lootlings.message.keepsake.waiting",
                entry.displayName(), pos.getX(), pos.getY(), pos.getZ(),
                Component.translatableWithFallback("lootlings.dimension." + dim.getNamespace() + "."
                    + dim.getPath(), dim.toString())));
        }
    }

    // Awakening ---------------------------------------------------------------------------------

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The event fires once per hand, so only the main-hand click is handled; client-side
        // clicks are ignored.
        if (event.getHand() != InteractionHand.MAIN_HAND
            || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Player player = event.getEntity();
        // Clicks made while sneaking or with a key item in the main hand are left alone here.
        if (player.isSpectator() || player.isSecondaryUseActive()
            || (player.getMainHandItem().getItem() instanceof LootlingKeyItem)) {
            return;
        }
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(Blocks.CHEST)
            || !(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
            return;
        }
        ResourceKey<LootTable> loot = chest.getLootTable();
        // A null loot table means the chest has no loot left to roll, such as a placed or already
        // opened chest, so only fresh loot chests can awaken, and tables listed in the exclusion
        // config never do.
        if (loot == null
            || LootlingsConfig.get(LootlingsConfig.WILD_EXCLUDED_LOOT)
                .contains(loot.identifier().toString())) {
            return;
        }
        double chance = LootlingsConfig.get(LootlingsConfig.WILD_CHANCE);
        // nextDouble is in [0, 1), so a chance of 0.1 lets roughly one click in ten through, and 1
        // or more always does.
        if (chance <= 0 || level.getRandom().nextDouble() >= chance) {
            return;
        }
        Lootling lootling = fromChest(level, pos, chest, player);
        if (lootling == null) {
            return;
        }
        // Cancelling stops the chest from opening, and the SUCCESS result reports the click as
        // handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        lootling.ambush(player);
        // fromChest does not add the entity, so it is added here, after ambush and before the
        // sound, event and upward hop that need it in the level.
        level.addFreshEntity(lootling);
        lootling.playSound(ModSounds.SURPRISE.get(), 1.2F, 1.0F);
        level.broadcastEntityEvent(lootling, Lootling.EVENT_SURPRISE);
        lootling.setDeltaMovement(0, 0.35, 0);
        if (player instanceof ServerPlayer serverPlayer) {
            Awards.award(serverPlayer, "not_a_chest");
        }
    }

    /**
     * Turns the chest into a lootling: the chest's contents move into the lootling's inventory
     * and the block is removed. The lootling is not added to the level here.
     */
    public static Lootling fromChest(ServerLevel level, BlockPos pos, ChestBlockEntity chest,
        Player player) {
        // Returns null when creation fails, which the callers check for.
        Lootling lootling = ModEntities.LOOTLING.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        if (lootling == null) {
            return null;
        }
        // Unpack the loot table first, as opening the chest would.
        chest.unpackLootTable(player);
        // Only slots that exist in both containers are copied, and each item is copied rather than
        // shared with the chest.
        for (int i = 0; i < Math.min(chest.getContainerSize(), lootling.getInventory().getContainerSize()); i++) {
            lootling.getInventory().setItem(i, chest.getItem(i).copy());
        }
        // Emptying the chest before removing the block leaves the copied items held only by the
        // lootling.
        chest.clearContent();
        level.removeBlock(pos, false);
        // Adding 180 degrees turns the lootling to face the player: a player at yaw 90 gives a
        // lootling at 270.
        float yaw = player.getYRot() + 180.0F;
        lootling.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0);
        lootling.setYHeadRot(yaw);
        lootling.setYBodyRot(yaw);
        return lootling;
    }

    // Following you through the portal ----------------------------------------------------------

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Recorded after each tick, so when the player changes dimension this still holds
            // their last position in the old dimension.
            LAST_SEEN.put(player.getUUID(),
                new LastSeen(player.level().dimension(), player.position()));
        }
    }

    private static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
            || !LootlingsConfig.get(LootlingsConfig.FOLLOW_THROUGH_PORTALS)) {
            return;
        }
        // The recorded dimension must equal the one left; otherwise no tick was recorded there and
        // the position is unusable.
        LastSeen seen = LAST_SEEN.get(player.getUUID());
        ServerLevel from = player.level().getServer().getLevel(event.getFrom());
        if (seen == null || from == null || !seen.dimension().equals(event.getFrom())) {
            return;
        }
        // Only following lootlings near the player's last position in the old dimension come along.
        List<UUID> ids = new ArrayList<>();
        // A zero-size box at the last position grown by 24 searches a 48-block cube; lootlings
        // that are hiding, not following or holding a keepsake stay behind.
        for (Lootling lootling : from.getEntitiesOfClass(Lootling.class,
            new AABB(seen.pos(), seen.pos()).inflate(24),
            l -> l.isAlive() && l.isTame() && l.isOwnedBy(player)
                && l.getMode() == LootlingMode.FOLLOW && !l.isHiding() && !l.hasKeepsake())) {
            ids.add(lootling.getUUID());
        }
        // Teleporting is deferred to the server tick, after the portal has placed the player.
        if (!ids.isEmpty()) {
            TRAVELLERS.add(new Travellers(player.getUUID(), event.getFrom(), ids));
        }
    }

    /** The lootlings are brought over after the portal has placed the player. */
    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Summons.tick runs every tick, before the early return when nothing is queued.
        Summons.tick(server);
        if (TRAVELLERS.isEmpty()) {
            return;
        }
        // The queue is copied and emptied first, so each batch is processed once and anything
        // queued meanwhile waits for the next tick.
        List<Travellers> batch = new ArrayList<>(TRAVELLERS);
        TRAVELLERS.clear();
        for (Travellers travellers : batch) {
            ServerPlayer player = server.getPlayerList().getPlayer(travellers.player());
            ServerLevel from = server.getLevel(travellers.from());
            // An entry whose player went offline or whose source level is unavailable is dropped,
            // not retried.
            if (player == null || from == null) {
                continue;
            }
            boolean any = false;
            for (UUID id : travellers.lootlings()) {
                // Only lootlings still loaded in the old level are found by UUID; the rest stay
                // where they are.
                if (from.getEntity(id) instanceof Lootling lootling) {
                    Lootling moved = LootlingTravel.teleportTo(lootling, player.level(),
                        player.position());
                    if (moved != null) {
                        // teleportTo may return a new instance after crossing dimensions, so the
                        // mode and index entry are set on that returned lootling.
                        moved.setMode(LootlingMode.FOLLOW);
                        LootlingIndex.update(moved);
                        any = true;
                    }
                }
            }
            // The advancement needs at least one lootling to have arrived.
            if (any) {
                Awards.award(player, "through_the_portal");
            }
        }
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry keeps LAST_SEEN from growing with players who are gone.
        LAST_SEEN.remove(event.getEntity().getUUID());
    }

    // Shared logic --------------------------------------------------------------------------------

    /** Makes a lootling out of a chest and binds the key to it. */
    public static InteractionResult awaken(ServerLevel level, BlockPos pos, Player player,
        ItemStack key) {
        // Without a chest block entity the click passes on to other handling.
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
            return InteractionResult.PASS;
        }
        KeyBinding bound = KeyBinding.of(key);
        // A key already bound to a lootling is refused.
        if (bound != null) {
            // One key, one lootling.
            player.sendOverlayMessage(
                Component.translatable("lootlings.key.taken", bound.displayName()));
            return InteractionResult.FAIL;
        }
        int max = LootlingsConfig.get(LootlingsConfig.MAX_PER_PLAYER);
        int owned = LootlingIndex.get(level.getServer()).owned(player.getUUID()).size();
        // A max of 0 or less means no limit; with a max of 3 and 3 owned, awakening fails.
        if (max > 0 && owned >= max) {
            player.sendOverlayMessage(Component.translatable("lootlings.message.too_many", max));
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
        lootling.setDeltaMovement(0, 0.3, 0);
        // Only a single key is bound; one split off a stack is handed to the player separately.
        ItemStack ownKey = key.getCount() > 1 ? key.split(1) : key;
        lootling.bindKey(ownKey);
        // The split-off key goes into the inventory, or is dropped at the player's feet when the
        // inventory is full.
        if (ownKey != key && !player.getInventory().add(ownKey)) {
            level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY(), player.getZ(),
                ownKey));
        }
        // The index update and awards happen only for a ServerPlayer.
        if (player instanceof ServerPlayer serverPlayer) {
            LootlingIndex.update(lootling);
            Awards.award(serverPlayer, "its_alive");
            // owned was counted before this lootling existed, so 4 owned plus this one reaches 5
            // and grants the advancement.
            if (owned + 1 >= 5) {
                Awards.award(serverPlayer, "parade");
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Whether the player may own another lootling; tells them when they may not. */
    public static boolean roomForAnother(ServerLevel level, Player player) {
        // Applies the same limit as awaken, without creating anything.
        int max = LootlingsConfig.get(LootlingsConfig.MAX_PER_PLAYER);
        if (max > 0 && LootlingIndex.get(level.getServer()).owned(player.getUUID()).size() >= max) {
            player.sendOverlayMessage(Component.translatable("lootlings.message.too_many", max));
            return false;
        }
        return true;
    }

    // Helpers -------------------------------------------------------------------------------------

    static ResourceKey<Level> dimension(String id) {
        // Turns an id string into a dimension key; an id with no namespace gets the minecraft
        // namespace.
        return ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
    }
}
