/*
 * Defines the Lootling model as a fixed list of parts, each naming its parent and giving a pivot,
 * texture offset, box corner and box size in model units. Parts are found by name through index,
 * and their list positions are also the slots of the animator's rig. Renaming a part therefore
 * breaks lookups at class load. Face features hang off the lid so they follow its rotation, while
 * legs, blush and tongue hang off the body.
 */
package io.github.garnonor.lootlings.common;

import java.util.List;

/**
 * Description of the Lootling's model: a table of model-space parts. Coordinates are scaled by
 * {@link #RENDER_SCALE} when rendered.
 *
 * <p>The body is parented to a virtual "root" part.
 */
public final class LootlingGeometry {
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;
    public static final float RENDER_SCALE = 0.8f;

    /**
     * In the table, px/py/pz place the pivot relative to the parent, u/v the texture offset, x/y/z
     * the box corner relative to the pivot and w/h/d its size. The body, with all sizes zero, is a
     * pivot only.
     */
    public record Part(String name, String parent, float px, float py, float pz,
                       int u, int v, float x, float y, float z, float w, float h, float d) {
        public boolean hasBox() {
            // Flat face parts such as the eyes have zero depth but still count as boxes, since any
            // one non-zero dimension is enough.
            return w > 0 || h > 0 || d > 0;
        }
    }

    // Part names used by the animator and renderer.
    public static final String BODY = "body";
    public static final String BASE = "base";
    public static final String LID = "lid";
    public static final String LATCH = "latch";
    public static final String ENDER_PEARL = "ender_pearl";
    public static final String TEETH = "teeth";
    public static final String MAGNET_LEFT = "magnet_left";
    public static final String MAGNET_RIGHT = "magnet_right";
    public static final String MAGNET_BAR = "magnet_bar";
    public static final String EYE_LEFT = "eye_left";
    public static final String EYE_RIGHT = "eye_right";
    public static final String PUPIL_LEFT = "pupil_left";
    public static final String PUPIL_RIGHT = "pupil_right";
    public static final String HAPPY_LEFT = "happy_left";
    public static final String HAPPY_RIGHT = "happy_right";
    public static final String SLEEPY_LEFT = "sleepy_left";
    public static final String SLEEPY_RIGHT = "sleepy_right";
    public static final String SCARED_LEFT = "scared_left";
    public static final String SCARED_RIGHT = "scared_right";
    public static final String WILD_LEFT = "wild_left";
    public static final String WILD_RIGHT = "wild_right";
    public static final String BLUSH_LEFT = "blush_left";
    public static final String BLUSH_RIGHT = "blush_right";
    public static final String TONGUE = "tongue";
    public static final String LEG_FRONT_LEFT = "leg_front_left";
    public static final String LEG_FRONT_RIGHT = "leg_front_right";
    public static final String LEG_BACK_LEFT = "leg_back_left";
    public static final String LEG_BACK_RIGHT = "leg_back_right";

    /**
     * Order matters: the animator's diagonal trot pairs entries 0 with 3 and 1 with 2.
     */
    public static final String[] LEGS = {LEG_FRONT_LEFT, LEG_FRONT_RIGHT, LEG_BACK_LEFT, LEG_BACK_RIGHT};

    public static final float BODY_Y = 20f;
    public static final float ENDER_PEARL_Y = BODY_Y - 28f;
    /** Radius of the ender pearl's orbit around the crate. */
    public static final float ENDER_PEARL_ORBIT = 13f;

    // Face features sit on the front of the lid.
    private static final float FACE_Z = -14.06f;
    /**
     * Eyes sit 3.5 units either side of centre, and EYE_Y works out to -2.5 relative to the lid
     * pivot. FACE_Z places them 0.06 in front of the lid box's front face at z -14.
     */
    private static final float EYE_X = 3.5f;
    private static final float EYE_Y = -11 + 8.5f;

