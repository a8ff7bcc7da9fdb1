/*
 * Serves as one item class shared by every upgrade, each instance fixed to a Kind. The Kind
 * supplies the id used for translation keys and, for band and plating kinds, the tier the upgrade
 * grants. The tooltip prints the kind's own text. For a tier above ordinal 1, it also names the
 * upgrade for the tier one ordinal lower, found through Kind.forTier.
 */
package io.github.garnonor.lootlings.v26_2.item;

import io.github.garnonor.lootlings.common.LootlingTier;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.jspecify.annotations.Nullable;

/**
 * One upgrade item class for every upgrade; the {@link Kind} enum tells them apart and supplies
 * the per-kind translation key.
 */
public class UpgradeItem extends Item {
    /**
     * Set once in the constructor; it decides every tooltip line this item adds.
     */
    private final Kind kind;

    public UpgradeItem(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        builder.accept(Component.translatable("item.lootlings." + kind.id + ".tooltip")
                .withStyle(ChatFormatting.GRAY));
        // Kinds with no tier, and tiers at ordinal 0 or 1, get no prerequisite line. For a tier at
        // ordinal 3, the tier at ordinal 2 is looked up, and the name of its granting item is
        // shown.
        if (kind.tier != null && kind.tier.ordinal() > 1) {
            builder.accept(Component.translatable("lootlings.tooltip.needs",
                    Component.translatable("item.lootlings."
                            + Kind.forTier(LootlingTier.values()[kind.tier.ordinal() - 1]).id))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        builder.accept(Component.translatable("lootlings.tooltip.use_on_lootling")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Six kinds, the first four granting tiers and the last two granting none.
     */
    public enum Kind {
        IRON_BANDS("iron_bands", LootlingTier.IRON),
        GOLDEN_BANDS("golden_bands", LootlingTier.GOLDEN),
        DIAMOND_BANDS("diamond_bands", LootlingTier.DIAMOND),
        NETHERITE_PLATING("netherite_plating", LootlingTier.NETHERITE),
        MAGNET_CHARM("magnet_charm", null),
        ENDER_LINK("ender_link", null);

        /**
         * Used both in the item's tooltip key and, for prerequisites, in its name key.
         */
        private final String id;
        /** The tier this upgrade grants, or null for magnet/link. */
        private final @Nullable LootlingTier tier;

        Kind(String id, @Nullable LootlingTier tier) {
            this.id = id;
            this.tier = tier;
        }

        public String id() {
            return id;
        }

        public @Nullable LootlingTier tier() {
            return tier;
        }

        /** The upgrade kind that grants {@code tier}. */
        public static Kind forTier(LootlingTier tier) {
            // Returns the first kind in declaration order whose tier matches. A null argument
            // therefore gives MAGNET_CHARM, the first kind with no tier.
            for (Kind kind : values()) {
                if (kind.tier == tier) return kind;
            }
            return IRON_BANDS; // no matching kind falls back to iron bands
        }
    }
}
