/*
 * Turns per-tick Inputs into animation values and serves them smoothed between ticks. tick copies
 * cur into prev, advances springs, easings and one-shot timers, then rewrites cur. sample blends
 * prev and cur by a partial-tick fraction into a caller-owned Sample. chomp, happy and shake only
 * arm timers that tick plays out, while yawns, blinks and glances are scheduled inside tick from a
 * hash of seed and age.
 */
package io.github.garnonor.lootlings.common;

public final class LootlingMotion {
  public static final int EYES_OPEN = 0;
  public static final int EYES_HAPPY = 1;
  public static final int EYES_SLEEPY = 2;
  public static final int EYES_SCARED = 3;
  public static final int EYES_WILD = 4;

  private static final float PI = (float) Math.PI;
  private static final int CHOMP_TICKS = 12;
  private static final int HAPPY_TICKS = 22;
  private static final int YAWN_TICKS = 40;
  private static final int SHAKE_TICKS = 16;

  /**
   * Filled by the caller before each tick; seed also offsets the breathing wave.
   */
  public static final class Inputs {
    public double dx;
    public double dz;
    public boolean inWater;
    public boolean sitting;
    public boolean hiding;
    public boolean viewed;
    public boolean wild;
    public boolean asleep;
    public int seed;
  }

  public static final class Sample {
    public float age;
    public float walk;
    public float phase;
    public float bob;
    public float squash = 1f;
    public float roll;
    public float sway;
    public float lean;
    public float shiverX;
    public float lungeZ;
    public float lid;
    public float tuck;
    public float tongue;
    public float tongueSwing;
    public float blink;
    public float glanceX;
    public float glanceY;
    public float splay;
    public float shake;
    public float paddle;
    public int eyes;

    void copy(Sample o) {
      age = o.age;
      walk = o.walk;
      phase = o.phase;
      bob = o.bob;
      squash = o.squash;
      roll = o.roll;
      sway = o.sway;
      lean = o.lean;
      shiverX = o.shiverX;
      lungeZ = o.lungeZ;
      lid = o.lid;
      tuck = o.tuck;
      tongue = o.tongue;
      tongueSwing = o.tongueSwing;
      blink = o.blink;
      glanceX = o.glanceX;
      glanceY = o.glanceY;
      splay = o.splay;
      shake = o.shake;
      paddle = o.paddle;
      eyes = o.eyes;
    }
  }

  private final Sample prev = new Sample();
  private final Sample cur = new Sample();

  private int age;
  private float walk;
  private float phase;
  private float paddle;
  private float lid;
  private float lidVel;
  private float squash = 1f;
  private float squashVel;
  private float bob;
  private float bobVel;
  private float tuck;
  private float tongue;

  private float blinkAmount;
  private float glanceX;
  private float glanceY;
  private float glanceTargetX;
  private float glanceTargetY;

  /**
   * Tick counters of one-shot animations: -1 means idle, otherwise the ticks played so far.
   */
  private int chomp = -1;
  private int happy = -1;
  private int yawn = -1;
  private int shake = -1;

  /**
   * blinkStart starts far in the past so no blink shows before the first scheduled one.
   */
  private int blinkStart = -100;
  private int blinkLength = 7;
  private int nextBlink = 40;
  private int nextGlance = 30;
  private int nextYawn = 400;
  private boolean started;

  /**
   * Re-arming mid-run restarts from progress 0.
   */
  public void chomp() {
    chomp = 0;
  }

  public void happy() {
    happy = 0;
  }

  public void shake() {
    shake = 0;
  }

  private static float clamp(float v, float lo, float hi) {
    return v < lo ? lo : Math.min(v, hi);
  }

  private static float sin(float v) {
    return (float) Math.sin(v);
  }

  private static float cos(float v) {
    return (float) Math.cos(v);
  }

  /**
   * Smoothstep on a clamped t with flat ends at 0 and 1; for example, 0.25 gives 0.15625.
   */
  private static float ease(float t) {
    t = clamp(t, 0f, 1f);
    return t * t * (3f - 2f * t);
  }

