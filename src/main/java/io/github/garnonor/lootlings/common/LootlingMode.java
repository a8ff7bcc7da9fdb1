/*
 * Lists the three behaviour modes, each with a lowercase string id.
 */
package io.github.garnonor.lootlings.common;

/** How a Lootling behaves. */
public enum LootlingMode {
    FOLLOW("follow"),
    STAY("stay"),
    WANDER("wander");

    private final String id;

    LootlingMode(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Maps an ordinal to a mode; anything outside 0..2, such as -1 or 3, falls back to FOLLOW.
     */
    public static LootlingMode byId(int ordinal) {
        LootlingMode[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : FOLLOW;
    }
}
