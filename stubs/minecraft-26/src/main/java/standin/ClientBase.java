// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;

/** The part of standin.Client whose shape is 26.x's: drawing (submitted render states), item looks (model definitions) and input. */
public abstract class ClientBase {
	private static final Map<Identifier, Config> ITEM_MODELS = new HashMap<>();
	private static boolean sdlKeys;

	ClientBase() {
	}

	/** A collector that records the models (posed from their render state) and the name tags submitted to it. */
	public static final class Frame implements SubmitNodeCollector {
		public final List<Client.Draw> draws = new ArrayList<>();
		public final List<Component> nameTags = new ArrayList<>();

		@Override
		public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
				int overlayCoords, int tintedColor, @Nullable TextureAtlasSprite sprite, int outlineColor,
				@Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
			model.setupAnim(state);
			model.renderToBuffer(poseStack, new Client.Buffer(this, renderType), lightCoords, overlayCoords, tintedColor);
		}

		@Override
		public void submitNameTag(PoseStack poseStack, Component name, int lightCoords) {
			nameTags.add(name);
		}
	}

	/** Item model definitions are read anew; the key codes are those of the running game. */
	static void setupVersion(IEventBus bus) {
		ITEM_MODELS.clear();
		sdlKeys = !"26.2".equals(System.getProperty("standin.minecraft", Game.DEFAULT_VERSION));
	}

	static boolean keyPressed(Screen screen, int glfwKey, int modifiers) {
		return screen.keyPressed(new KeyEvent(keyCode(glfwKey), 0, modifiers));
	}

	static boolean mouseClicked(Screen screen, double mouseX, double mouseY, int button, int modifiers) {
		return screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, button, modifiers), false);
	}

	/** The code the running game reports for a key named by its GLFW code: 26.3 reports SDL scancodes. */
	public static int keyCode(int glfwKey) {
		if (!sdlKeys) {
			return glfwKey;
		}
		if (glfwKey >= 'A' && glfwKey <= 'Z') {
			return glfwKey - 'A' + 4;
		}
		if (glfwKey >= '1' && glfwKey <= '9' || glfwKey == '0') {
			return glfwKey == '0' ? 39 : glfwKey - '1' + 30;
		}
		return switch (glfwKey) {
			case 32 -> 44;
			case 256 -> 41;
			case 257 -> 40;
			case 335 -> 88;
			case 259 -> 42;
			default -> throw new IllegalArgumentException("No scancode for GLFW key " + glfwKey);
		};
	}

	/** The renderer takes the entity's render state and submits it (at full light). */
	@SuppressWarnings("unchecked")
	public static void render(Entity entity, float partialTick, PoseStack poseStack, SubmitNodeCollector collector) {
		EntityRenderer<Entity, EntityRenderState> renderer = (EntityRenderer<Entity, EntityRenderState>) Client.RENDERERS.get(entity.getType());
		if (renderer == null) {
			throw new IllegalStateException("No renderer registered for " + entity.getType());
		}
		EntityRenderState state = renderer.createRenderState(entity, partialTick);
		state.lightCoords = Client.FULL_BRIGHT;
		renderer.submit(state, poseStack, collector);
	}

	/** Draws the open screen with the cursor at (mouseX, mouseY) and returns what it drew, in order. */
	public static List<Client.Gui> renderScreen(int mouseX, int mouseY) {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Client.minecraft(), new Frame());
		Client.minecraft().screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
		return graphics.drawn();
	}

	/**
	 * The look of an item stack as the game resolves it: the item's model definition (assets/<ns>/items/<item>.json)
	 * picks the model by the stack's components, and its tint sources give each layer's tint.
	 */
	public static Client.ItemLook itemLook(ItemStack stack) {
		Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
		Config node = ITEM_MODELS.computeIfAbsent(item, ClientBase::itemModel).get("model");
		while (!node.get("type").equals("minecraft:model")) {
			String test = node.get("type") + " " + node.get("property");
			if (test.equals("minecraft:condition minecraft:has_component")) {
				node = node.get(stack.has(component(node)) ? "on_true" : "on_false");
			} else if (test.equals("minecraft:select minecraft:component")) {
				node = select(node, stack);
			} else {
				throw new IllegalStateException("Unsupported item model " + test + " in " + item);
			}
		}
		List<Integer> tints = new ArrayList<>();
		for (Config tint : node.<List<Config>>getOrElse("tints", List.of())) {
			tints.add(switch (tint.<String>get("type")) {
				case "minecraft:constant" -> tint.<Number>get("value").intValue();
				case "minecraft:dye" -> stack.has(DataComponents.DYED_COLOR) ? 0xFF000000 | stack.get(DataComponents.DYED_COLOR).rgb()
						: tint.<Number>get("default").intValue();
				default -> throw new IllegalStateException("Unsupported tint source " + tint.get("type") + " in " + item);
			});
		}
		return new Client.ItemLook(node.get("model"), tints);
	}

	/** The case whose value (read with the component's codec) equals the stack's component, else the fallback. */
	private static <T> Config select(Config node, ItemStack stack) {
		@SuppressWarnings("unchecked")
		DataComponentType<T> type = (DataComponentType<T>) component(node);
		T value = stack.get(type);
		for (Config option : node.<List<Config>>get("cases")) {
			Object when = option.get("when");
			for (Object candidate : when instanceof List<?> list ? list : List.of(when)) {
				if (value != null && value.equals(type.codec().parse(NbtOps.INSTANCE, StringTag.valueOf((String) candidate)).result().orElse(null))) {
					return option.get("model");
				}
			}
		}
		return node.get("fallback");
	}

	private static DataComponentType<?> component(Config node) {
		return BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(node.get("component")));
	}

	private static Config itemModel(Identifier item) {
		return Client.json("assets/" + item.getNamespace() + "/items/" + item.getPath() + ".json");
	}
}
