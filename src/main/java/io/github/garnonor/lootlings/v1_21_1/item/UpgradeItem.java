package io.github.garnonor.lootlings.v1_21_1.item;

import io.github.garnonor.lootlings.common.LootlingTier;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The lootling upgrades as one item class, told apart by their {@link Kind}.
 *
 * <p>Iron through netherite raise the lootling's tier; the magnet charm and
 * ender link are socket modules.
 */
public class UpgradeItem extends Item {

    /**
     * Tier kinds carry a LootlingTier. MAGNET_CHARM and ENDER_LINK carry null.
     */
    public enum Kind {
        IRON_BANDS("iron_bands", LootlingTier.IRON),
        GOLDEN_BANDS("golden_bands", LootlingTier.GOLDEN),
        DIAMOND_BANDS("diamond_bands", LootlingTier.DIAMOND),
        NETHERITE_PLATING("netherite_plating", LootlingTier.NETHERITE),
        MAGNET_CHARM("magnet_charm", null),
        ENDER_LINK("ender_link", null);

        private final String id;
        /** The tier this upgrade brings; null for the socket modules. */
        @Nullable private final LootlingTier tier;

        Kind(String id, @Nullable LootlingTier tier) {
            this.id = id;
            this.tier = tier;
        }

        public String id() {
            return id;
        }

        @Nullable
        public LootlingTier tier() {
            return tier;
        }

        /** The upgrade that brings the given tier, or iron bands if none does. */
        public static Kind forTier(LootlingTier tier) {
            // Returns the first kind in declaration order with that tier. forTier(null) therefore
            // gives MAGNET_CHARM, and a tier no kind brings gives IRON_BANDS.
            for (Kind kind : values()) {
                if (kind.tier == tier) return kind;
            }
            return IRON_BANDS;
        }
    }

    private final Kind kind;

    public UpgradeItem(Kind kind, Properties props) {
        super(props);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Each kind's tooltip key is built from its id, e.g. "item.lootlings.iron_bands.tooltip".
        tooltip.add(Component.translatable("item.lootlings." + kind.id + ".tooltip").withStyle(ChatFormatting.GRAY));
        // For tiers at ordinal 2 or above, names as a prerequisite the upgrade for the tier one
        // ordinal lower. If that tier has no upgrade, forTier falls back to iron bands.
        if (kind.tier != null && kind.tier.ordinal() > 1) {
            tooltip.add(Component.translatable("lootlings.tooltip.needs",
                            Component.translatable("item.lootlings." + Kind.forTier(LootlingTier.values()[kind.tier.ordinal() - 1]).id))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.translatable("lootlings.tooltip.use_on_lootling").withStyle(ChatFormatting.DARK_GRAY));
    }
}
