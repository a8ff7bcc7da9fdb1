/*
 * An item that carries a Lootling as a chest, plus a tier and a skin that default to wooden and
 * oak. `of(Lootling)` packs a living Lootling; only tame, named or loaded ones keep their full
 * saved data. `useOn` picks a free spot and checks it for room. On the server it calls `place`,
 * which creates the entity, restores the saved data or applies the stack's tier and skin, and
 * registers it in the `LootlingIndex` asleep.
 */
package io.github.garnonor.lootlings.v1_21_1.item;

import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.registry.ModComponents;
import io.github.garnonor.lootlings.v1_21_1.registry.ModEntities;
import io.github.garnonor.lootlings.v1_21_1.registry.ModItems;
import io.github.garnonor.lootlings.v1_21_1.world.LootlingIndex;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The Lootling chest: a chest item holding a Lootling, which wakes up asleep where it is placed.
 */
public class LootlingChestItem extends Item {

    /**
     * The custom name is stored next to the entity data so the tooltip can show it without reading
     * the whole entity.
     */
    private static final String NAME_TAG = "LootlingName";

    public LootlingChestItem(Properties properties) {
        super(properties);
    }

    public static LootlingTier tier(ItemStack stack) {
        return stack.getOrDefault(ModComponents.CHEST_TIER.get(), LootlingTier.WOODEN);
    }

    public static LootlingSkin skin(ItemStack stack) {
        return stack.getOrDefault(ModComponents.CHEST_SKIN.get(), LootlingSkin.OAK);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable("lootlings.chest." + tier(stack).id());
    }

    /** A fresh chest of the given tier and skin. */
    public static ItemStack of(LootlingTier tier, LootlingSkin skin) {
        ItemStack stack = new ItemStack(ModItems.LOOTLING_CHEST.get());
        stack.set(ModComponents.CHEST_TIER.get(), tier);
        stack.set(ModComponents.CHEST_SKIN.get(), skin);
        return stack;
    }

    /** Packs a Lootling into a chest, keeping its full data when it is tame, named or carries anything. */
    public static ItemStack of(Lootling lootling) {
        ItemStack stack = of(lootling.getTier(), lootling.getSkin());
        // A plain wild Lootling with no name, items or upgrades keeps only its tier and skin; the
        // rest of its state is not stored.
        if (lootling.isTame() || lootling.hasCustomName() || !lootling.getInventory().isEmpty()
                || !lootling.getUpgrades().isEmpty()) {
            CompoundTag tag = lootling.saveWithoutId(new CompoundTag());
            if (lootling.hasCustomName()) {
                tag.putString(NAME_TAG, lootling.getCustomName().getString());
            }
            stack.set(ModComponents.SLEEPER.get(), CustomData.of(tag));
        }
        return stack;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Clicking a replaceable block such as grass places into it. Otherwise the spot is the
        // neighbour on the clicked face, which must itself be replaceable.
        if (!level.getBlockState(pos).canBeReplaced()) {
            pos = pos.relative(context.getClickedFace());
        }
        if (!level.getBlockState(pos).canBeReplaced()) {
            return InteractionResult.FAIL;
        }
        // The Lootling's bounding box must be free of collisions.
        AABB box = ModEntities.LOOTLING.get().getDimensions().makeBoundingBox(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (!level.noCollision(box)) {
            return InteractionResult.FAIL;
        }
        if (level instanceof ServerLevel server) {
            Player player = context.getPlayer();
            // The Lootling faces the player: the player's yaw is snapped to a cardinal direction
            // and turned around. With no player it faces yaw 0.
            float yaw = player == null ? 0.0F : Direction.fromYRot(player.getYRot()).getOpposite().toYRot();
            // The item is consumed only after `place` succeeds, so a failed creation keeps the
            // chest.
            if (place(server, context.getItemInHand(), pos, yaw) == null) {
                return InteractionResult.FAIL;
            }
            context.getItemInHand().consume(1, player);
        }
        // Both sides run the same spot checks. The client reports success without placing
        // anything; the server does the placement.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** Wakes the Lootling inside a chest at the given spot. */
    @Nullable
    public static Lootling place(ServerLevel level, ItemStack stack, BlockPos pos, float yaw) {
        Lootling lootling = ModEntities.LOOTLING.get().create(level);
        if (lootling == null) {
            return null;
        }
        CustomData sleeper = stack.get(ModComponents.SLEEPER.get());
        if (sleeper != null) {
            // Restores the packed state. With saved data, the stack's tier and skin components are
            // not applied here.
            lootling.load(sleeper.copyTag());
            // A loaded entity with the same UUID would clash with this one: take a fresh UUID.
            UUID id = lootling.getUUID();
            // The restored tag carries the old UUID. If any loaded dimension still has an entity
            // with it, the Lootling gets a random new one.
            for (ServerLevel any : level.getServer().getAllLevels()) {
                if (any.getEntity(id) != null) {
                    lootling.setUUID(UUID.randomUUID());
                    break;
                }
            }
        } else {
            lootling.setSkin(skin(stack));
            lootling.setTier(tier(stack));
            // A fresh chest Lootling is marked persistent, presumably so it is not despawned.
            lootling.setPersistenceRequired();
        }
        // Sets the sleeping position and facing before the entity is added to the level and
        // indexed.
        lootling.placeAsleep(pos, yaw);
        level.addFreshEntity(lootling);
        LootlingIndex.update(lootling);
        return lootling;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        CustomData sleeper = stack.get(ModComponents.SLEEPER.get());
        if (sleeper != null) {
            // An unnamed sleeper stores no name tag, so `getString` yields "" and the generic
            // Lootling name is shown.
            String name = sleeper.copyTag().getString(NAME_TAG);
            lines.add(Component.translatable("lootlings.chest.tooltip.asleep",
                    name.isEmpty() ? Component.translatable("entity.lootlings.lootling") : Component.literal(name))
                    .withStyle(ChatFormatting.GOLD));
        }
        // The skin's plank item id is looked up in the item registry, and that item's name is
        // shown as the chest's wood.
        Item planks = BuiltInRegistries.ITEM.get(ResourceLocation.parse(skin(stack).planks()));
        lines.add(Component.translatable(planks.getDescriptionId()).withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("lootlings.chest.tooltip.place").withStyle(ChatFormatting.DARK_GRAY));
    }
}
