// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/** The part of standin.Client whose shape is 1.21.1's: drawing (buffer sources), item looks (properties, colours) and input. */
public abstract class ClientBase {
	ClientBase() {
	}

	private static ItemColors itemColors = new ItemColors();

	/** A buffer source that records the models and name tags drawn into it. */
	public static final class Frame implements MultiBufferSource {
		public final List<Client.Draw> draws = new ArrayList<>();
		public final List<Component> nameTags = new ArrayList<>();

		@Override
		public VertexConsumer getBuffer(RenderType renderType) {
			return new Client.Buffer(this, renderType);
		}
	}

	/** The colour handlers are registered with the other client registration events. */
	static void setupVersion(IEventBus bus) {
		itemColors = new ItemColors();
		bus.post(new RegisterColorHandlersEvent.Item(itemColors));
	}

	static boolean keyPressed(Screen screen, int key, int modifiers) {
		return screen.keyPressed(key, 0, modifiers);
	}

	static boolean mouseClicked(Screen screen, double mouseX, double mouseY, int button, int modifiers) {
		return screen.mouseClicked(mouseX, mouseY, button);
	}

	@SuppressWarnings("unchecked")
	public static void render(Entity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
		EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) Client.RENDERERS.get(entity.getType());
		if (renderer == null) {
			throw new IllegalStateException("No renderer registered for " + entity.getType());
		}
		renderer.render(entity, entity.getYRot(), partialTick, poseStack, buffers, Client.FULL_BRIGHT);
	}

	/** Draws the open screen with the cursor at (mouseX, mouseY) and returns what it drew, in order. */
	public static List<Client.Gui> renderScreen(int mouseX, int mouseY) {
		GuiGraphics graphics = new GuiGraphics(Client.minecraft(), new Frame());
		Client.minecraft().screen.render(graphics, mouseX, mouseY, 0.0F);
		return graphics.drawn();
	}

	/**
	 * The look of an item stack as the game resolves it: the item's model (assets/<ns>/models/item/<item>.json), the
	 * last of its overrides whose predicates the registered item properties meet, and its layers' tints from the
	 * colour handlers.
	 */
	public static Client.ItemLook itemLook(ItemStack stack) {
		ResourceLocation item = BuiltInRegistries.ITEM.getKey(stack.getItem());
		ResourceLocation model = item.withPath("item/" + item.getPath());
		List<Config> overrides = model(model).get("overrides");
		for (Config override : overrides == null ? List.<Config>of() : overrides) {
			if (override.<Config>get("predicate").valueMap().entrySet().stream().allMatch(p ->
					itemProperty(stack, p.getKey()) >= ((Number) p.getValue()).floatValue())) {
				model = ResourceLocation.parse(override.get("model"));
			}
		}
		Config textures = model(model).get("textures");
		List<Integer> tints = new ArrayList<>();
		for (int i = 0; textures != null && textures.contains("layer" + i); i++) {
			tints.add(itemColors.getColor(stack, i));
		}
		return new Client.ItemLook(model.toString(), tints);
	}

	private static float itemProperty(ItemStack stack, String id) {
		ItemPropertyFunction property = ItemProperties.getProperty(stack, ResourceLocation.parse(id));
		return property == null ? Float.NEGATIVE_INFINITY : property.call(stack, Client.minecraft().level, Client.minecraft().player, 0);
	}

	private static Config model(ResourceLocation id) {
		return Client.json("assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json");
	}
}
