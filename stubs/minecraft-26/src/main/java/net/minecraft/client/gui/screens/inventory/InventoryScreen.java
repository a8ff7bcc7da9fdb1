// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;
import standin.Client;

public class InventoryScreen {
	/** Turns the entity toward the cursor, as the game does, and has its renderer submit it (recorded) in the box. */
	public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int scale,
			float yOffset, float mouseX, float mouseY, LivingEntity entity) {
		float yaw = (float) Math.atan(((x1 + x2) / 2.0F - mouseX) / 40.0F);
		float pitch = (float) Math.atan(((y1 + y2) / 2.0F - mouseY) / 40.0F);
		float bodyRot = entity.yBodyRot;
		float yRot = entity.getYRot();
		float xRot = entity.getXRot();
		float headRotO = entity.yHeadRotO;
		float headRot = entity.yHeadRot;
		entity.yBodyRot = 180.0F + yaw * 20.0F;
		entity.setYRot(180.0F + yaw * 40.0F);
		entity.setXRot(-pitch * 20.0F);
		entity.yHeadRot = entity.getYRot();
		entity.yHeadRotO = entity.getYRot();
		// yOffset is never read; the game raises the entity by it.
		PoseStack pose = new PoseStack();
		pose.translate((x1 + x2) / 2.0F, (y1 + y2) / 2.0F, 50.0F);
		pose.scale(scale, scale, -scale);
		graphics.drawn().add(new Client.EntityDraw(entity, x1, y1, x2, y2, scale));
		Client.render(entity, 1.0F, pose, graphics.bufferSource());
		entity.yBodyRot = bodyRot;
		entity.setYRot(yRot);
		entity.setXRot(xRot);
		entity.yHeadRotO = headRotO;
		entity.yHeadRot = headRot;
	}
}
