/*
 * Turns one frame of motion data (a LootlingMotion.Sample) plus a Look describing the entity's
 * flags and gaze into per-part transforms written into a Rig. The rig's array is indexed in the
 * same order as LootlingGeometry.PARTS. Part indices are resolved by name once at class load, so a
 * renamed or missing part fails there with IllegalArgumentException. pose resets the rig to
 * identity, then fills in body, legs, lid, face, magnet and pearl in turn.
 */
package io.github.garnonor.lootlings.common;

/**
 * Transforms for every part, produced from a {@link LootlingMotion.Sample} plus the look toward the
 * player. Rotations are radians.
 */
public final class LootlingAnimator {
    /** Mutable pose for one part; reset to identity every frame. */
    public static final class PartPose {
        public float x, y, z, xRot, yRot, zRot;
        public float xScale = 1f, yScale = 1f, zScale = 1f;
        public boolean visible = true;

        void reset() {
            x = y = z = xRot = yRot = zRot = 0;
            xScale = yScale = zScale = 1f;
            visible = true;
        }
    }

    public static final class Rig {
        /**
         * One pose per geometry part, so parts[i] describes LootlingGeometry.PARTS.get(i).
         */
        public final PartPose[] parts = new PartPose[LootlingGeometry.PARTS.size()];

        public Rig() {
            for (int i = 0; i < parts.length; i++) {
                parts[i] = new PartPose();
            }
        }

        void reset() {
            for (PartPose pose : parts) {
                pose.reset();
            }
        }
    }

    /** What the renderer knows about the Lootling, folded together for one frame. */
    public static final class Look {
        public boolean wild;
        public boolean tame;
        public boolean magnet;
        /** The passenger ender pearl. */
        public boolean ender;
        /** Degrees toward the player. */
        public float headYaw, headPitch;
    }

    private static final int BODY = LootlingGeometry.index(LootlingGeometry.BODY);
    private static final int LID = LootlingGeometry.index(LootlingGeometry.LID);
    private static final int ENDER_PEARL = LootlingGeometry.index(LootlingGeometry.ENDER_PEARL);
    private static final int TEETH = LootlingGeometry.index(LootlingGeometry.TEETH);
    private static final int[] MAGNET = {LootlingGeometry.index(LootlingGeometry.MAGNET_LEFT),
            LootlingGeometry.index(LootlingGeometry.MAGNET_RIGHT),
            LootlingGeometry.index(LootlingGeometry.MAGNET_BAR)};
    private static final int[] EYES = {LootlingGeometry.index(LootlingGeometry.EYE_LEFT),
            LootlingGeometry.index(LootlingGeometry.EYE_RIGHT)};
    private static final int[] PUPILS = {LootlingGeometry.index(LootlingGeometry.PUPIL_LEFT),
            LootlingGeometry.index(LootlingGeometry.PUPIL_RIGHT)};
    private static final int[] HAPPY = {LootlingGeometry.index(LootlingGeometry.HAPPY_LEFT),
            LootlingGeometry.index(LootlingGeometry.HAPPY_RIGHT)};
    private static final int[] SLEEPY = {LootlingGeometry.index(LootlingGeometry.SLEEPY_LEFT),
            LootlingGeometry.index(LootlingGeometry.SLEEPY_RIGHT)};
    private static final int[] SCARED = {LootlingGeometry.index(LootlingGeometry.SCARED_LEFT),
            LootlingGeometry.index(LootlingGeometry.SCARED_RIGHT)};
    private static final int[] WILD = {LootlingGeometry.index(LootlingGeometry.WILD_LEFT),
            LootlingGeometry.index(LootlingGeometry.WILD_RIGHT)};
    private static final int[] BLUSH = {LootlingGeometry.index(LootlingGeometry.BLUSH_LEFT),
            LootlingGeometry.index(LootlingGeometry.BLUSH_RIGHT)};
    private static final int TONGUE = LootlingGeometry.index(LootlingGeometry.TONGUE);
    private static final int[] LEGS = new int[4];

    static {
        for (int i = 0; i < 4; i++) {
            LEGS[i] = LootlingGeometry.index(LootlingGeometry.LEGS[i]);
        }
    }

    private LootlingAnimator() {}


    /**
     * Bounds v to [lo, hi]; for example clamp(70, -50, 50) gives 50.
     */
    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    /**
     * Degrees-to-radians factor, used to turn the clamped head yaw into a body rotation.
     */
    private static final float DEG = (float) (Math.PI / 180);

