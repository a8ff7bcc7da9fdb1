// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

/** An item, a count and the stack's data components (the item's defaults, then what was set on the stack). */
public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(null, 0, new HashMap<>());
	/** {id, count, components: {changed components, "!id" for removed ones}}; an empty stack is an empty map. */
	public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
		@Override
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
			Map<String, T> map = new LinkedHashMap<>();
			if (!stack.isEmpty()) {
				map.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.item).toString()));
				map.put("count", ops.createNumeric(stack.count));
				Map<String, T> patch = new LinkedHashMap<>();
				Map<DataComponentType<?>, Object> defaults = stack.item.components();
				for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
					if (!Objects.equals(defaults.get(entry.getKey()), entry.getValue())) {
						encode(ops, entry.getKey(), entry.getValue()).ifPresent(value -> patch.put(key(entry.getKey()), value));
					}
				}
				for (DataComponentType<?> type : defaults.keySet()) {
					if (!stack.components.containsKey(type)) {
						patch.put("!" + key(type), ops.createMap(Map.of()));
					}
				}
				if (!patch.isEmpty()) {
					map.put("components", ops.createMap(patch));
				}
			}
			return DataResult.success(ops.createMap(map));
		}

		@Override
		public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
			return ops.getMap(input).flatMap(map -> {
				if (map.isEmpty()) {
					return DataResult.success(EMPTY);
				}
				ResourceLocation id = map.containsKey("id") ? ResourceLocation.tryParse(ops.getStringValue(map.get("id")).result().orElse("")) : null;
				if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
					return DataResult.error(() -> "Unknown item: " + map.get("id"));
				}
				// The count is not range-checked in this stub, whereas the game's codec accepts
				// only counts from 1 to 99.
				int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).result().orElse(1).intValue() : 1;
				ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
				Map<String, T> patch = map.containsKey("components") ? ops.getMap(map.get("components")).result().orElse(Map.of()) : Map.of();
				patch.forEach((key, value) -> {
					boolean removed = key.startsWith("!");
					ResourceLocation typeId = ResourceLocation.tryParse(removed ? key.substring(1) : key);
					DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
					// Unknown component ids and values that fail to parse are skipped silently
					// here, while the game's codec reports an error for them.
					if (type != null && removed) {
						stack.components.remove(type);
					} else if (type != null && type.codec() != null) {
						type.codec().parse(ops, value).result().ifPresent(v -> stack.components.put(type, v));
					}
				});
				return DataResult.success(stack);
			});
		}
	};
	public static final Codec<ItemStack> CODEC = OPTIONAL_CODEC.flatXmap(ItemStack::notEmpty, ItemStack::notEmpty);

	@Nullable
	private final Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components;

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(ItemLike item, int count) {
		this(item.asItem(), count, new HashMap<>(item.asItem().components()));
	}

	private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
		this.item = item;
		this.count = count;
		this.components = components;
	}

	public boolean isEmpty() {
		return this == EMPTY || item == null || item == Items.AIR || count <= 0;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		if (this != EMPTY) {
			this.count = count;
		}
	}

	public void limitSize(int max) {
		if (!isEmpty() && count > max) {
			setCount(max);
		}
	}

	public void grow(int amount) {
		setCount(count + amount);
	}

	public void shrink(int amount) {
		grow(-amount);
	}

	/** Uses up items, except for a player with infinite materials (creative). */
	public void consume(int amount, @Nullable LivingEntity entity) {
		if (entity == null || !entity.hasInfiniteMaterials()) {
			shrink(amount);
		}
	}

	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	public ItemStack copy() {
		return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components));
	}

	public ItemStack copyWithCount(int count) {
		if (isEmpty()) {
			return EMPTY;
		}
		ItemStack copy = copy();
		copy.setCount(count);
		return copy;
	}

	// ---- components ----

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) {
		return (T) components.get(type);
	}

	public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
		T value = get(type);
		return value != null ? value : fallback;
	}

	public boolean has(DataComponentType<?> type) {
		return components.containsKey(type);
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
		if (this == EMPTY) {
			return null;
		}
		return (T) (value == null ? components.remove(type) : components.put(type, value));
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T remove(DataComponentType<? extends T> type) {
		return this == EMPTY ? null : (T) components.remove(type);
	}

	@Nullable
	public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
		return set(type, updater.apply(getOrDefault(type, fallback)));
	}

	@Nullable
	public <T, U> T update(DataComponentType<T> type, T fallback, U argument, BiFunction<T, U, T> updater) {
		return set(type, updater.apply(getOrDefault(type, fallback), argument));
	}

	// ---- comparisons ----

	public boolean is(Item other) {
		return getItem() == other;
	}

	public boolean is(TagKey<Item> tag) {
		return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
	}

	public static boolean isSameItem(ItemStack a, ItemStack b) {
		return a.is(b.getItem());
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		if (!a.is(b.getItem())) {
			return false;
		}
		return a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components);
	}

	public static boolean matches(ItemStack a, ItemStack b) {
		return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
	}

	// ---- properties ----

	public int getMaxStackSize() {
		return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
	}

	public boolean isStackable() {
		return getMaxStackSize() > 1;
	}

	public Rarity getRarity() {
		return getOrDefault(DataComponents.RARITY, Rarity.COMMON);
	}

	public Component getHoverName() {
		Component name = get(DataComponents.CUSTOM_NAME);
		return name != null ? name : getItem().getName(this);
	}

	public void enchant(Enchantment enchantment, int level) {
		update(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY, e -> e.with(enchantment, level));
	}

	/** The lines of the stack's tooltip: its name, then what the item adds. */
	public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
		List<Component> lines = new ArrayList<>();
		// Only the name and the item's own lines are listed. The game's tooltip also adds lines
		// such as enchantments, attribute modifiers and lore.
		lines.add(getHoverName().copy().withStyle(getRarity().color()));
		standin.Calls.appendHoverText(this, context, lines, flag);
		return lines;
	}

	// ---- use ----

	public InteractionResult useOn(UseOnContext context) {
		return getItem().useOn(context);
	}

	public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
		return getItem().interactLivingEntity(this, player, target, hand);
	}

	// ---- saving (1.21.1's forms of CODEC) ----

	public Tag save(HolderLookup.Provider registries, Tag prefix) {
		// The registries argument is ignored and plain NBT ops are used, whereas the game encodes
		// with registry-aware ops.
		return ((CompoundTag) prefix).merge((CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow());
	}

	public Tag save(HolderLookup.Provider registries) {
		return save(registries, new CompoundTag());
	}

	public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
		// The registries argument is ignored here too. A failure gives an empty Optional without
		// the error being logged, which the game's parse does.
		return CODEC.parse(NbtOps.INSTANCE, tag).result();
	}

	private static DataResult<ItemStack> notEmpty(ItemStack stack) {
		return stack.isEmpty() ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(stack);
	}

	private static String key(DataComponentType<?> type) {
		return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
	}

	@SuppressWarnings("unchecked")
	private static <T, V> Optional<T> encode(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
		Codec<V> codec = type.codec();
		return codec == null ? Optional.empty() : codec.encodeStart(ops, (V) value).result();
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}
}
