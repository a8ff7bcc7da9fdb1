/*
 * Keeps one saved, server-wide map from each tame Lootling's UUID to a snapshot of its owner,
 * position and state, so it can be read while the entity is unloaded. The static update, pack and
 * remove helpers fetch that single instance from the server and edit the map, calling setDirty
 * only when something changed so it gets written out. get, owned and freeColor read the same map.
 */
package io.github.garnonor.lootlings.v26_2.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.garnonor.lootlings.v26_2.entity.Lootling;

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

/** Persistent record of every tame Lootling. */
public final class LootlingIndex extends SavedData {

    /**
     * Snapshot of one Lootling; dimension is the level identifier as text, and color is a DyeColor
     * id, or -1 for no lock color.
     */
    public record Entry(UUID id, UUID owner, String dimension, BlockPos pos, String name,
                        boolean ender, boolean keepsake, int color, int key, boolean asleep,
                        boolean packed) {

        /**
         * Only id, owner, dimension and pos are required; the rest fall back to defaults when
         * absent, so an entry saved with fewer fields still loads, e.g. as unlocked (-1) and not
         * packed.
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

        /** Display name — the custom one, or the default entity name. */
        public Component displayName() {
            return name.isEmpty() ? Component.translatable("entity.lootlings.lootling")
                    : Component.literal(name);
        }
    }

    /**
     * Loading rebuilds the map keyed by id, so if two entries share an id the later one in the
     * list wins; saving copies the values in HashMap order, which is not fixed.
     */
    private static final Codec<LootlingIndex> CODEC = Entry.CODEC.listOf().xmap(list -> {
        LootlingIndex index = new LootlingIndex();
        for (Entry e : list) index.entries.put(e.id(), e);
        return index;
    }, index -> List.copyOf(index.entries.values()));

    /**
     * computeIfAbsent falls back to the no-arg constructor, giving an empty index when nothing has
     * been saved yet.
     */
    private static final SavedDataType<LootlingIndex> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("lootlings", "index"), LootlingIndex::new, CODEC);

    private final Map<UUID, Entry> entries = new HashMap<>();

    public static LootlingIndex get(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Mirrors the Lootling's current state into the index — call it whenever something changes. */
    public static void update(Lootling l) {
        // Only server levels reach the index; on any other level the call does nothing.
        if (!(l.level() instanceof ServerLevel level)) return;
        LootlingIndex index = get(level.getServer());
        // A Lootling that is not tame or has no owner reference is dropped from the index instead
        // of recorded.
        if (!l.isTame() || l.getOwnerReference() == null) {
            if (index.entries.remove(l.getUUID()) != null) index.setDirty();
            return;
        }
        DyeColor lock = l.getLockColor(); // may be null -> -1
        // Rebuilds the whole entry from the live entity; packed is always written false, so an
        // update after pack clears the packed flag.
        Entry entry = new Entry(l.getUUID(), l.getOwnerReference().getUUID(),
                level.dimension().identifier().toString(), l.blockPosition(),
                l.hasCustomName() ? l.getCustomName().getString() : "", l.hasFlag(Lootling.FLAG_ENDER),
                l.hasKeepsake(), lock == null ? -1 : lock.getId(), l.keySerial(),
                l.isDormant(), false);
        // put returns the previous entry, and record equality compares every field, so the index
        // is only marked dirty for a new entry or a real change; a Lootling that hasn't moved or
        // changed leaves it clean.
        if (!Objects.equals(index.entries.put(entry.id(), entry), entry)) index.setDirty();
    }

    /** Marks the Lootling's entry as packed and asleep, keeping its last known position. */
    public static void pack(Lootling l) {
        if (!(l.level() instanceof ServerLevel level)) return;
        LootlingIndex index = get(level.getServer());
        // A Lootling with no entry, such as an untamed one, is left untouched.
        Entry e = index.entries.get(l.getUUID());
        if (e == null) return;
        // Copies every field but forces asleep and packed to true.
        index.entries.put(e.id(), new Entry(e.id(), e.owner(), e.dimension(), e.pos(),
                e.name(), e.ender(), e.keepsake(), e.color(), e.key(), true, true));
        index.setDirty();
    }

    /**
     * Drops the entry whatever the tame state, marking dirty only if one existed.
     */
    public static void remove(Lootling l) {
        if (!(l.level() instanceof ServerLevel level)) return;
        LootlingIndex index = get(level.getServer());
        if (index.entries.remove(l.getUUID()) != null) index.setDirty();
    }

    public @Nullable Entry get(UUID lootling) {
        return entries.get(lootling);
    }

    /** A lock color the player isn't using yet; if all are taken, the least used one. */
    public DyeColor freeColor(UUID owner, UUID except) {
        // Counts, per DyeColor id, how many of this owner's Lootlings use each lock color; except
        // leaves out the one being recolored, and -1 (no color) is skipped.
        int[] used = new int[DyeColor.values().length];
        for (Entry entry : entries.values()) {
            if (entry.owner().equals(owner) && !entry.id().equals(except) && entry.color() >= 0) {
                used[entry.color()]++;
            }
        }
        // Keeps a color only when its count is strictly lower, so ties go to the earlier color in
        // COLOR_ORDER; with RED used once and BLUE unused, BLUE wins, and with nothing used, RED.
        DyeColor best = COLOR_ORDER[0];
        for (DyeColor color : COLOR_ORDER) {
            if (used[color.getId()] < used[best.getId()]) best = color;
        }
        return best;
    }

    /** Order in which lock colors are preferred. */
    private static final DyeColor[] COLOR_ORDER = {
            DyeColor.RED, DyeColor.BLUE, DyeColor.LIME, DyeColor.YELLOW, DyeColor.PURPLE,
            DyeColor.ORANGE, DyeColor.CYAN, DyeColor.MAGENTA, DyeColor.LIGHT_BLUE, DyeColor.PINK,
            DyeColor.GREEN, DyeColor.BROWN, DyeColor.WHITE, DyeColor.LIGHT_GRAY, DyeColor.GRAY,
            DyeColor.BLACK};

    /**
     * Returns a new list of this owner's entries in map order, empty when the owner has none.
     */
    public List<Entry> owned(UUID owner) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries.values()) if (e.owner().equals(owner)) list.add(e);
        return list;
    }

}
