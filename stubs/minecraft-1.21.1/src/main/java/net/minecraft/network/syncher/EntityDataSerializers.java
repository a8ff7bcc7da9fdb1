// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class EntityDataSerializers {
	/**
	 * These serializers only copy values and carry no stream codec, unlike the game's, which also
	 * encode each value for the network.
	 */
	public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<Component> COMPONENT = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<Optional<Component>> OPTIONAL_COMPONENT = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() {
		@Override
		public ItemStack copy(ItemStack value) {
			return value.copy();
		}
	};

	private EntityDataSerializers() {
	}
}
