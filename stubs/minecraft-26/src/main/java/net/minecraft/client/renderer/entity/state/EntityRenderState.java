// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.renderer.entity.state;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;

/** What a renderer needs of an entity for one frame, taken off the entity before it is drawn. */
public class EntityRenderState {
	public boolean isInvisible;
	public int outlineColor;
	public int lightCoords = 15728880;
	@Nullable
	public Component nameTag;
}
