package io.github.garnonor.lootlings.v26_3.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The mod's tags: chests that can wake up, and what a Lootling eats. */
public final class ModTags {

    public static final TagKey<Block> AWAKENABLE =
            TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("lootlings", "awakenable"));
    public static final TagKey<Item> TREATS =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("lootlings", "treats"));

    private ModTags() {
    }
}
