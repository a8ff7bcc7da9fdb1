/*
 * A model whose skeleton comes from a shared data-driven part list rather than hand-written
 * geometry. `createLayer` builds the mesh from that list, and the constructor finds the baked
 * parts in the same order. `setupAnim` samples the entity's motion at the current partial tick,
 * fills the animator's look inputs, and copies the resulting rig pose onto each part on top of its
 * rest pose.
 */
package io.github.garnonor.lootlings.v1_21_1.client;

import io.github.garnonor.lootlings.common.LootlingAnimator;
import io.github.garnonor.lootlings.common.LootlingGeometry;
import io.github.garnonor.lootlings.common.LootlingMotion;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The Lootling body built from the shared part list: parts are bound by name
 * to {@link LootlingGeometry#PARTS}, and every frame the entity's motion
 * sample is posed through {@link LootlingAnimator}.
 */
public class LootlingModel extends HierarchicalModel<Lootling> {
	private final ModelPart root;
	/**
	 * Index i here, `LootlingGeometry.PARTS.get(i)` and `rig.parts[i]` all refer to the same part.
	 */
	private final ModelPart[] parts = new ModelPart[LootlingGeometry.PARTS.size()];

	/**
	 * These scratch objects are reused on every frame and for every Lootling this model draws, so
	 * they carry no state from one call to the next.
	 */
	private final LootlingAnimator.Rig rig = new LootlingAnimator.Rig();
	private final LootlingAnimator.Look look = new LootlingAnimator.Look();
	private final LootlingMotion.Sample sample = new LootlingMotion.Sample();

	/**
	 * Each part's parent must come earlier in `PARTS`, or `byName.get(part.parent())` returns null
	 * and the lookup fails with an exception.
	 */
	public LootlingModel(ModelPart root) {
		this.root = root;
		Map<String, ModelPart> byName = new HashMap<>();
		byName.put("root", root);
		for (int i = 0; i < parts.length; i++) {
			LootlingGeometry.Part part = LootlingGeometry.PARTS.get(i);
			parts[i] = byName.get(part.parent()).getChild(part.name());
			byName.put(part.name(), parts[i]);
		}
	}

	public static LayerDefinition createLayer() {
		MeshDefinition mesh = new MeshDefinition();
		Map<String, PartDefinition> defs = new HashMap<>();
		defs.put("root", mesh.getRoot());
		for (LootlingGeometry.Part part : LootlingGeometry.PARTS) {
			// The texture offset is set even for parts with no box, which then act only as pivots
			// that position their children.
			CubeListBuilder cubes = CubeListBuilder.create().texOffs(part.u(), part.v());
			if (part.hasBox()) {
				cubes.addBox(part.x(), part.y(), part.z(), part.w(), part.h(), part.d());
			}
			defs.put(part.name(), defs.get(part.parent()).addOrReplaceChild(
					part.name(),
					cubes,
					PartPose.offset(part.px(), part.py(), part.pz())));
		}
		return LayerDefinition.create(mesh, LootlingGeometry.TEXTURE_WIDTH, LootlingGeometry.TEXTURE_HEIGHT);
	}

	public ModelPart root() {
		return root;
	}

	@Override
	public void setupAnim(Lootling entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// Resets each part to its rest pose first, because the offsets and rotations below are
		// added with `+=` and would otherwise build up from frame to frame.
		root().getAllParts().forEach(ModelPart::resetPose);

		// `ageInTicks` carries the fraction of the tick being rendered: for example 120.4 minus a
		// `tickCount` of 120 gives a partial tick of 0.4.
		float partial = ageInTicks - entity.tickCount;
		entity.motion.sample(partial, sample);

		look.wild = entity.isWild();
		look.tame = entity.isTame();
		look.magnet = entity.showsMagnet();
		look.ender = entity.showsEnder();
		look.headYaw = netHeadYaw;
		look.headPitch = headPitch;
		LootlingAnimator.pose(sample, look, rig);

		// Positions and rotations are offsets added to the rest pose, while scale and visibility
		// replace the part's values outright.
		for (int i = 0; i < parts.length; i++) {
			ModelPart part = parts[i];
			LootlingAnimator.PartPose pose = rig.parts[i];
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
