// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import standin.Client;

public final class ModelPart {
	public float x, y, z, xRot, yRot, zRot;
	public float xScale = 1, yScale = 1, zScale = 1;
	public boolean visible = true;
	public boolean skipDraw;
	private final List<Cube> cubes;
	private final Map<String, ModelPart> children;
	private PartPose initialPose = PartPose.ZERO;

	public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
		this.cubes = cubes;
		this.children = children;
	}

	public ModelPart getChild(String name) {
		ModelPart child = children.get(name);
		if (child == null) {
			throw new NoSuchElementException("Can't find part " + name);
		}
		return child;
	}

	public List<Cube> cubes() {
		return cubes;
	}

	public void setInitialPose(PartPose pose) {
		initialPose = pose;
	}

	public void resetPose() {
		loadPose(initialPose);
	}

	public void loadPose(PartPose pose) {
		x = pose.x;
		y = pose.y;
		z = pose.z;
		xRot = pose.xRot;
		yRot = pose.yRot;
		zRot = pose.zRot;
		xScale = yScale = zScale = 1;
	}

	public Stream<ModelPart> getAllParts() {
		return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
	}

	/** Nothing is drawn: the host's renderer records which parts were visible with their cubes. */
	public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
		Map<String, Client.Pose> drawn = new LinkedHashMap<>();
		collect(null, drawn);
		if (buffer instanceof Client.Buffer recorder && !drawn.isEmpty()) {
			recorder.draw(poseStack, packedLight, packedOverlay, color, drawn);
		}
	}

	/**
	 * Each part's pose is recorded as set on it and is not combined with its parents' transforms,
	 * unlike the game's render, which applies each parent's transform before descending.
	 */
	private void collect(String name, Map<String, Client.Pose> drawn) {
		if (!visible) {
			return;
		}
		if (name != null && !skipDraw && !cubes.isEmpty()) {
			drawn.put(name, new Client.Pose(x, y, z, xRot, yRot, zRot));
		}
		children.forEach((key, child) -> child.collect(key, drawn));
	}

	/** A box in model units, with the texture offset it was cut from. */
	public static final class Cube {
		public final float minX, minY, minZ, maxX, maxY, maxZ;
		public final int u, v;

		public Cube(int u, int v, float x, float y, float z, float w, float h, float d) {
			this.u = u;
			this.v = v;
			minX = x;
			minY = y;
			minZ = z;
			maxX = x + w;
			maxY = y + h;
			maxZ = z + d;
		}
	}
}
