package io.github.garnonor.lootlings.v26_3.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.garnonor.lootlings.v26_3.entity.Lootling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * Server-wide saved record of every tame Lootling, keyed by UUID, so its owner,
 * last known position, name and lock color can be looked up without the entity
 * being loaded. {@link #pack} marks a record asleep and packed but keeps it;
 * {@link #remove} forgets it.
 */
public final class LootlingIndex extends SavedData {
    /**
     * Snapshot of one Lootling's state.
     *
     * @param id        the Lootling's UUID
     * @param owner     the owner's UUID
     * @param dimension identifier of the dimension it was last in
     * @param pos       its last recorded block position
     * @param name      its custom name, or empty if it has none
     * @param ender     whether it has flag 8 set
     * @param keepsake  whether it has a keepsake
     * @param color     the lock color id, or -1 if none
     * @param key       its key serial
     * @param asleep    whether it is dormant
     * @param packed    whether it was packed
     */
    public record Entry(UUID id, UUID owner, String dimension, BlockPos pos, String name, boolean ender,
                        boolean keepsake, int color, int key, boolean asleep, boolean packed) {

        /**
         * Each optional default matches what update writes for "none", so absent fields decode to
         * no name, no color, key 0 and not asleep or packed.
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("id").forGetter(Entry::id),
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Entry::owner),
                Codec.STRING.fieldOf("dimension").forGetter(Entry::dimension),
                BlockPos.CODEC.fieldOf("pos").forGetter(Entry::pos),
                Codec.STRING.optionalFieldOf("name", "").forGetter(Entry::name),
                Codec.BOOL.optionalFieldOf("ender", false).forGetter(Entry::ender),
                Codec.BOOL.optionalFieldOf("keepsake", false).forGetter(Entry::keepsake),
                Codec.INT.optionalFieldOf("color", -1).forGetter(Entry::color),
                Codec.INT.optionalFieldOf("key", 0).forGetter(Entry::key),
                Codec.BOOL.optionalFieldOf("asleep", false).forGetter(Entry::asleep),
                Codec.BOOL.optionalFieldOf("packed", false).forGetter(Entry::packed)).apply(i, Entry::new));

        /**
         * The Lootling's custom name if it has one, otherwise the translated
         * default entity name.
         */
        public Component displayName() {
            // An empty string stands for no custom name, so an empty custom name shows the default
            // name too.
            return name.isEmpty()
                    ? Component.translatable("entity.lootlings.lootling")
                    : Component.literal(name);
        }
    }

    private static final Codec<LootlingIndex> CODEC = Entry.CODEC.listOf()
            .xmap(
                    list -> {
                        LootlingIndex data = new LootlingIndex();

                        // A saved list holding the same id twice keeps the later entry.
                        for (Entry entry : list) data.entries.put(entry.id(), entry);

                        return data;
                    },
                    data -> List.copyOf(data.entries.values()));

    private static final SavedDataType<LootlingIndex> TYPE =
            new SavedDataType<>(
                    Identifier.fromNamespaceAndPath("lootlings", "index"), LootlingIndex::new, CODEC);

    /* Records keyed by Lootling UUID. */
    private final Map<UUID, Entry> entries = new HashMap<>();

    public static LootlingIndex get(MinecraftServer server) {
        // Loads the saved index or creates an empty one, and returns the same instance to every
        // caller on this server.
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Refresh this Lootling's record from the live entity, or drop the record
     * if it is no longer tame or has no owner.
     */
    public static void update(Lootling lootling) {
        // Calls on the client side do nothing.
        if (!(lootling.level() instanceof ServerLevel level)) return;
        LootlingIndex index = get(level.getServer());
        // An untamed or ownerless Lootling loses its record, so owned and freeColor never see it.
        if (!(lootling.isTame() && lootling.getOwnerReference() != null)) {
            if (index.entries.remove(lootling.getUUID()) != null) index.setDirty();
            return;
        }
        DyeColor lock = lootling.getLockColor();
        // Entry is a record, so the equality test below compares every field and only a real
        // change marks the data dirty.
        Entry entry =
                new Entry(
                        lootling.getUUID(),
                        lootling.getOwnerReference().getUUID(),
                        level.dimension().identifier().toString(),
                        lootling.blockPosition(),
                        lootling.hasCustomName() ? lootling.getCustomName().getString() : "",
                        lootling.hasFlag(Lootling.FLAG_ENDER),
                        lootling.hasKeepsake(),
                        lock == null ? -1 : lock.getId(),
                        lootling.keySerial(),
                        lootling.isDormant(),
                        // A refresh comes from the live entity, so it is never packed.
                        false);
        // Only mark dirty when the record actually changed.
        if (!Objects.equals(index.entries.put(entry.id(), entry), entry)) index.setDirty();
    }

    /**
     * Mark an already indexed Lootling's record as asleep and packed, keeping it.
     */
    public static void pack(Lootling lootling) {
        if (!(lootling.level() instanceof ServerLevel level)) return;
        LootlingIndex index = get(level.getServer());
        Entry e = index.entries.get(lootling.getUUID());
        if (e != null) {
            // Only an existing record is packed; an unindexed Lootling stays unindexed. The data
            // is marked dirty even if the record was already asleep and packed.
            index.entries.put(e.id(), new Entry(e.id(), e.owner(), e.dimension(), e.pos(), e.name(), e.ender(), e.keepsake(), e.color(), e.key(), true,
                    true
            ));
            index.setDirty();
        }
    }

    /**
     * Forget a Lootling's record.
     */
    public static void remove(Lootling lootling) {
        if (!(lootling.level() instanceof ServerLevel level)) return;
        LootlingIndex index = get(level.getServer());
        if (index.entries.remove(lootling.getUUID()) != null) index.setDirty();
    }

    /**
     * This Lootling's record, or {@code null} if it is not indexed.
     */
    public @Nullable Entry get(UUID lootling) {
        return this.entries.get(lootling);
    }

    /**
     * The color least used among this owner's other Lootlings.
     */
    public DyeColor freeColor(UUID owner, UUID except) {
        // Indexes by stored color id, which update writes from DyeColor.getId, so every stored id
        // is below the DyeColor count; -1 means no lock color and is skipped.
        int[] used = new int[DyeColor.values().length];
        for (Entry entry : this.entries.values())
            if (entry.owner().equals(owner) && !entry.id().equals(except) && entry.color() >= 0)
                used[entry.color()]++;
        // Ties go to the first color in this order
        DyeColor best = COLOR_ORDER[0];
        // The strict less-than keeps the earlier color on a tie, so with no other colored
        // Lootlings the answer is RED, and with one RED and nothing else it is BLUE.
        for (DyeColor color : COLOR_ORDER)
            if (used[color.getId()] < used[best.getId()]) best = color;
        return best;
    }

    private static final DyeColor[] COLOR_ORDER = {
            DyeColor.RED, DyeColor.BLUE, DyeColor.LIME, DyeColor.YELLOW, DyeColor.PURPLE, DyeColor.ORANGE,
            DyeColor.CYAN, DyeColor.MAGENTA, DyeColor.LIGHT_BLUE, DyeColor.PINK, DyeColor.GREEN, DyeColor.BROWN,
            DyeColor.WHITE, DyeColor.LIGHT_GRAY, DyeColor.GRAY, DyeColor.BLACK
    };

    /**
     * Every tracked Lootling this owner has, in no particular order, as a new list.
     */
    public List<Entry> owned(UUID owner) {
        // A fresh list, so callers may change it without touching the index.
        List<Entry> result = new ArrayList<>();
        for (Entry entry : this.entries.values()) if (entry.owner().equals(owner)) result.add(entry);
        return result;
    }
}
