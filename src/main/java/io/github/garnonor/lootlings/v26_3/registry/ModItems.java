/*
 * Registers the key, six upgrade items, the chest and the spawn egg under the lootlings namespace,
 * and lists them for the creative tab. The upgrade items share one helper that names each by its
 * kind's id and sets stack size and rarity. ITEMS is declared first because the upgrade fields
 * call that helper during static initialisation, which would meet a null register if ITEMS came
 * later.
 */
package io.github.garnonor.lootlings.v26_3.registry;

import io.github.garnonor.lootlings.v26_3.item.LootlingChestItem;
import io.github.garnonor.lootlings.v26_3.item.LootlingKeyItem;
import io.github.garnonor.lootlings.v26_3.item.UpgradeItem;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The Lootlings items. */
public final class ModItems {

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("lootlings");

    /** The Lootling Key. Stacks to 16. */
    public static final DeferredItem<LootlingKeyItem> LOOTLING_KEY =
            ITEMS.registerItem(
                    "lootling_key",
                    LootlingKeyItem::new,
                    () -> new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)
            );

    // The Lootling upgrade items. Each stacks to 16.
    public static final DeferredItem<UpgradeItem> IRON_BANDS = upgrade(UpgradeItem.Kind.IRON_BANDS, Rarity.COMMON);
    public static final DeferredItem<UpgradeItem> GOLDEN_BANDS = upgrade(UpgradeItem.Kind.GOLDEN_BANDS, Rarity.UNCOMMON);
    public static final DeferredItem<UpgradeItem> DIAMOND_BANDS = upgrade(UpgradeItem.Kind.DIAMOND_BANDS, Rarity.RARE);
    public static final DeferredItem<UpgradeItem> NETHERITE_PLATING = upgrade(UpgradeItem.Kind.NETHERITE_PLATING, Rarity.EPIC);
    public static final DeferredItem<UpgradeItem> MAGNET_CHARM = upgrade(UpgradeItem.Kind.MAGNET_CHARM, Rarity.UNCOMMON);
    public static final DeferredItem<UpgradeItem> ENDER_LINK = upgrade(UpgradeItem.Kind.ENDER_LINK, Rarity.RARE);

    /**
     * The Lootling Chest; its size tier and skin are data components of each stack. Stacks to 16.
     */
    public static final DeferredItem<LootlingChestItem> LOOTLING_CHEST =
            ITEMS.registerItem(
                    "lootling_chest",
                    LootlingChestItem::new,
                    () -> new Item.Properties().stacksTo(16)
            );

    /**
     * The entity type is read inside the properties supplier, so ModEntities.LOOTLING.get runs
     * only when the item is built during registration, not when this class loads.
     */
    public static final DeferredItem<SpawnEggItem> LOOTLING_SPAWN_EGG =
            ITEMS.registerItem(
                    "lootling_spawn_egg",
                    SpawnEggItem::new,
                    () -> new Item.Properties().spawnEgg(ModEntities.LOOTLING.get())
            );

    private ModItems() {
    }

    /**
     * Uses kind.id() as the registry name and builds fresh properties each time the supplier runs,
     * stacking to 16 at the given rarity; only NETHERITE_PLATING also gets fire resistance.
     */
    private static DeferredItem<UpgradeItem> upgrade(UpgradeItem.Kind kind, Rarity rarity) {
        return ITEMS.registerItem(
                kind.id(),
                p -> new UpgradeItem(kind, p),
                () -> {
                    Item.Properties properties = new Item.Properties().stacksTo(16).rarity(rarity);
                    // Netherite plating survives fire/lava like the real item.
                    return kind == UpgradeItem.Kind.NETHERITE_PLATING
                            ? properties.fireResistant()
                            : properties;
                });
    }

    /** The mod items listed in the creative tab, in order; the chest is listed per tier separately. */
    public static List<Item> all() {
        // Each get needs registration to have finished; List.of gives an unmodifiable list, and
        // LOOTLING_CHEST is left out because the tab adds one chest stack per tier itself.
        return List.of(
                LOOTLING_KEY.get(),
                IRON_BANDS.get(),
                GOLDEN_BANDS.get(),
                DIAMOND_BANDS.get(),
                NETHERITE_PLATING.get(),
                MAGNET_CHARM.get(),
                ENDER_LINK.get(),
                LOOTLING_SPAWN_EGG.get()
        );
    }
}
