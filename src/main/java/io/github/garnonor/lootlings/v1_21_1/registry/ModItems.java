/*
 * Registers the key, six upgrade items, the lootling chest and a spawn egg. The key, upgrades and
 * chest all stack to 16. Upgrades go through upgrade, which names each after its Kind id and sets
 * its rarity. all returns the registered items in the order the creative tab shows them.
 */
package io.github.garnonor.lootlings.v1_21_1.registry;

import io.github.garnonor.lootlings.v1_21_1.item.LootlingChestItem;
import io.github.garnonor.lootlings.v1_21_1.item.LootlingKeyItem;
import io.github.garnonor.lootlings.v1_21_1.item.UpgradeItem;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("lootlings");

    public static final DeferredItem<LootlingKeyItem> LOOTLING_KEY =
            ITEMS.registerItem("lootling_key", LootlingKeyItem::new, new Item.Properties()
                    .stacksTo(16)
                    .rarity(Rarity.UNCOMMON));

    public static final DeferredItem<UpgradeItem> IRON_BANDS =
            upgrade(UpgradeItem.Kind.IRON_BANDS, Rarity.COMMON);
    public static final DeferredItem<UpgradeItem> GOLDEN_BANDS =
            upgrade(UpgradeItem.Kind.GOLDEN_BANDS, Rarity.UNCOMMON);
    public static final DeferredItem<UpgradeItem> DIAMOND_BANDS =
            upgrade(UpgradeItem.Kind.DIAMOND_BANDS, Rarity.RARE);
    public static final DeferredItem<UpgradeItem> NETHERITE_PLATING =
            upgrade(UpgradeItem.Kind.NETHERITE_PLATING, Rarity.EPIC);
    public static final DeferredItem<UpgradeItem> MAGNET_CHARM =
            upgrade(UpgradeItem.Kind.MAGNET_CHARM, Rarity.UNCOMMON);
    public static final DeferredItem<UpgradeItem> ENDER_LINK =
            upgrade(UpgradeItem.Kind.ENDER_LINK, Rarity.RARE);

    public static final DeferredItem<LootlingChestItem> LOOTLING_CHEST =
            ITEMS.registerItem("lootling_chest", LootlingChestItem::new, new Item.Properties().stacksTo(16));

    /**
     * The entity type is fetched inside the supplier, so it is resolved when the item is built
     * during registration, not when this class loads. Both egg colours are 0xFFFFFF.
     */
    public static final DeferredItem<SpawnEggItem> LOOTLING_SPAWN_EGG = ITEMS.register("lootling_spawn_egg",
            () -> new SpawnEggItem(ModEntities.LOOTLING.get(), 0xFFFFFF, 0xFFFFFF, new Item.Properties()));

    private ModItems() {
    }

    private static DeferredItem<UpgradeItem> upgrade(UpgradeItem.Kind kind, Rarity rarity) {
        // Each upgrade gets its own Properties instance, so fireResistant on one never carries
        // over to the others.
        var properties = new Item.Properties().stacksTo(16).rarity(rarity);
        // Only the netherite plating is fire resistant.
        if (kind == UpgradeItem.Kind.NETHERITE_PLATING) {
            properties.fireResistant();
        }
        // For example, NETHERITE_PLATING registers under its kind's id with EPIC rarity and fire
        // resistance. The factory closes over kind, so each item knows which upgrade it is.
        return ITEMS.registerItem(kind.id(), p -> new UpgradeItem(kind, p), properties);
    }

    /** Items listed in the creative tab; chests are added there per tier. */
    public static List<Item> all() {
        // Calls get on each holder, so this works only after the item registry is filled. List.of
        // returns an unmodifiable list.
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
