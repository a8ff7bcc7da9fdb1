/*
 * Registers one creative tab whose contents are built when the game asks for them: the items from
 * ModItems.all in their listed order, then one Oak-skinned Lootling Chest stack per size tier.
 */
package io.github.garnonor.lootlings.v26_3.registry;

import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v26_3.item.LootlingChestItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The Lootlings creative mode tab. */
public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "lootlings");

    /**
     * The icon supplier and displayItems run lazily, after registration has finished, so the get
     * calls inside them find the items already registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.lootlings"))
                    .icon(() -> new ItemStack(ModItems.LOOTLING_KEY.get()))
                    .displayItems((params, output) -> {
                        // The key, upgrade items and the spawn egg.
                        for (Item item : ModItems.all()) {
                            output.accept(item);
                        }
                        // One Lootling Chest per size tier (Oak skin).
                        for (LootlingTier tier : LootlingTier.values()) {
                            // Tiers appear in enum declaration order, so a new tier gets its own
                            // chest entry with no change here.
                            output.accept(LootlingChestItem.of(tier, LootlingSkin.OAK));
                        }
                    })
                    .build());

    private ModCreativeTabs() {}
}
