/*
 * Builds the mod's single creative tab, with the key as its icon, filled from ModItems.all and
 * then with one oak chest per tier. The contents lambda runs when the game fills the tab, after
 * registration, which is why it can read the deferred items.
 */
package io.github.garnonor.lootlings.v1_21_1.registry;

import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v1_21_1.item.LootlingChestItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's creative tab. */
public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "lootlings");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.lootlings"))
                    .icon(() -> new ItemStack(ModItems.LOOTLING_KEY.get()))
                    .displayItems((params, output) -> {
                        for (var item : ModItems.all()) {
                            output.accept(item);
                        }
                        // One chest per tier, in the default oak look.
                        for (LootlingTier tier : LootlingTier.values()) {
                            // Chests follow LootlingTier declaration order and come after all the
                            // other items.
                            output.accept(LootlingChestItem.of(tier, LootlingSkin.OAK));
                        }
                    })
                    .build()
    );

    private ModCreativeTabs() {
    }
}
