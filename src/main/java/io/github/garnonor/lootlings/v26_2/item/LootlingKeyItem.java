/*
 * Handles a key item in two ways. Used on a block tagged awakenable, it hands the waking to
 * Events.awaken on the server. Used in the air, it calls its bound lootling or whistles through
 * Summons. The binding lives on the stack as a KeyBinding, read with KeyBinding.of and written
 * with set or clear. inventoryTick runs follow once a second to check that binding against the
 * LootlingIndex, and refreshes the compass twice a second while the key is held. The tooltip reads
 * only the cached binding fields, so it shows what the last follow stored.
 */
package io.github.garnonor.lootlings.v26_2.item;

import io.github.garnonor.lootlings.v26_2.event.Events;
import io.github.garnonor.lootlings.v26_2.event.Summons;
import io.github.garnonor.lootlings.v26_2.registry.ModTags;
import io.github.garnonor.lootlings.v26_2.world.LootlingIndex;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Uses: on a block tagged awakenable, wakes a lootling there; in the air, calls the bound lootling,
 * or whistles for every bound lootling when sneaking or when the key is unbound.
 */
public class LootlingKeyItem extends Item {

    public LootlingKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // Clicks with no player pass the block by, since the awaken call needs a player to act
        // for.
        if (level.getBlockState(context.getClickedPos()).is(ModTags.AWAKENABLE)
                && context.getPlayer() != null) {
            if (level instanceof ServerLevel serverLevel) {
                return Events.awaken(serverLevel, context.getClickedPos(),
                        context.getPlayer(), context.getItemInHand());
            }
            // The client only reports success here; the waking itself happens in the server branch
            // above.
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Clients stop here with success, so the choice of call or whistle and the cooldown are
        // made only on the server.
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.SUCCESS;
        KeyBinding key = KeyBinding.of(stack);
        // Sneaking, or holding an unbound key, falls through to the whistle. For example, a bound
        // key used while sneaking whistles, and an unbound key used standing also whistles.
        if (key != null && !player.isSecondaryUseActive()) Summons.call(serverPlayer, key);
        else Summons.whistle(serverPlayer);
        // 40 ticks is two seconds at the normal 20 ticks per second.
        player.getCooldowns().addCooldown(stack, 40); // both uses
        return InteractionResult.SUCCESS;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {
        if (!(owner instanceof ServerPlayer player)) return;
        // Once a second: refresh the binding's cached name and color, or clear it when the
        // lootling is gone.
        if (level.getGameTime() % 20 == 0) follow(stack, player);
        // The compass: every half second whenever the key is in a hand. The mainhand key wins;
        // an offhand key only shows when the mainhand holds no key.
        if ((slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND)
                && level.getGameTime() % 10 == 0
                && (slot == EquipmentSlot.MAINHAND
                    || !(player.getMainHandItem().getItem() instanceof LootlingKeyItem))) {
            // An unbound key passes null here, and showCompass receives it as is.
            Summons.showCompass(player, KeyBinding.of(stack));
        }
    }

    /** Re-check {@code stack}'s binding against the index: refresh cached display fields, or release. */
    public static void follow(ItemStack stack, ServerPlayer player) {
        KeyBinding key = KeyBinding.of(stack);
        // An unbound stack has nothing to check.
        if (key == null) return;
        LootlingIndex.Entry entry = LootlingIndex.get(player.level().getServer()).get(key.lootling());
        // The key is released when the index no longer lists its lootling, or lists a different
        // key serial. For example, if the entry now holds serial 3 and this stack holds 2, this
        // stack is cleared.
        if (entry == null || entry.key() != key.serial()) {
            KeyBinding.clear(stack);
            // The name comes from the key's cached binding, because the index entry may be gone.
            player.sendOverlayMessage(
                    Component.translatable("lootlings.key.unbound", key.displayName()));
            return;
        }
        // A negative color in the entry keeps the key's cached color; any other value is taken as
        // a dye id.
        KeyBinding fresh = new KeyBinding(key.lootling(), key.serial(), entry.name(),
                entry.color() < 0 ? key.color() : DyeColor.byId(entry.color()), entry.ender());
        // The stack is rewritten only when the rebuilt binding differs by equals, so an unchanged
        // key is not rewritten every second.
        if (!fresh.equals(key)) KeyBinding.set(stack, fresh);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        KeyBinding key = KeyBinding.of(stack);
        // An unbound key shows four usage lines and nothing from a binding.
        if (key == null) {
            builder.accept(Component.translatable("item.lootlings.lootling_key.tooltip.blank")
                    .withStyle(ChatFormatting.GOLD));
            builder.accept(Component.translatable("item.lootlings.lootling_key.tooltip.wake")
                    .withStyle(ChatFormatting.GRAY));
            builder.accept(Component.translatable("item.lootlings.lootling_key.tooltip.bind")
                    .withStyle(ChatFormatting.GRAY));
            builder.accept(Component.translatable("item.lootlings.lootling_key.tooltip.whistle")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // Name and lock color are read from the values cached on the binding.
        builder.accept(Component.translatable("item.lootlings.lootling_key.tooltip.opens",
                key.displayName().copy().withColor(key.color().getTextColor()),
                Component.translatable("color.minecraft." + key.color().getName()))
                .withStyle(ChatFormatting.GRAY));
        // The ender flag cached on the binding picks which call text is shown.
        builder.accept(Component.translatable(key.ender()
                        ? "item.lootlings.lootling_key.tooltip.call_ender"
                        : "item.lootlings.lootling_key.tooltip.call")
                .withStyle(ChatFormatting.GRAY));
        builder.accept(Component.translatable("item.lootlings.lootling_key.tooltip.whistle_all")
                .withStyle(ChatFormatting.GRAY));
        builder.accept(Component.translatable("item.lootlings.lootling_key.tooltip.compass")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
