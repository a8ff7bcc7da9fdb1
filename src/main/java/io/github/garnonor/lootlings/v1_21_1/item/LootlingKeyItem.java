/*
 * Implements the key item that links a player to one lootling. Using it on a block tagged
 * awakenable hands off to Events.awaken. Using it in the air calls the bound lootling, or
 * whistles, through Summons. A server-side inventory tick keeps the binding stored on the stack in
 * step with LootlingIndex. The KeyBinding read from the stack is the shared state behind every
 * use, tick and tooltip. follow rewrites it when the index entry's name, color or ender flag
 * changes and clears it when the index no longer holds a matching serial, after which the stack
 * behaves as a blank key.
 */
package io.github.garnonor.lootlings.v1_21_1.item;

import io.github.garnonor.lootlings.v1_21_1.event.Events;
import io.github.garnonor.lootlings.v1_21_1.event.Summons;
import io.github.garnonor.lootlings.v1_21_1.registry.ModTags;
import io.github.garnonor.lootlings.v1_21_1.world.LootlingIndex;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class LootlingKeyItem extends Item {

    public LootlingKeyItem(Properties props) {
        super(props);
    }

    /* Using the key on an awakenable block wakes a lootling there (server side). */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // Both conditions are checked on the client as well, so the client answers SUCCESS without
        // doing anything more, and only the server runs Events.awaken; any other block returns
        // PASS so the click falls through.
        if (level.getBlockState(context.getClickedPos()).is(ModTags.AWAKENABLE)
                && context.getPlayer() != null) {
            if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
            return Events.awaken(server, context.getClickedPos(), context.getPlayer(), context.getItemInHand());
        }
        return InteractionResult.PASS;
    }

    /* A bound key calls its lootling; a blank key, or sneaking, whistles instead. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            KeyBinding key = KeyBinding.of(stack);
            // Sneaking with a bound key still whistles; a stack for which KeyBinding.of returns
            // null counts as blank.
            if (key != null && !player.isSecondaryUseActive()) {
                Summons.call(serverPlayer, key);
            } else {
                Summons.whistle(serverPlayer);
            }
            // Forty ticks, two seconds at the usual 20 ticks per second, set only in the server
            // branch.
            player.getCooldowns().addCooldown(this, 40);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Refreshes the binding every second and, while held, shows the compass every half second. */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) return;
        // Game time modulo 20 means the index check runs once every 20 ticks.
        if (level.getGameTime() % 20 == 0) follow(stack, player);
        // Every 10 ticks the compass shows for this stack if it is the selected main-hand item, or
        // if it is in the offhand while the main hand holds no other key, so two held keys don't
        // both send it; the == tests are identity, so it must be this exact stack.
        if (level.getGameTime() % 10 == 0 && (selected && player.getMainHandItem() == stack
                || player.getOffhandItem() == stack && !(player.getMainHandItem().getItem() instanceof LootlingKeyItem))) {
            Summons.showCompass(player, KeyBinding.of(stack));
        }
    }

    /**
     * Syncs the key's binding with the lootling index. A stale binding is
     * cleared and the player told so.
     */
    public static void follow(ItemStack stack, ServerPlayer player) {
        KeyBinding key = KeyBinding.of(stack);
        if (key == null) return;
        LootlingIndex.Entry entry = LootlingIndex.get(player.getServer()).get(key.lootling());
        // A missing entry, or one whose key serial no longer matches this stack's, makes the
        // binding stale; the message uses the old binding's name, read before clearing, and the
        // true flag sends it to the action bar.
        if (entry == null || entry.key() != key.serial()) {
            KeyBinding.clear(stack);
            player.displayClientMessage(Component.translatable("lootlings.key.unbound", key.displayName()), true);
            return;
        }
        // A negative stored color means the entry carries none, so the key keeps its own color;
        // otherwise the entry's id is turned into a DyeColor.
        KeyBinding fresh = new KeyBinding(key.lootling(), key.serial(), entry.name(),
                entry.color() < 0 ? key.color() : DyeColor.byId(entry.color()), entry.ender());
        // The stack is only rewritten when a field actually differs, so the once-a-second refresh
        // leaves unchanged stacks alone.
        if (!fresh.equals(key)) KeyBinding.set(stack, fresh);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        KeyBinding key = KeyBinding.of(stack);
        if (key == null) {
            tooltip.add(Component.translatable("item.lootlings.lootling_key.tooltip.blank").withStyle(ChatFormatting.GOLD));
            tooltip.add(Component.translatable("item.lootlings.lootling_key.tooltip.wake").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("item.lootlings.lootling_key.tooltip.bind").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("item.lootlings.lootling_key.tooltip.whistle").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The name is tinted with the lock's dye color and the color's name comes from the
        // color.minecraft.<name> translation key.
        tooltip.add(Component.translatable("item.lootlings.lootling_key.tooltip.opens",
                key.displayName().copy().withColor(key.color().getTextColor()),
                Component.translatable("color.minecraft." + key.color().getName()))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(key.ender()
                ? "item.lootlings.lootling_key.tooltip.call_ender"
                : "item.lootlings.lootling_key.tooltip.call").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.lootlings.lootling_key.tooltip.whistle_all").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.lootlings.lootling_key.tooltip.compass").withStyle(ChatFormatting.DARK_GRAY));
    }
}