    /**
     * The body's parent "root" is not itself an entry. Pupils hang off their eyes and sit 0.03
     * further forward, so they move with them.
     */
    public static final List<Part> PARTS = List.of(
            new Part(BODY, "root", 0, BODY_Y, 0, 0, 0, 0, 0, 0, 0, 0, 0),
            new Part(BASE, BODY, 0, 0, 0, 0, 19, -7, -10, -7, 14, 10, 14),
            // The lid pivots from the top of the back wall.
            new Part(LID, BODY, 0, -10, 7, 0, 0, -7, -5, -14, 14, 5, 14),
            new Part(LATCH, LID, 0, 0, 0, 0, 0, -1, -2, -15, 2, 4, 1),

            new Part(ENDER_PEARL, BODY, 0, -8, 0, 0, 5, -1.5f, -1.5f, -1.5f, 3, 3, 3),
            new Part(TEETH, LID, 0, 0, 0, 0, 51, -6, 0, -13.5f, 12, 2, 0),
            new Part(MAGNET_LEFT, LID, 0, 0, 0, 56, 0, -2.5f, -9, -4.5f, 1, 4, 1),
            new Part(MAGNET_RIGHT, LID, 0, 0, 0, 60, 0, 1.5f, -9, -4.5f, 1, 4, 1),
            new Part(MAGNET_BAR, LID, 0, 0, 0, 52, 5, -2.5f, -10, -4.5f, 5, 1, 1),

            // Mood features: flat faces on the lid's front.
            new Part(EYE_LEFT, LID, -EYE_X, EYE_Y, FACE_Z, 12, 43, -2, -2, 0, 4, 4, 0),
            new Part(EYE_RIGHT, LID, EYE_X, EYE_Y, FACE_Z, 12, 43, -2, -2, 0, 4, 4, 0),
            new Part(PUPIL_LEFT, EYE_LEFT, 0, 0.3f, -0.03f, 20, 43, -1, -1.5f, 0, 2, 3, 0),
            new Part(PUPIL_RIGHT, EYE_RIGHT, 0, 0.3f, -0.03f, 20, 43, -1, -1.5f, 0, 2, 3, 0),
            new Part(HAPPY_LEFT, LID, -EYE_X, EYE_Y, FACE_Z, 24, 43, -2, -2, 0, 4, 4, 0),
            new Part(HAPPY_RIGHT, LID, EYE_X, EYE_Y, FACE_Z, 24, 43, -2, -2, 0, 4, 4, 0),
            new Part(SLEEPY_LEFT, LID, -EYE_X, EYE_Y, FACE_Z, 12, 47, -2, -2, 0, 4, 4, 0),
            new Part(SLEEPY_RIGHT, LID, EYE_X, EYE_Y, FACE_Z, 12, 47, -2, -2, 0, 4, 4, 0),
            new Part(SCARED_LEFT, LID, -EYE_X, EYE_Y, FACE_Z, 20, 47, -2, -2, 0, 4, 4, 0),
            new Part(SCARED_RIGHT, LID, EYE_X, EYE_Y, FACE_Z, 40, 43, -2, -2, 0, 4, 4, 0),
            new Part(WILD_LEFT, LID, -EYE_X, EYE_Y, FACE_Z, 48, 43, -2, -2, 0, 4, 4, 0),
            new Part(WILD_RIGHT, LID, EYE_X, EYE_Y, FACE_Z, 56, 43, -2, -2, 0, 4, 4, 0),
            new Part(BLUSH_LEFT, BODY, -EYE_X - 1.5f, -8.1f, -7.06f, 28, 47, -1, -0.5f, 0, 2, 1, 0),
            new Part(BLUSH_RIGHT, BODY, EYE_X + 1.5f, -8.1f, -7.06f, 28, 47, -1, -0.5f, 0, 2, 1, 0),

            new Part(TONGUE, BODY, 3f, -10.2f, -7.05f, 32, 43, -1.5f, -0.3f, -1, 3, 4, 1),

            new Part(LEG_FRONT_LEFT, BODY, -5f + 0.5f, 0f, -5f + 0.5f, 0, 43, -1.5f, -1, -1.5f, 3, 5, 3),
            new Part(LEG_FRONT_RIGHT, BODY, 5f - 0.5f, 0f, -5f + 0.5f, 0, 43, -1.5f, -1, -1.5f, 3, 5, 3),
            new Part(LEG_BACK_LEFT, BODY, -5f + 0.5f, 0f, 5f - 0.5f, 0, 43, -1.5f, -1, -1.5f, 3, 5, 3),
            new Part(LEG_BACK_RIGHT, BODY, 5f - 0.5f, 0f, 5f - 0.5f, 0, 43, -1.5f, -1, -1.5f, 3, 5, 3)
    );

    /**
     * A linear search by name that returns the first match. An unknown name throws
     * IllegalArgumentException carrying that name; for example, index(BODY) is 0.
     */
    public static int index(String name) {
        for (int i = 0; i < PARTS.size(); i++) {
            if (PARTS.get(i).name().equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException(name);
    }

    private LootlingGeometry() {
    }
}