    /** Writes the pose for this frame into {@code rig}. */
    public static void pose(LootlingMotion.Sample sample, Look look, Rig rig) {
        // The reset matters because several fields are written only conditionally below. For
        // example, the pearl's offsets are set only while it is shown, so without the reset they
        // would keep last frame's values.
        rig.reset();
        PartPose[] p = rig.parts;

        // --- body --------------------------------------------------------------------------
        // The head turn fades out with tuck: tucked Lootlings look at nothing.
        float walk = sample.walk * (1 - sample.tuck);
        // The phase drives both the leg swing (through sin) and the alternating leg lifts (through
        // cos).
        float sin = (float) Math.sin(sample.phase);
        float cos = (float) Math.cos(sample.phase);

        PartPose body = p[BODY];
        body.y = sample.bob;
        body.x = sample.shiverX;
        body.z = sample.lungeZ;
        body.xRot = sample.lean;
        // Body yaw adds a share of the look yaw: clamped to ±50°, converted to radians and scaled
        // by 0.22. A 90° head yaw therefore contributes 50 * DEG * 0.22 ≈ 0.19 rad, fading to zero
        // at tuck 1.
        body.yRot = sample.sway + sample.shake
                + clamp(look.headYaw, -50, 50) * DEG * 0.22f * (1 - sample.tuck);
        body.zRot = sample.roll;
        body.yScale = sample.squash;
        // Keeps the body's volume roughly constant: x and z scale by 1/sqrt(squash), with squash
        // floored at 0.5 so width never exceeds about 1.41. For example, squash 0.64 gives a width
        // of 1.25.
        float wide = (float) (1 / Math.sqrt(Math.max(0.5f, sample.squash)));
        body.xScale = wide;
        body.zScale = wide;

        // --- legs: diagonal pairs trot while walking, plus a paddle kick -------------------
        float swing = sin * 0.55f * walk;
        // liftA and liftB are never both positive, so one diagonal pair rises while the other
        // stays down, and they swap each time cos changes sign.
        float liftA = Math.max(0, cos) * 0.9f * walk;
        float liftB = Math.max(0, -cos) * 0.9f * walk;
        // The paddle runs on age rather than phase, so it kicks even without walking, and it too
        // fades out with tuck.
        float paddle = sample.paddle * (float) Math.sin(sample.age * 0.5f) * 0.35f * (1 - sample.tuck);
        // Entries follow LootlingGeometry.LEGS order; front-left and back-right share one swing
        // and lift, front-right and back-left the opposite ones.
        float[] swings = {swing + paddle, -swing - paddle, -swing - paddle, swing + paddle};
        float[] lifts = {liftA, liftB, liftB, liftA};
        float[] side = {1, -1, 1, -1};
        for (int i = 0; i < 4; i++) {
            PartPose leg = p[LEGS[i]];
            leg.xRot = swings[i];
            // Legs move toward the lid by their lift, and by a further 4 units at full tuck.
            leg.y = -lifts[i] - 4 * sample.tuck;
            // side mirrors the splay, tilting left legs by +splay and right legs by -splay.
            leg.zRot = side[i] * sample.splay;
        }

        // --- lid ---------------------------------------------------------------------------
        p[LID].xRot = -clamp(sample.lid, 0, 1.45f);

        // --- face --------------------------------------------------------------------------
        // Eye modes: 0 normal, 1 happy, 2 sleepy, 3 scared, 4 wild. Wild mode overrides the mood eyes.
        int mode = look.wild ? LootlingMotion.EYES_WILD : sample.eyes;
        // Only the eye set matching mode is shown on each side. The blush is hidden whenever the
        // Lootling is wild or scared, even if it is tame.
        for (int i = 0; i < 2; i++) {
            p[EYES[i]].visible = mode == LootlingMotion.EYES_OPEN;
            p[HAPPY[i]].visible = mode == LootlingMotion.EYES_HAPPY;
            p[SLEEPY[i]].visible = mode == LootlingMotion.EYES_SLEEPY;
            p[SCARED[i]].visible = mode == LootlingMotion.EYES_SCARED;
            p[WILD[i]].visible = mode == LootlingMotion.EYES_WILD;
            p[BLUSH[i]].visible = look.tame && !look.wild && mode != LootlingMotion.EYES_SCARED;
        }
        // Blink 1 squeezes the open eyes to 10% of their height; blink 0 leaves them full.
        float blink = clamp(sample.blink, 0, 1);
        // Pupils follow the player, nudged by glances.
        float pupilX = clamp(clamp(look.headYaw / 35, -1, 1) * 0.55f + sample.glanceX * 0.45f, -0.75f, 0.75f);
        // Both pupil axes map ±35° of gaze onto ±1 before weighting and clamping, and pitch is
        // negated for y. For example, a yaw of 70° with no glance gives pupilX 0.55.
        float pupilY = clamp(clamp(-look.headPitch / 35, -1, 1) * 0.35f + sample.glanceY * 0.35f, -0.55f, 0.55f);
        for (int i = 0; i < 2; i++) {
            p[EYES[i]].yScale = 1 - 0.9f * blink;
            p[PUPILS[i]].x = pupilX;
            p[PUPILS[i]].y = pupilY;
            // Happy and sleepy eyes stretch twice as much as the body does: squash 0.9 gives
            // yScale 0.8.
            p[HAPPY[i]].yScale = 1 + (sample.squash - 1) * 2;
            p[SLEEPY[i]].yScale = 1 + (sample.squash - 1) * 2;
        }

        // Tongue never shows in wild mode.
        PartPose tongue = p[TONGUE];
        // Below 0.04 the tongue is hidden, and yScale has a 0.05 floor, so a shown tongue never
        // collapses to zero height.
        tongue.visible = !look.wild && sample.tongue > 0.04f;
        tongue.yScale = Math.max(0.05f, sample.tongue);
        tongue.xRot = sample.tongueSwing;

        // Teeth only show in wild mode.
        p[TEETH].visible = look.wild;

        // --- magnet ------------------------------------------------------------------------
        for (int i : MAGNET) {
            // All three magnet parts share the one magnet flag.
            p[i].visible = look.magnet;
        }

        // --- passenger ---------------------------------------------------------------------
        PartPose pearl = p[ENDER_PEARL];
        pearl.visible = look.ender;
        if (look.ender) {
            // The orbit angle grows 0.022 rad per age unit at radius ENDER_PEARL_ORBIT, so one lap
            // takes about 286 age units. The pearl's bob and spin run at their own independent
            // rates.
            float angle = sample.age * 0.022f;
            pearl.x = (float) Math.cos(angle) * LootlingGeometry.ENDER_PEARL_ORBIT;
            pearl.z = (float) Math.sin(angle) * LootlingGeometry.ENDER_PEARL_ORBIT;
            pearl.y = (float) Math.sin(sample.age * 0.05f) * 0.8f;
            pearl.yRot = sample.age * 0.04f;
            pearl.xRot = sample.age * 0.025f;
        }
    }
}
