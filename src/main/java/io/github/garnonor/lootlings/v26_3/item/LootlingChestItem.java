/*
 * Turns a lootling into an item and back. of builds a stack with tier and skin components and, for
 * a lootling worth keeping, its full saved data in a sleeper component, with the custom name
 * copied as plain text. Using the item on a block finds a replaceable spot whose box is free of
 * collisions. place then either reloads the saved data or applies the stack's tier and skin, sets
 * the lootling down asleep, adds it to the level and records it in the LootlingIndex. The tooltip
 * reads the copied name and the skin's planks item.
 */
package io.github.garnonor.lootlings.v26_3.item;

import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v26_3.entity.Lootling;
import io.github.garnonor.lootlings.v26_3.registry.ModComponents;
import io.github.garnonor.lootlings.v26_3.registry.ModEntities;
import io.github.garnonor.lootlings.v26_3.registry.ModItems;
import io.github.garnonor.lootlings.v26_3.world.LootlingIndex;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Carries a lootling as an item: tier and skin as components, and for a lootling that was
 * picked up its saved data. Using it on a block sets the lootling down asleep.
 */
public class LootlingChestItem extends Item {
    /**
     * An extra key written into the saved tag next to the entity data; appendHoverText reads it
     * back for the tooltip.
     */
    private static final String NAME_TAG = "LootlingName";

    public LootlingChestItem(Properties properties) {
        super(properties);
    }

    /**
     * A missing component defaults to WOODEN here and to OAK in skin, so a bare stack still places
     * a lootling.
     */
    public static LootlingTier tier(ItemStack stack) {
        return stack.getOrDefault(ModComponents.CHEST_TIER.get(), LootlingTier.WOODEN);
    }

    public static LootlingSkin skin(ItemStack stack) {
        return stack.getOrDefault(ModComponents.CHEST_SKIN.get(), LootlingSkin.OAK);
    }

    public static ItemStack of(LootlingTier tier, LootlingSkin skin) {
        ItemStack stack = new ItemStack(ModItems.LOOTLING_CHEST.get());
        stack.set(ModComponents.CHEST_TIER.get(), tier);
        stack.set(ModComponents.CHEST_SKIN.get(), skin);
        return stack;
    }

    /** A tame, named, stocked or upgraded lootling also keeps its full saved data on the item. */
    public static ItemStack of(Lootling lootling) {
        ItemStack stack = of(lootling.getTier(), lootling.getSkin());
        // A wild, unnamed lootling with empty inventory and no upgrades keeps only its tier and
        // skin on the item.
        if (lootling.isTame() || lootling.hasCustomName() || !lootling.getInventory().isEmpty() || !lootling.getUpgrades().isEmpty()) {
            var out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, lootling.registryAccess());
            // Writes the entity's data without its type id; place later feeds this tag back
            // through load.
            lootling.saveWithoutId(out);
            var tag = out.buildResult();
            if (lootling.hasCustomName()) {
                // Stored as plain text so the tooltip can show it.
                tag.putString(NAME_TAG, lootling.getCustomName().getString());
            }
            stack.set(ModComponents.SLEEPER.get(), CustomData.of(tag));
        }
        return stack;
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable("lootlings.chest." + tier(stack).id());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The clicked block is used if it is replaceable; otherwise the neighbour on the clicked
        // face is tried, and it must be replaceable too.
        if (!level.getBlockState(pos).canBeReplaced()) {
            pos = pos.relative(context.getClickedFace());
        }
        if (!level.getBlockState(pos).canBeReplaced()) {
            return InteractionResult.FAIL;
        }
        // The lootling type's full box is centred on the block, so the placement fails if that box
        // would overlap a collision, even when the block itself is free.
        AABB box = ModEntities.LOOTLING.get().getDimensions().makeBoundingBox(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (!level.noCollision(box)) {
            return InteractionResult.FAIL;
        }
        // On the client this just returns SUCCESS; creating the lootling and consuming the item
        // happen only on the server.
        if (level instanceof ServerLevel server) {
            var player = context.getPlayer();
            // Faces the person setting it down.
            float yaw = player == null ? 0f : Direction.fromYRot(player.getYRot()).getOpposite().toYRot();
            if (place(server, context.getItemInHand(), pos, yaw) == null) {
                return InteractionResult.FAIL;
            }
            // The item is consumed only after place returns a lootling.
            context.getItemInHand().consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }

    /** Sets a lootling down at the given spot; null if it could not be created there. */
    public static @Nullable Lootling place(ServerLevel level, ItemStack stack, BlockPos pos, float yaw) {
        Lootling lootling = ModEntities.LOOTLING.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (lootling == null) {
            return null;
        }
        var sleeper = stack.get(ModComponents.SLEEPER.get());
        if (sleeper != null) {
            // Loading the tag also restores the saved UUID, which the check below may replace.
            lootling.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), sleeper.copyTag()));
            // Keeps its saved UUID unless an entity in any level already uses it.
            UUID id = lootling.getUUID();
            boolean taken = false;
            // Checks every level on the server, so a second copy of the same stack placed while
            // the first still exists gets a fresh random UUID instead of a duplicate.
            for (var other : level.getServer().getAllLevels()) {
                if (other.getEntity(id) != null) {
                    taken = true;
                    break;
                }
            }
            if (taken) {
                lootling.setUUID(UUID.randomUUID());
            }
        } else {
            // Without saved data, the lootling starts from the stack's tier and skin and is marked
            // to persist.
            lootling.setSkin(skin(stack));
            lootling.setTier(tier(stack));
            lootling.setPersistenceRequired();
        }
        // The position and sleep state are set before the entity is added to the level, and only
        // then is it indexed.
        lootling.placeAsleep(pos, yaw);
        level.addFreshEntity(lootling);
        LootlingIndex.update(lootling);
        return lootling;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> builder, TooltipFlag flag) {
        var sleeper = stack.get(ModComponents.SLEEPER.get());
        if (sleeper != null) {
            // The name comes from NAME_TAG, not from the entity data. Empty means unnamed, which
            // shows the generic lootling name.
            String name = sleeper.copyTag().getStringOr(NAME_TAG, "");
            builder.accept(Component.translatable(
                            "lootlings.chest.tooltip.asleep",
                            name.isEmpty() ? Component.translatable("entity.lootlings.lootling") : Component.literal(name))
                    .withStyle(ChatFormatting.GOLD));
        }
        // The skin's planks id is parsed and looked up in the item registry, and that item's name
        // is shown as the wood line.
        var planks = BuiltInRegistries.ITEM.getValue(Identifier.parse(skin(stack).planks()));
        builder.accept(Component.translatable(planks.getDescriptionId()).withStyle(ChatFormatting.GRAY));
        builder.accept(Component.translatable("lootlings.chest.tooltip.place").withStyle(ChatFormatting.DARK_GRAY));
    }
}
