/*
 * Keeps a server-wide record of tamed Lootlings, keyed by entity UUID and saved as world data so
 * it survives restarts. The static update, pack and remove methods take a live Lootling on the
 * server side and fetch the single index held in the overworld's data storage. They change its map
 * and mark it dirty when an entry changes. save and load turn the map into and from an NBT list
 * through the entry codec, and get, owned and freeColor read the same map, so they see whatever
 * the last write left there.
 */
package io.github.garnonor.lootlings.v1_21_1.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.garnonor.lootlings.Lootlings;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persisted index: for every tamed Lootling in the world we know the last
 * position, dimension, colour, key and name.
 */
public final class LootlingIndex extends SavedData {
    /**
     * Snapshot of one Lootling. Records compare by all components, which update relies on to
     * detect changes. color is a DyeColor id or -1 for no lock colour, and packed is set true only
     * by pack.
     */
    public record Entry(UUID id, UUID owner, String dimension, BlockPos pos, String name,
                        boolean ender, boolean keepsake,
                        int color, int key, boolean asleep, boolean packed) {

        /**
         * Only id, owner, dimension and pos are required. The other fields fall back to the
         * defaults shown when they are missing, so a stored entry without them still loads, and a
         * missing color reads as -1.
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
                Codec.BOOL.optionalFieldOf("packed", false).forGetter(Entry::packed)
        ).apply(i, Entry::new));

        public Component displayName() {
            // An empty name stands for no custom name, so the generic translated entity name is
            // shown instead.
            return name.isEmpty() ? Component.translatable("entity.lootlings.lootling")
                    : Component.literal(name);
        }
    }

    private static final Codec<List<Entry>> CODEC = Entry.CODEC.listOf();
    private static final SavedData.Factory<LootlingIndex> FACTORY =
            new SavedData.Factory<>(LootlingIndex::new, LootlingIndex::load, null);

    /**
     * Keyed by the Lootling's UUID, so each Lootling has at most one entry and every write
     * replaces the previous one.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();

    public static LootlingIndex get(MinecraftServer server) {
        // Stored in the overworld's data storage under one name, so all dimensions share one
        // index; computeIfAbsent runs load on first access or creates an empty index.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "lootlings_index");
    }

    private static LootlingIndex load(CompoundTag tag, HolderLookup.Provider provider) {
        LootlingIndex index = new LootlingIndex();
        Tag list = tag.get("lootlings");
        if (list != null) {
            // resultOrPartial logs a decode error as a warning and keeps whatever entries it could
            // read; if two entries share an id, the later one in the list wins.
            CODEC.parse(NbtOps.INSTANCE, list).resultOrPartial(Lootlings.LOGGER::warn)
                    .ifPresent(entries -> entries.forEach(e -> index.entries.put(e.id(), e)));
        }
        return index;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Encodes a copy of the map values; on an encoding error the warning is logged and the
        // lootlings key is written only if a result exists.
        CODEC.encodeStart(NbtOps.INSTANCE, List.copyOf(entries.values()))
                .resultOrPartial(Lootlings.LOGGER::warn)
                .ifPresent(list -> tag.put("lootlings", list));
        return tag;
    }

    /** Update the index from the live Lootling; untamed or ownerless ones are dropped. */
    public static void update(Lootling lootling) {
        // Client-side copies are ignored; the index only lives on the server.
        if (!(lootling.level() instanceof ServerLevel level)) return;
        LootlingIndex index = get(level.getServer());
        // Losing tameness or owner drops the entry, and setDirty runs only if an entry was
        // actually removed.
        if (!lootling.isTame() || lootling.getOwnerUUID() == null) {
            if (index.entries.remove(lootling.getUUID()) != null) index.setDirty();
            return;
        }
        DyeColor lock = lootling.getLockColor();
        // Builds a fresh snapshot with asleep taken from the dormant state and packed always
        // false, so an update after pack clears the packed flag; a missing lock colour is stored
        // as -1.
        Entry entry = new Entry(lootling.getUUID(), lootling.getOwnerUUID(),
                level.dimension().location().toString(), lootling.blockPosition(),
                lootling.hasCustomName() ? lootling.getCustomName().getString() : "",
                lootling.hasFlag(Lootling.FLAG_ENDER), lootling.hasKeepsake(),
                lock == null ? -1 : lock.getId(),
                lootling.keySerial(),
                lootling.isDormant(), false);
        // put returns the previous entry. Since records compare by value, an unchanged Lootling
        // does not mark the data dirty, while a new or changed one does (a null previous entry
        // never equals the new one).
        if (!Objects.equals(index.entries.put(entry.id(), entry), entry)) index.setDirty();
    }

    /** Marks a known Lootling's entry as asleep and packed. */
    public static void pack(Lootling lootling) {
        if (!(lootling.level() instanceof ServerLevel level)) return;
        LootlingIndex index = get(level.getServer());
        // Unknown Lootlings are skipped; pack never creates an entry.
        Entry e = index.entries.get(lootling.getUUID());
        if (e == null) return;
        // Records are immutable, so the entry is rebuilt with asleep and packed set true and every
        // other field kept.
        index.entries.put(e.id(), new Entry(e.id(), e.owner(), e.dimension(), e.pos(),
                e.name(), e.ender(), e.keepsake(), e.color(), e.key(), true, true));
        index.setDirty();
    }

    public static void remove(Lootling lootling) {
        if (!(lootling.level() instanceof ServerLevel level)) return;
        LootlingIndex index = get(level.getServer());
        if (index.entries.remove(lootling.getUUID()) != null) index.setDirty();
    }

    @Nullable
    public Entry get(UUID lootling) {
        return entries.get(lootling);
    }

    /** The colour an owner currently uses least; ties go to the earlier colour in COLOR_ORDER. */
    public DyeColor freeColor(UUID owner, UUID except) {
        // One counter per DyeColor id; other owners' entries, the excluded Lootling and entries
        // without a colour (-1) are not counted.
        int[] used = new int[DyeColor.values().length];
        for (Entry entry : entries.values()) {
            if (entry.owner().equals(owner) && !entry.id().equals(except) && entry.color() >= 0) {
                used[entry.color()]++;
            }
        }
        DyeColor best = COLOR_ORDER[0];
        for (DyeColor color : COLOR_ORDER) {
            // Strict less-than keeps the earliest colour among equal counts. Example: other
            // entries RED, RED, BLUE give RED 2, BLUE 1, LIME 0; best moves RED to BLUE to LIME,
            // and no later colour at 0 is lower, so LIME is returned.
            if (used[color.getId()] < used[best.getId()]) best = color;
        }
        return best;
    }

    /**
     * Preference order for freeColor; it holds all sixteen dye colours, so any of them can be
     * picked.
     */
    private static final DyeColor[] COLOR_ORDER = {
            DyeColor.RED, DyeColor.BLUE, DyeColor.LIME, DyeColor.YELLOW,
            DyeColor.PURPLE, DyeColor.ORANGE, DyeColor.CYAN, DyeColor.MAGENTA,
            DyeColor.LIGHT_BLUE, DyeColor.PINK, DyeColor.GREEN, DyeColor.BROWN,
            DyeColor.WHITE, DyeColor.LIGHT_GRAY, DyeColor.GRAY, DyeColor.BLACK
    };

    public List<Entry> owned(UUID owner) {
        // Builds a new list on each call, in the HashMap's unspecified order.
        List<Entry> list = new ArrayList<>();
        for (Entry entry : entries.values()) {
            if (entry.owner().equals(owner)) list.add(entry);
        }
        return list;
    }
}
