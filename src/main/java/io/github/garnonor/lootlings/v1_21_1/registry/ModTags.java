/*
 * Defines the mod's two tag keys in the lootlings namespace, one over blocks and one over items;
 * the keys only name the tags, and which blocks and items belong to them comes from data files.
 */
package io.github.garnonor.lootlings.v1_21_1.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The mod's tags: chests that can wake up, and what a Lootling eats. */
public final class ModTags {

    public static final TagKey<Block> AWAKENABLE =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("lootlings", "awakenable"));
    public static final TagKey<Item> TREATS =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("lootlings", "treats"));

    private ModTags() {
    }
}
