/*
 * Keeps the last pressed id lit for 160 milliseconds, timed with the monotonic nanosecond clock.
 */
package io.github.garnonor.lootlings.common;

public final class PanelFeedback {
  private static final long PRESS_MILLIS = 160L;

  private int pressedId = -1;
  private long pressedAt;

  private static long now() {
    return System.nanoTime() / 1_000_000L;
  }

  /**
   * Replaces any earlier pressed id.
   */
  public void press(int id) {
    pressedId = id;
    pressedAt = now();
  }

  public boolean isPressed(int id) {
    return id == pressedId && now() - pressedAt < PRESS_MILLIS;
  }
}
