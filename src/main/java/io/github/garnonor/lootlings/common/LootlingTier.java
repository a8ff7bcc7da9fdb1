/*
 * Defines five tiers, lowest first, each carrying inventory rows, health, damage, armor, knockback
 * resistance and a packed color.
 */
package io.github.garnonor.lootlings.common;

public enum LootlingTier {
  WOODEN("wooden", 3, 20, 3, 0, 0.0, 0x8A6A3F),
  IRON("iron", 4, 26, 4, 2, 0.0, 0xD8D8D8),
  GOLDEN("golden", 5, 30, 5, 3, 0.1, 0xF5C542),
  DIAMOND("diamond", 6, 36, 6, 5, 0.2, 0x4EE2D6),
  NETHERITE("netherite", 6, 44, 8, 8, 0.6, 0x5A4A52);

  private final String id;
  private final int rows;
  private final int health;
  private final int damage;
  private final int armor;
  private final double knockbackResistance;
  private final int color;

  LootlingTier(String id, int rows, int health, int damage, int armor, double knockbackResistance, int color) {
    this.id = id;
    this.rows = rows;
    this.health = health;
    this.damage = damage;
    this.armor = armor;
    this.knockbackResistance = knockbackResistance;
    this.color = color;
  }

  public String id() {
    return id;
  }

  public int rows() {
    return rows;
  }

  /**
   * Nine slots per row: wooden gets 27, and the 6-row tiers get 54, equal to MAX_SLOTS.
   */
  public int slots() {
    return rows * 9;
  }

  public int health() {
    return health;
  }

  public int damage() {
    return damage;
  }

  public int armor() {
    return armor;
  }

  public double knockbackResistance() {
    return knockbackResistance;
  }

  public int color() {
    return color;
  }

  /**
   * Only netherite reports fireproof.
   */
  public boolean fireproof() {
    return this == NETHERITE;
  }

  /**
   * Steps through declaration order, so tiers must stay listed lowest first; null means there is
   * no higher tier.
   */
  public LootlingTier next() {
    return this == NETHERITE ? null : values()[ordinal() + 1];
  }

  public static final int MAX_SLOTS = 54;

  /**
   * Maps a declaration index back to a tier; anything out of range becomes WOODEN instead of
   * failing.
   */
  public static LootlingTier byId(int ordinal) {
    LootlingTier[] all = values();
    return ordinal >= 0 && ordinal < all.length ? all[ordinal] : WOODEN;
  }
}
