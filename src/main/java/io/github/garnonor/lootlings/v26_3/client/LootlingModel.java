/*
 * Turns the shared part list into a baked model and poses that model each frame. createLayer adds
 * every entry of LootlingGeometry.PARTS under its parent's definition. The constructor walks the
 * same list to find each baked part, so parts[i], PARTS.get(i) and rig.parts[i] all refer to the
 * same part. setupAnim copies state into one reused Look, lets LootlingAnimator.pose fill one
 * reused Rig, and applies that result part by part.
 */
package io.github.garnonor.lootlings.v26_3.client;

import io.github.garnonor.lootlings.common.LootlingAnimator;
import io.github.garnonor.lootlings.common.LootlingGeometry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Builds the Lootling layer definition from the shared {@link LootlingGeometry}
 * and poses it every frame through the shared {@link LootlingAnimator}.
 */
public class LootlingModel extends EntityModel<LootlingRenderState> {

    /**
     * Index i lines up with LootlingGeometry.PARTS.get(i) and with rig.parts[i] from the animator.
     */
    private final ModelPart[] parts = new ModelPart[LootlingGeometry.PARTS.size()];
    /**
     * The rig and the look are allocated once per model and are overwritten on every setupAnim
     * call.
     */
    private final LootlingAnimator.Rig rig = new LootlingAnimator.Rig();
    private final LootlingAnimator.Look look = new LootlingAnimator.Look();

    public LootlingModel(ModelPart root) {
        super(root);
        Map<String, ModelPart> byName = new HashMap<>();
        // The name "root" is seeded here so that top-level parts, whose parent() is "root",
        // resolve to the baked root.
        byName.put("root", root);
        for (int i = 0; i < parts.length; i++) {
            // LootlingGeometry.PARTS is topologically ordered, so the parent exists
            LootlingGeometry.Part part = LootlingGeometry.PARTS.get(i);
            // The lookup only works if createLayer added a child with this exact name under the
            // same parent.
            parts[i] = byName.get(part.parent()).getChild(part.name());
            byName.put(part.name(), parts[i]);
        }
    }

    /**
     * Each part gets its texture offset, an optional box, and a pivot offset from px, py and pz.
     * Parts without a box act as empty pivots for their children.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("root", mesh.getRoot());

        for (LootlingGeometry.Part part : LootlingGeometry.PARTS) {
            CubeListBuilder cubes = CubeListBuilder.create().texOffs(part.u(), part.v());
            if (part.hasBox()) {
                cubes.addBox(part.x(), part.y(), part.z(), part.w(), part.h(), part.d());
            }
            // A parent's definition must already be in defs, which is why the list is ordered. A
            // repeated name would replace the earlier child through addOrReplaceChild.
            defs.put(part.name(), defs.get(part.parent()).addOrReplaceChild(
                    part.name(), cubes, PartPose.offset(part.px(), part.py(), part.pz())));
        }
        return LayerDefinition.create(mesh, LootlingGeometry.TEXTURE_WIDTH, LootlingGeometry.TEXTURE_HEIGHT);
    }

    @Override
    public void setupAnim(LootlingRenderState state) {
        // The superclass call resets every part to its definition pose first. That lets the +=
        // below add this frame's offsets without building on the previous frame.
        super.setupAnim(state);

        look.wild = state.wild;
        look.tame = state.tame;
        look.magnet = state.magnet;
        look.ender = state.ender;
        look.headYaw = state.yRot;
        look.headPitch = state.xRot;

        LootlingAnimator.pose(state.motion, look, rig);

        for (int i = 0; i < parts.length; i++) {
            ModelPart part = parts[i];
            LootlingAnimator.PartPose pose = rig.parts[i];
            // Position and rotation are added to the definition pose. Scale and visibility, by
            // contrast, are assigned outright.
            part.x += pose.x;
            part.y += pose.y;
            part.z += pose.z;
            part.xRot += pose.xRot;
            part.yRot += pose.yRot;
            part.zRot += pose.zRot;
            part.xScale = pose.xScale;
            part.yScale = pose.yScale;
            part.zScale = pose.zScale;
            part.visible = pose.visible;
        }
    }
}
