/*
 * Lists wood variants, each keyed by a lowercase id from which a namespaced planks item id and a
 * texture path are built.
 */
package io.github.garnonor.lootlings.common;

public enum LootlingSkin {
  OAK("oak"),
  SPRUCE("spruce"),
  BIRCH("birch"),
  JUNGLE("jungle"),
  ACACIA("acacia"),
  DARK_OAK("dark_oak"),
  MANGROVE("mangrove"),
  CHERRY("cherry"),
  BAMBOO("bamboo"),
  CRIMSON("crimson"),
  WARPED("warped"),
  PALE_OAK("pale_oak"),
  POPLAR("poplar");

  private final String id;

  LootlingSkin(String id) {
    this.id = id;
  }

  public String id() {
    return id;
  }

  public String planks() {
    return "minecraft:" + id + "_planks";
  }

  public String texture() {
    return "textures/entity/lootling/" + id + ".png";
  }

  /**
   * Takes a declaration index, so reordering constants changes the mapping; anything out of range
   * falls back to OAK.
   */
  public static LootlingSkin byId(int ordinal) {
    LootlingSkin[] all = values();
    return ordinal >= 0 && ordinal < all.length ? all[ordinal] : OAK;
  }

  /**
   * Linear scan that returns null when no planks id matches.
   */
  public static LootlingSkin byPlanks(String itemId) {
    for (LootlingSkin skin : values()) {
      if (skin.planks().equals(itemId)) return skin;
    }
    return null;
  }
}
