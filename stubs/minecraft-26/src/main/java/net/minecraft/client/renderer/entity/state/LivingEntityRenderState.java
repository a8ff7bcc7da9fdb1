// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
	public float bodyRot;
	/** The head's yaw relative to the body, and its pitch, in degrees. */
	public float yRot;
	public float xRot;
	public boolean hasRedOverlay;
}
