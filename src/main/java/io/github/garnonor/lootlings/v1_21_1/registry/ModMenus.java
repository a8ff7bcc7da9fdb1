/*
 * Registers the lootling menu type under the lootlings namespace.
 */
package io.github.garnonor.lootlings.v1_21_1.registry;

import io.github.garnonor.lootlings.v1_21_1.menu.LootlingMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "lootlings");

    public static final DeferredHolder<MenuType<?>, MenuType<LootlingMenu>> LOOTLING =
            MENUS.register("lootling", () -> IMenuTypeExtension.create(LootlingMenu::new));

    private ModMenus() {
    }
}
