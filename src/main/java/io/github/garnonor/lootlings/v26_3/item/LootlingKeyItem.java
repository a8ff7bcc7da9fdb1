/*
 * Item behaviour for a lootling key. Using it on a block tagged awakenable goes to Events.awaken
 * on the server. Using it in the air calls the lootling in the key's KeyBinding, or whistles, and
 * then starts a cooldown. While a server player carries it, inventoryTick runs follow every
 * second, which checks the stored binding against the LootlingIndex entry and then clears or
 * refreshes it. A held key also shows the compass every half second. The tooltip shows either
 * blank-key help or the bound lootling's details, depending on whether KeyBinding.of finds a
 * binding.
 */
package io.github.garnonor.lootlings.v26_3.item;

import io.github.garnonor.lootlings.v26_3.event.Events;
import io.github.garnonor.lootlings.v26_3.event.Summons;
import io.github.garnonor.lootlings.v26_3.registry.ModTags;
import io.github.garnonor.lootlings.v26_3.world.LootlingIndex;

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
 * A key that wakes lootlings and, once bound, calls its lootling and shows a compass to it.
 */
public class LootlingKeyItem extends Item {

    public LootlingKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // PASS when the block lacks the tag or there is no player, so the click falls through to
        // other handling.
        if (!level.getBlockState(context.getClickedPos()).is(ModTags.AWAKENABLE) || context.getPlayer() == null) {
            return InteractionResult.PASS;
        }
        // The client only reports SUCCESS, and the server's Events.awaken decides the real
        // outcome.
        return level instanceof ServerLevel server
                ? Events.awaken(server, context.getClickedPos(), context.getPlayer(), context.getItemInHand())
                : InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Calling and whistling happen only for a server-side player; the client just returns
        // SUCCESS.
        if (player instanceof ServerPlayer serverPlayer) {
            KeyBinding key = KeyBinding.of(stack);
            if (key != null && !player.isSecondaryUseActive()) {
                Summons.call(serverPlayer, key);
            } else {
                // Sneaking, or using a blank key, whistles instead of calling.
                Summons.whistle(serverPlayer);
            }
            // The 40-tick cooldown (two seconds at 20 ticks per second) follows both a call and a
            // whistle.
            player.getCooldowns().addCooldown(stack, 40);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {
        // Keys carried by anything other than a server player are never synced and never show a
        // compass.
        if (!(owner instanceof ServerPlayer player)) {
            return;
        }
        // Re-check the binding once a second.
        if (level.getGameTime() % 20 == 0) {
            // This runs for a key in any inventory slot, not only a held one.
            follow(stack, player);
        }
        // Only a held key shows the compass; the main hand takes precedence over the off hand.
        if ((slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND)
                && level.getGameTime() % 10 == 0
                && (slot == EquipmentSlot.MAINHAND || !(player.getMainHandItem().getItem() instanceof LootlingKeyItem))) {
            // Runs on ticks divisible by 10. With keys in both hands, only the main-hand key
            // passes the check, so a player gets one compass. A blank key passes null here.
            Summons.showCompass(player, KeyBinding.of(stack));
        }
    }

    /**
     * Syncs a bound key with the lootling index, or unbinds it when its lootling's claim is gone.
     */
    public static void follow(ItemStack stack, ServerPlayer player) {
        // Blank keys have nothing to sync, so follow returns at once.
        KeyBinding key = KeyBinding.of(stack);
        if (key == null) {
            return;
        }
        // The index entry is found by the lootling id stored on the key. The key stays valid only
        // while entry.key() equals the key's serial.
        LootlingIndex.Entry entry = LootlingIndex.get(player.level().getServer()).get(key.lootling());
        if (entry == null || entry.key() != key.serial()) {
            // The lootling is gone or bound to another key.
            KeyBinding.clear(stack);
            // The message uses the name from the binding read before the clear, so it still names
            // the lost lootling.
            player.sendOverlayMessage(Component.translatable("lootlings.key.unbound", key.displayName()));
            return;
        }
        // Name and ender come from the index entry. A negative entry color keeps the key's current
        // color; for example, -1 keeps key.color(), while 3 becomes DyeColor.byId(3).
        KeyBinding fresh = new KeyBinding(key.lootling(), key.serial(), entry.name(),
                entry.color() < 0 ? key.color() : DyeColor.byId(entry.color()), entry.ender());
        // The stack is written only when the rebuilt binding differs, so an unchanged key is not
        // rewritten every second.
        if (!fresh.equals(key)) {
            KeyBinding.set(stack, fresh);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> builder, TooltipFlag flag) {
        // A blank key gets four help lines: blank, wake, bind and whistle.
        KeyBinding key = KeyBinding.of(stack);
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
        // The lootling's name is tinted in the key's color, followed by that color's translated
        // name from the color.minecraft.<name> key.
        builder.accept(Component.translatable("item.lootlings.lootling_key.tooltip.opens",
                key.displayName().copy().withColor(key.color().getTextColor()),
                Component.translatable("color.minecraft." + key.color().getName()))
                .withStyle(ChatFormatting.GRAY));
        // The call hint depends on the binding's ender flag.
        builder.accept(Component.translatable(key.ender() ? "item.lootlings.lootling_key.tooltip.call_ender"
                : "item.lootlings.lootling_key.tooltip.call").withStyle(ChatFormatting.GRAY));
        builder.accept(Component.translatable("item.lootlings.lootling_key.tooltip.whistle_all")
                .withStyle(ChatFormatting.GRAY));
        builder.accept(Component.translatable("item.lootlings.lootling_key.tooltip.compass")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