  /**
   * Stateless multiply and xor-shift hash of seed and n; the low 24 bits over 2^24 give a value in
   * [0, 1), and equal arguments give equal results.
   */
  private static float rand(int seed, int n) {
    long h = seed * 374761393L + n * 668265263L + -7046029254386353131L;
    h = (h ^ (h >>> 13)) * 1274126177L;
    h ^= h >>> 16;
    return (h & 0xFFFFFFL) / 16777216f;
  }

  public void tick(Inputs in) {
    // Runs on the first tick only, staggering the first blink to 20 to 79 ticks and the first yawn
    // to 300 to 599.
    if (!started) {
      started = true;
      nextBlink = 20 + (int) (rand(in.seed, 1) * 60f);
      nextYawn = 300 + (int) (rand(in.seed, 2) * 300f);
    }
    // Must run before cur is rewritten, so prev keeps the last tick's output for sample.
    prev.copy(cur);
    age++;
    float t = age;
    float speed = (float) Math.sqrt(in.dx * in.dx + in.dz * in.dz);

    // A speed of 0.17 or more aims walk fully on; walk rises faster (0.22 per tick) than it falls
    // (0.12).
    float walkTarget = in.sitting || in.hiding ? 0f : clamp(speed / 0.17f, 0f, 1f);
    walk += (walkTarget - walk) * (walkTarget > walk ? 0.22f : 0.12f);
    paddle += ((in.inWater ? 1 : 0) - paddle) * 0.10f;
    phase += walk * (0.30f + 0.14f * walk) * (1f - 0.25f * paddle);
    float tuckTarget = in.hiding || in.sitting ? 1f : 0f;
    tuck += (tuckTarget - tuck) * (in.hiding ? 0.22f : 0.10f);

    // Progress from 0 to 1, or -1 when idle, read before the counters advance at the end of tick.
    float chompT = chomp >= 0 ? chomp / (float) CHOMP_TICKS : -1f;
    float happyT = happy >= 0 ? happy / (float) HAPPY_TICKS : -1f;
    float yawnT = yawn >= 0 ? yawn / (float) YAWN_TICKS : -1f;
    float shakeT = shake >= 0 ? shake / (float) SHAKE_TICKS : -1f;

    // The next yawn is rescheduled even when the conditions block this one, so a blocked yawn is
    // skipped rather than retried each tick. A yawn started here has yawnT -1 this tick and first
    // shows at 1/40.
    if (yawn < 0 && age >= nextYawn) {
      if (walk < 0.1f && !in.hiding && !in.viewed && !in.wild && !in.asleep && chomp < 0 && happy < 0) {
        yawn = 0;
      }
      nextYawn = age + 360 + (int) (rand(in.seed, age) * 400f);
    }

    // The lid is a damped spring toward lidTarget; later branches adjust target, stiffness and
    // damping in turn, so chomp overrides happy, yawn and the base pose.
    float stiffness = 0.16f;
    float damping = 0.36f;
    float lidTarget;
    if (in.hiding) {
      lidTarget = 0f;
      stiffness = 0.35f;
    } else if (in.viewed) {
      lidTarget = 0.8f;
    } else {
      float breath = sin(t * (in.asleep ? 0.055f : 0.09f) + in.seed);
      // Before the walk term, an awake untucked lid rests at 0.13 when breath is 0; an asleep one
      // stays within 0 to 0.03.
      lidTarget = in.asleep ? 0.015f + 0.015f * breath : 0.13f - 0.09f * tuck + 0.03f * breath;
      float stepBob = sin(phase);
      stepBob *= stepBob;
      lidTarget += walk * (in.wild ? 0.20f + 0.22f * stepBob : 0.07f + 0.06f * stepBob);
      if (paddle > 0.5f) lidTarget += 0.05f;
    }
    if (yawnT >= 0f) {
      float y = yawnT < 0.35f ? ease(yawnT / 0.35f) : yawnT < 0.6f ? 1f : 1f - ease((yawnT - 0.6f) / 0.4f);
      lidTarget += 0.62f * y;
    }
    if (happyT >= 0f) {
      float flap = sin(2f * PI * happyT);
      lidTarget += 0.16f * flap * flap;
      stiffness = 0.24f;
    }
    if (chompT >= 0f) {
      // The lid opens fully for the first 34% of a chomp, then snaps shut on a stiffer spring.
      if (chompT < 0.34f) {
        lidTarget = 1f;
        stiffness = 0.42f;
        damping = 0.40f;
      } else {
        lidTarget = 0f;
        stiffness = 0.70f;
        damping = 0.50f;
      }
    }
    lidVel += (lidTarget - lid) * stiffness - lidVel * damping;
    lid += lidVel;
    // Hitting 0 reverses the velocity at 35% strength, giving a small bounce instead of going
    // negative.
    if (lid < 0f) {
      lid = 0f;
      lidVel = -lidVel * 0.35f;
    }

    float stepLift = sin(phase);
    stepLift *= stepLift;
    // Full tuck lifts the target to 4, and walking dips it by up to 0.9 at each step peak.
    float bobTarget = -stepLift * 0.9f * walk * (1f - tuck) + 4f * tuck;
    if (paddle > 0f) bobTarget += sin(t * 0.14f) * 0.5f * paddle;
    // The happy hop lowers bob by up to 3.2 along a half sine peaking near 48% of the run.
    if (happyT >= 0f) bobTarget -= sin(PI * clamp(happyT * 1.15f - 0.05f, 0f, 1f)) * 3.2f;
    bobVel += (bobTarget - bob) * 0.35f - bobVel * 0.42f;
    bob += bobVel;

    float breathing = sin(t * (in.asleep ? 0.055f : 0.09f) + in.seed) * (in.asleep ? 0.028f : 0.016f) * (1f - walk);
    float squashTarget = 1f + breathing + walk * (stepLift * 2f - 1f) * 0.035f * (1f - tuck);
    if (happyT >= 0f) {
      squashTarget += happyT < 0.12f ? -0.10f : happyT < 0.55f ? 0.07f : happyT < 0.78f ? -0.08f : 0f;
    }
    if (chompT >= 0f) squashTarget += chompT < 0.34f ? 0.04f : -0.05f;
    squashVel += (squashTarget - squash) * 0.30f - squashVel * 0.34f;
    squash += squashVel;

    if (age >= nextBlink) {
      blinkStart = age;
      // A quarter of blinks are doubled to 14 ticks; the next blink comes 55 to 144 ticks later.
      boolean twice = rand(in.seed, age + 7) < 0.25f;
      blinkLength = twice ? 14 : 7;
      nextBlink = age + 55 + (int) (rand(in.seed, age + 3) * 90f);
    }
    int sinceBlink = age - blinkStart;
    float blinkTarget = 0f;
    if (sinceBlink < blinkLength) {
      // Modulo 1 replays the 7-tick arch, so a 14-tick blink closes twice; sinceBlink 10 gives bt
      // 3/7.
      float bt = sinceBlink / 7f % 1f;
      blinkTarget = sin(PI * bt);
    }
    // While sitting awake and unwatched, the eyes stay at least 35% closed.
    if (in.sitting && !in.asleep && !in.viewed) blinkTarget = Math.max(blinkTarget, 0.35f);
    blinkAmount += (blinkTarget - blinkAmount) * 0.6f;

    if (age >= nextGlance) {
      // 35% of glances return to centre, and vertical targets span only ±0.6.
      boolean centre = rand(in.seed, age + 11) < 0.35f;
      glanceTargetX = centre ? 0f : rand(in.seed, age + 13) * 2f - 1f;
      glanceTargetY = centre ? 0f : (rand(in.seed, age + 17) * 2f - 1f) * 0.6f;
      nextGlance = age + 30 + (int) (rand(in.seed, age + 19) * 70f);
    }
    // Scaling by 1 - walk draws the gaze to centre while walking.
    float glanceWeight = 1f - walk;
    glanceX += (glanceTargetX * glanceWeight - glanceX) * 0.14f;
    glanceY += (glanceTargetY * glanceWeight - glanceY) * 0.14f;

    // Priority runs wild, hiding, asleep, then the happy window or the middle of a yawn.
    int eyes = EYES_OPEN;
    if (in.wild) eyes = EYES_WILD;
    else if (in.hiding) eyes = EYES_SCARED;
    else if (in.asleep) eyes = EYES_SLEEPY;
    else if ((happyT >= 0f && happyT < 0.85f) || (yawnT >= 0.15f && yawnT < 0.75f)) eyes = EYES_HAPPY;

    float tongueTarget = in.wild || in.hiding
        ? 0f
        : walk > 0.55f || happyT >= 0f || (yawnT > 0.2f && yawnT < 0.7f) ? 1f : 0f;
    tongue += (tongueTarget - tongue) * (tongueTarget > tongue ? 0.16f : 0.10f);

    cur.age = t;
    cur.walk = walk;
    cur.phase = phase;
    cur.bob = bob;
    cur.squash = squash;
    cur.roll = sin(phase) * 0.085f * walk * (1f - tuck);
    cur.sway = sin(phase) * 0.06f * walk * (1f - tuck);
    cur.lean = 0.05f * walk + (chompT >= 0f
        ? chompT < 0.34f
            ? -0.10f * ease(chompT / 0.34f)
            : 0.16f * sin(PI * clamp((chompT - 0.34f) / 0.66f, 0f, 1f))
        : 0f);
    cur.lungeZ = chompT >= 0.34f
        ? -1.6f * sin(PI * clamp((chompT - 0.34f) / 0.66f, 0f, 1f))
        : chompT >= 0f ? 0.5f * ease(chompT / 0.34f) : 0f;
    cur.shiverX = in.hiding ? sin(t * 0.9f) * 0.16f * tuck : 0f;
    cur.lid = lid;
    cur.tuck = tuck;
    cur.tongue = tongue;
    cur.tongueSwing = -0.08f - 0.1f * stepLift * walk - 0.04f * sin(t * 0.21f);
    cur.blink = blinkAmount;
    cur.glanceX = glanceX;
    cur.glanceY = glanceY;
    cur.splay = happyT >= 0f ? sin(PI * happyT) * 0.35f : 0f;
    // Two full wiggles whose size shrinks linearly to 0 at the end of the run.
    cur.shake = shakeT >= 0f ? sin(shakeT * PI * 4f) * 0.32f * (1f - shakeT) : 0f;
    cur.paddle = paddle;
    cur.eyes = eyes;

    // Counters advance after cur is built, so chomp, happy and shake show progress 0 through
    // exactly 1 over 13, 23 and 17 ticks before returning to -1.
    if (chomp >= 0 && ++chomp > CHOMP_TICKS) chomp = -1;
    if (happy >= 0 && ++happy > HAPPY_TICKS) happy = -1;
    if (yawn >= 0 && ++yawn > YAWN_TICKS) yawn = -1;
    if (shake >= 0 && ++shake > SHAKE_TICKS) shake = -1;
  }

