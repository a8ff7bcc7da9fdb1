package io.github.garnonor.lootlings.common;

/** The key's compass: which way to turn, relative to where the player faces. */
public final class Compass {
    private static final String[] ARROWS = {"\u2191", "\u2197", "\u2192", "\u2198", "\u2193", "\u2199", "\u2190", "\u2196"};

    private Compass() {
    }

    /**
     * @param dx   the target's x minus the player's
     * @param dz   the target's z minus the player's
     * @param yRot the player's yaw in Minecraft degrees (0 faces +z, 90 faces -x)
     */
    public static String arrow(double dx, double dz, float yRot) {
        double bearing = Math.toDegrees(Math.atan2(-dx, dz));
        double relative = ((bearing - yRot) % 360 + 360) % 360;
        return ARROWS[(int) Math.round(relative / 45) % 8];
    }
}
