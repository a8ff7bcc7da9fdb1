/*
 * Gathers pixel constants for a screen: source rectangles inside a 256-pixel-square texture and
 * widget positions derived from them. The private constructor keeps the class from being
 * instantiated.
 */
package io.github.garnonor.lootlings.common;

public final class ScreenLayout {
  public static final int TEXTURE_SIZE = 256;
  public static final int MAIN_WIDTH = 176;
  /**
   * The strip ends at 126 + 96 = 222 in v.
   */
  public static final int INVENTORY_V = 126;
  public static final int INVENTORY_HEIGHT = 96;

  /**
   * PANEL_U equals MAIN_WIDTH, and 176 + 80 reaches exactly TEXTURE_SIZE.
   */
  public static final int PANEL_U = 176;
  public static final int PANEL_V = 0;
  public static final int PANEL_WIDTH = 80;
  public static final int PANEL_HEIGHT = 180;
  public static final int PANEL_GAP = 4;

  public static final int PREVIEW_X = 5;
  public static final int PREVIEW_Y = 5;
  public static final int PREVIEW_W = 70;
  public static final int PREVIEW_H = 42;
  public static final int PREVIEW_SCALE = 23;

  public static final int HEALTH_X = 5;
  public static final int HEALTH_Y = 50;
  public static final int HEALTH_W = 70;
  public static final int HEALTH_H = 5;

  public static final int NAME_X = 5;
  public static final int NAME_Y = 58;
  public static final int NAME_W = 70;
  public static final int NAME_H = 12;

  public static final int SMALL_ICON = 10;
  public static final int SMALL_ICON_V = 202;
  /**
   * Icon sources step by SMALL_ICON along u (176, 186, 196, 206, 216) in one row at v 202.
   */
  public static final int PENCIL_U = 176;
  public static final int EYE_OPEN_U = 186;
  public static final int EYE_SHUT_U = 196;
  public static final int MOON_U = 206;
  public static final int SUN_U = 216;
  public static final int SLEEP_X = 63;
  public static final int SLEEP_Y = 7;
  public static final int PENCIL_X = 48;
  public static final int EYE_X = 59;

  public static final int BUTTON_SIZE = 22;
  /**
   * Column starts step by 24, which is BUTTON_SIZE plus 2; the rows step the same.
   */
  public static final int[] BUTTON_COLUMNS = {5, 29, 53};
  public static final int[] BUTTON_ROWS = {72, 96, 120};
  /**
   * Frame variants lie 22 apart in u, and FRAME_V + BUTTON_SIZE = 202 = SMALL_ICON_V, so the small
   * icons start right below them.
   */
  public static final int FRAME_V = 180;
  public static final int FRAME_NORMAL_U = 176;
  public static final int FRAME_HOVER_U = 198;
  public static final int FRAME_ON_U = 220;

  public static final int SOCKETS_Y = 149;
  /**
   * This is 167, one SWATCH plus SWATCH_GAP below the sockets; the columns step by that same 18.
   */
  public static final int SOCKET_EYE_Y = SOCKETS_Y + 18;
  public static final int[] SOCKET_COLUMNS = {5, 23, 41, 59};
  public static final int ICON_V = 224;
  public static final int ICON_SIZE = 16;
  /**
   * ICON_V + ICON_SIZE = 240, so this row follows the icons and ends at 256.
   */
  public static final int UPGRADE_V = 240;
  public static final int LOCK_FILL_X = 3;
  public static final int LOCK_FILL_Y = 7;
  public static final int LOCK_FILL_W = 10;
  public static final int LOCK_FILL_H = 6;

  public static final int PALETTE_X = 5;
  public static final int PALETTE_Y = 72;
  public static final int SWATCH = 16;
  public static final int SWATCH_GAP = 2;

  /**
   * A 3 by 3 row-major numbering from 0 to 8, the same shape as BUTTON_ROWS by BUTTON_COLUMNS.
   */
  public static final int[][] BUTTONS = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}};

  private ScreenLayout() {}
}