  /**
   * Partial is clamped to [0, 1]; eyes is an index, so it is taken from cur, not blended.
   */
  public void sample(float partial, Sample out) {
    float p = clamp(partial, 0f, 1f);
    out.age = lerp(p, prev.age, cur.age);
    out.walk = lerp(p, prev.walk, cur.walk);
    out.phase = lerp(p, prev.phase, cur.phase);
    out.bob = lerp(p, prev.bob, cur.bob);
    out.squash = lerp(p, prev.squash, cur.squash);
    out.roll = lerp(p, prev.roll, cur.roll);
    out.sway = lerp(p, prev.sway, cur.sway);
    out.lean = lerp(p, prev.lean, cur.lean);
    out.shiverX = lerp(p, prev.shiverX, cur.shiverX);
    out.lungeZ = lerp(p, prev.lungeZ, cur.lungeZ);
    out.lid = lerp(p, prev.lid, cur.lid);
    out.tuck = lerp(p, prev.tuck, cur.tuck);
    out.tongue = lerp(p, prev.tongue, cur.tongue);
    out.tongueSwing = lerp(p, prev.tongueSwing, cur.tongueSwing);
    out.blink = lerp(p, prev.blink, cur.blink);
    out.glanceX = lerp(p, prev.glanceX, cur.glanceX);
    out.glanceY = lerp(p, prev.glanceY, cur.glanceY);
    out.splay = lerp(p, prev.splay, cur.splay);
    out.shake = lerp(p, prev.shake, cur.shake);
    out.paddle = lerp(p, prev.paddle, cur.paddle);
    out.eyes = cur.eyes;
  }

  private static float lerp(float p, float a, float b) {
    return a + (b - a) * p;
  }
}
