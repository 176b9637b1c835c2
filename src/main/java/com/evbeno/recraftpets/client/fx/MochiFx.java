/*
 * Builds the mochi pet's client-side visual and sound effects as named recipes, which register
 * binds to FxDirector. Each recipe takes a centre point, a vector, a colour and a scale. It
 * composes particles, ground rings, camera shake, screen flashes and sounds through FxDirector,
 * BlastKit, CameraShake and ScreenFlash. Several recipes treat the vector as packed data rather
 * than a direction: x holds an entity id, and y holds a count or duration. For those, entity
 * resolves the id once, and follow schedules one delayed task per tick that looks the entity up
 * again, so lingering effects track a moving target and stop when it is gone.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import net.minecraft.class_243;
import net.minecraft.class_3417;

/**
 * Mochi effect recipes, registered by name with the {@link FxDirector}.
 */
final class MochiFx {

	// palette
	static final int CREAM = 0xFFF2F6, PINK = 0xFFB8D4, ROSE = 0xFF7FAE;
	/**
	 * Colours are packed 0xRRGGBB values with no alpha byte, the same form as the inline 0xFFFFFF
	 * white that several recipes pass.
	 */
	static final int BERRY = 0xC84A7E, LIME = 0xB4FF96, GLUE = 0x6FD65A;

	/**
	 * Everything here is static, so construction is blocked.
	 */
	private MochiFx() {}

	/**
	 * The string keys are the names that trigger each effect, so changing a key changes which
	 * request reaches the method beside it.
	 */
	static void register() {
		FxDirector.recipe("mochi_launch", MochiFx::launch);
		FxDirector.recipe("mochi_slam", MochiFx::slam);
		FxDirector.recipe("mochi_gatling", MochiFx::gatling);
		FxDirector.recipe("mochi_glob_hit", MochiFx::globHit);
		FxDirector.recipe("mochi_cushion", MochiFx::cushion);
		FxDirector.recipe("mochi_glue_stack", MochiFx::glueStack);
		FxDirector.recipe("mochi_englue", MochiFx::englue);
		FxDirector.recipe("mochi_splatter", MochiFx::splatter);
		FxDirector.recipe("mochi_springfall", MochiFx::springfall);
		FxDirector.recipe("mochi_springs", MochiFx::springs);
		FxDirector.recipe("mochi_spring_release", MochiFx::springRelease);
		FxDirector.recipe("mochi_boing", MochiFx::boing);
		FxDirector.recipe("mochi_dampen", MochiFx::dampen);
		FxDirector.recipe("mochi_puddle", MochiFx::puddle);
		FxDirector.recipe("mochi_sugar", MochiFx::sugar);
		FxDirector.recipe("mochi_daifuku", MochiFx::daifuku);
		FxDirector.recipe("mochi_daifuku_aura", MochiFx::daifukuAura);
		FxDirector.recipe("mochi_daifuku_wave", MochiFx::daifukuWave);
		FxDirector.recipe("mochi_rebound", MochiFx::rebound);
		FxDirector.recipe("mochi_caramel", MochiFx::caramel);
	}

	// ===================================================================
	// LAUNCH — puff + burst + ring, mochi bits and sugar thrown upward
	// ===================================================================
	private static void launch(class_243 c, class_243 u, int rgb, float s) {
		// The anchor is raised 0.3, so the puff and burst float above the ground ring, which sits
		// just 0.05 above the centre.
		class_243 a = c.method_1031(0, 0.3, 0);
		// FxDirector.p returns the spawned particle, which other recipes null-check before use;
		// here it goes straight to BlastKit.hold.
		BlastKit.hold(FxDirector.p("bounce_puff", a, CREAM, 1.4f * s));
		BlastKit.hold(FxDirector.p("fx_burst", a, PINK, 0.45f * s));
		BlastKit.disc("fx_ring", c.method_1031(0, 0.05, 0), PINK, 0.8f * s, 0);
		// mochi bits and sugar flying upward
		FxDirector.cone("mochi_bits", c.method_1031(0, 0.2, 0), new class_243(0, 1, 0), 10, 0.45, 0.5, 0.9f, CREAM, 1f);
		// Both cones aim straight up along (0,1,0); the sugar starts 0.1 higher than the bits and
		// uses 8 particles against their 10.
		FxDirector.cone("sugar", c.method_1031(0, 0.3, 0), new class_243(0, 1, 0), 8, 0.35, 0.6, 0.9f, 0xFFFFFF, 1f);
		// The shake strength is fixed at 0.08 and does not grow with s, unlike the puff and burst
		// sizes.
		CameraShake.hit(c, 0.08f, 12);
		BlastKit.playVar(c, class_3417.field_14560, 0.8f, 1.3f);
	}

	// ===================================================================
	// SLAM — bursts + impact crack + sparkle shockwave
	// ===================================================================
	private static void slam(class_243 c, class_243 u, int rgb, float s) {
		// Two anchors: core sits half a block up for the flares and bursts, and ground sits 0.05
		// up so the flat rings and waves clear the surface.
		class_243 core = c.method_1031(0, 0.5, 0);
		class_243 ground = c.method_1031(0, 0.05, 0);
		FxDirector.p("fx_starflare", core, CREAM, 2.0f * s);
		FxDirector.p("fx_lensflare", core, PINK, 0.9f * s);
		BlastKit.hold(FxDirector.p("fx_burst", core, ROSE, 0.9f * s));
		BlastKit.hold(FxDirector.p("fx_burst", core.method_1031(0, 0.4, 0), PINK, 0.6f * s));
		// The splash height scales with s: at s = 1 it sits 1.25 above c, and at s = 0.7 (as
		// rebound passes for s = 1) it sits 0.875 above c.
		BlastKit.hold(FxDirector.p("fxb_splash", c.method_1031(0, 1.25 * s, 0), PINK, 1.3f * s));
		BlastKit.disc("fx_ring", ground, ROSE, 1.4f * s, 0);     // mochi radial
		BlastKit.crack("slime_pool", c, PINK, 1.5f * s, 70);     // squish glob pool
		BlastKit.crack("impact_crack", c, BERRY, 1.2f * s, 40);
		BlastKit.debris("mochi_bits", c, 14, 0.55 * s, 1.4f, CREAM, PINK);
		FxDirector.spray("bounce_puff", core, 6, 0.25 * s, 0.85f, CREAM, PINK, 0.8f);
		// The shake grows with s, e.g. 0.45 at s = 1 and 0.315 at s = 0.7.
		CameraShake.hit(c, 0.45f * s, 24);
		ScreenFlash.flash(c, 0xFFD0E4, 0.14f * s, 14.0, 5);
		BlastKit.play(c, class_3417.field_15152, 1.1f, 1.45f);
		BlastKit.play(c, class_3417.field_14560, 1.6f, 0.6f);
		// The second wave fires three ticks later; its ring is lifted another 0.03 above ground,
		// so the two discs never share a height, and it is smaller at 0.8 * s against 1.4 * s.
		FxDirector.later(3, () -> {
			BlastKit.disc("fx_ring", ground.method_1031(0, 0.03, 0), PINK, 0.8f * s, 0);
			BlastKit.hold(FxDirector.p("bounce_puff", c.method_1031(0, 0.6, 0), CREAM, 1.8f * s));
			BlastKit.playVar(c, class_3417.field_14919, 1.0f, 0.8f);
		});
		// ground wave + falling sugar shower
		FxDirector.later(5, () -> {
			// Two ticks after the second ring, the puff wave spreads and sugar falls from 1.3
			// above c, since core is 0.5 up and the offset adds 0.8.
			BlastKit.groundWave("bounce_puff", ground, 10, 0.25 * s, CREAM, 0.7f * s, 0.85f);
			FxDirector.scatter("sugar", core.method_1031(0, 0.8, 0), 14, 2.2 * s, 0xFFFFFF, 1f, 30);
		});
	}

	// ===================================================================
	// GATLING — a small splat and drops per hit
	// ===================================================================
	private static void gatling(class_243 c, class_243 u, int rgb, float s) {
		// each hit: a small splat + drops along the direction, sometimes a bubble
		SpecParticle g = FxDirector.p("fxmochi_splat", c, LIME, 0.35f * s);
		// The splat lives only six ticks; g is null-checked because p can return null.
		if (g != null) g.hold().life(6);
		FxDirector.cone("fxmochi_drop", c, u, 3, 0.35, 0.25, 0.85f, LIME, 1f);
		// The random call with bound 3 yields 0, 1 or 2, so a bubble appears on roughly one hit in
		// three.
		if (FxDirector.rnd().method_43048(3) == 0) {
			SpecParticle b = FxDirector.p("fxmochi_bubble", c.method_1031(FxDirector.rnd().method_43059() * 0.15, 0.1, FxDirector.rnd().method_43059() * 0.15), LIME, 0.7f + FxDirector.rnd().method_43057() * 0.5f);
			// The bubble is given x and z taken from u scaled by 0.05, plus a fixed 0.03 in y, so
			// it leans along the hit direction while u's own y is ignored.
			if (b != null) b.hold().method_34753(u.field_1352 * 0.05, 0.03, u.field_1350 * 0.05);
		}
	}

	// ===================================================================
	// GLOB HIT — bubbly blob-splat hit
	// ===================================================================
	private static void globHit(class_243 c, class_243 u, int rgb, float s) {
		// The glob anchor sits 0.25 up, while the drops below spray from c itself.
		class_243 a = c.method_1031(0, 0.25, 0);
		// the glob itself, held on target
		BlastKit.hold(FxDirector.p("fxmochi_splat", a, LIME, 0.55f * s));
		FxDirector.spray("fxmochi_drop", c, 6, 0.25, 0.85f, LIME, GLUE, 1.1f);
		// Two bubbles: the first is LIME and the second GLUE, each set 0.15 to 0.55 above c with a
		// small random horizontal offset, and each given a slow 0.015 rise.
		for (int i = 0; i < 2; i++) {
			SpecParticle b = FxDirector.p("fxmochi_bubble", c.method_1031(FxDirector.rnd().method_43059() * 0.25, 0.15 + FxDirector.rnd().method_43058() * 0.4, FxDirector.rnd().method_43059() * 0.25), i == 0 ? LIME : GLUE, 0.6f + FxDirector.rnd().method_43057() * 0.6f);
			if (b != null) b.hold().method_34753(0, 0.015, 0);
		}
		// A light 0.03 shake over 8 ticks, so rapid glob hits stay subtle.
		CameraShake.hit(c, 0.03f, 8);
		BlastKit.playVar(c, class_3417.field_15148, 0.7f, 1.2f);
	}

	// ===================================================================
	// CUSHION — bounce-puff ring
	// ===================================================================
	private static void cushion(class_243 c, class_243 u, int rgb, float s) {
		BlastKit.disc("fx_ring", c.method_1031(0, 0.05, 0), PINK, 0.7f * s, 0);
		BlastKit.hold(FxDirector.p("bounce_puff", c.method_1031(0, 0.3, 0), CREAM, 1.2f * s));
		FxDirector.spray("sugar", c.method_1031(0, 0.4, 0), 6, 0.2, 0.9f, 0xFFFFFF, CREAM, 1f);
		BlastKit.playVar(c, class_3417.field_14560, 0.6f, 1.4f);
	}

	// ===================================================================
	// GLUE STACK — globs orbit growing with stack count (dir.y = n)
	// ===================================================================
	/** Follow the entity with the given id for {@code ticks} ticks, calling {@code step} each tick while it is alive. */
	private static void follow(int id, int ticks, java.util.function.BiConsumer<net.minecraft.class_1297, Integer> step) {
		// Every task is scheduled up front, with task t delayed t ticks. Each one looks the entity
		// up by id again instead of keeping the object, returns quietly if the world is null or
		// the entity is missing or not alive, and passes the tick index to step so callers can act
		// on every k-th tick with t % k.
		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
		for (int t = 0; t < ticks; t++) {
			// Copied into a final local because the lambda can only capture effectively final
			// variables, and the loop counter changes.
			final int tt = t;
			FxDirector.later(t, () -> {
				// The world can be null by the time a delayed task runs, so it is checked on every
				// tick rather than once.
				if (mc.field_1687 == null) return;
				net.minecraft.class_1297 e = mc.field_1687.method_8469(id);
				if (e == null || !e.method_5805()) return;
				step.accept(e, tt);
			});
		}
	}

	/** The entity whose id is carried in dir.x, or null. */
	private static net.minecraft.class_1297 entity(class_243 dir) {
		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
		// The id travels as a double in dir.x and is truncated to int. The result is null when dir
		// is null, when there is no client world, or when no entity has that id.
		return (dir != null && mc.field_1687 != null) ? mc.field_1687.method_8469((int) dir.field_1352) : null;
	}

	private static void glueStack(class_243 c, class_243 dir, int rgb, float s) {
		net.minecraft.class_1297 e = entity(dir);
		// The stack count comes from dir.y, truncated and clamped to 1..5: y = 7.0 gives 5, y = 0
		// gives 1, and a null dir gives 1.
		int n = dir == null ? 1 : Math.max(1, Math.min(5, (int) dir.field_1351));
		// the toss splat
		if (s >= 0.5f) {
			BlastKit.hold(FxDirector.p("fxmochi_splat", c, n >= 4 ? LIME : GLUE, 0.35f + 0.06f * n));
			FxDirector.spray("fxmochi_drop", c, 3 + n, 0.2, 0.85f, LIME, GLUE, 0.8f);
			BlastKit.playVar(c, class_3417.field_15148, 0.5f + 0.08f * n, 1.5f - 0.1f * n);
		}
		// Without a resolvable target the effect ends after the splat.
		if (e == null) return;
		// The orbit radius is half the entity width plus 0.35; a width of 0.6 gives 0.65.
		double w = e.method_17681() * 0.5 + 0.35;
		// 20 ticks of orbiting globs around the target, one per stack
		follow(e.method_5628(), 20, (ent, t) -> {
			// Only ticks 0, 4, 8, 12 and 16 spawn, giving five rounds. Each glob lives five ticks,
			// so it lasts until the next round replaces it.
			if (t % 4 != 0) return;
			for (int i = 0; i < n; i++) {
				// The globs are spaced 2π/n apart and the ring turns 0.12 rad per tick. With n = 3
				// the spacing is about 2.09 rad, and by t = 16 the ring has turned 1.92 rad.
				double a = t * 0.12 + i * Math.PI * 2 / n;
				// Globs sit at 55% of the entity's height and bob by up to 0.1 with sin(2a), so
				// neighbours rise and fall out of step.
				class_243 at = ent.method_19538().method_1031(Math.cos(a) * w, ent.method_17682() * 0.55 + 0.1 * Math.sin(a * 2), Math.sin(a) * w);
				// Only the last glob in each round is LIME; the rest are GLUE.
				SpecParticle g = FxDirector.p("fxmochi_glob", at, i == n - 1 ? LIME : GLUE, 0.7f);
				if (g != null) g.hold().life(5);
			}
		});
	}

	// ===================================================================
	// ENGLUE — target coated in drippy lime goo (dir.y = ticks)
	// ===================================================================
	private static void englue(class_243 c, class_243 dir, int rgb, float s) {
		net.minecraft.class_1297 e = entity(dir);
		// The duration comes from dir.y, clamped to 10..100 ticks, with 40 when dir is null.
		int ticks = dir == null ? 40 : Math.max(10, Math.min(100, (int) dir.field_1351));
		// With no entity it assumes a height of 1.8, so the chest splat lands 0.9 above c.
		double h = e != null ? e.method_17682() : 1.8;
		class_243 chest = c.method_1031(0, h * 0.5, 0);
		BlastKit.hold(FxDirector.p("fxmochi_splat", chest, LIME, 1.1f * s));
		BlastKit.hold(FxDirector.p("fx_burst", chest, GLUE, 0.5f * s));
		SpecParticle goo = FxDirector.p("fxmochi_goo", c.method_1031(0, 0.06, 0), GLUE, 0.75f * s);
		// The ground goo lives ticks + 10, which outlasts the follow loop below by ten ticks.
		if (goo != null) goo.hold().life(ticks + 10);
		BlastKit.debris("fxmochi_drop", chest, 10, 0.35, 1f, LIME, GLUE);
		CameraShake.hit(c, 0.08f, 10);
		BlastKit.play(c, class_3417.field_15095, 1f, 0.7f);
		BlastKit.play(c, class_3417.field_21074, 1f, 0.6f);
		// goo keeps coating the target + drip sound for the duration
		if (e == null) return;
		follow(e.method_5628(), ticks, (ent, t) -> {
			// Every fifth tick, three globs go to random angles on a ring of 45% of the entity's
			// width. Their heights run from 0.15 up to 0.15 plus 80% of the entity's height, and
			// the first is LIME.
			if (t % 5 != 0) return;
			net.minecraft.class_5819 r = FxDirector.rnd();
			double w = ent.method_17681() * 0.45;
			for (int i = 0; i < 3; i++) {
				double a = r.method_43058() * Math.PI * 2;
				class_243 at = ent.method_19538().method_1031(Math.cos(a) * w, 0.15 + r.method_43058() * ent.method_17682() * 0.8, Math.sin(a) * w);
				SpecParticle g = FxDirector.p("fxmochi_glob", at, i == 0 ? LIME : GLUE, 0.9f + 0.4f * r.method_43057());
				if (g != null) g.hold().life(7);
			}
			// Since 20 is a multiple of 5, this runs within the ticks that pass the check above;
			// for the default 40 ticks the drip sound plays at t = 0 and t = 20.
			if (t % 20 == 0) BlastKit.playVar(ent.method_19538(), class_3417.field_21075, 0.5f, 0.8f);
		});
	}

	// ===================================================================
	// SPLATTER — big radial goo pool, glob spray + delayed drops (dir.x = radius)
	// ===================================================================
	private static void splatter(class_243 c, class_243 u, int rgb, float s) {
		// The radius comes from u.x with a floor of 1.5 and no upper limit, and is 3.0 when u is
		// null.
		double r = u == null ? 3.0 : Math.max(1.5, u.field_1352);
		class_243 core = c.method_1031(0, 0.6, 0);
		BlastKit.hold(FxDirector.p("fxmochi_splat", core, LIME, 1.4f * s));        // the slam
		// The pool size is 0.5 * r * s; r = 3 and s = 1 give 1.5.
		SpecParticle pool = FxDirector.p("fxmochi_goo", c.method_1031(0, 0.06, 0), GLUE, (float) (0.5 * r) * s); // big goopy pool
		if (pool != null) pool.hold().life(30);
		for (int i = 0; i < 10; i++) {                                              // radial spray
			double a = i * Math.PI * 2 / 10;
			// Ten globs 36 degrees apart are thrown outward at 0.09 * r (0.27 for r = 3) and
			// upward at 0.25, then slowed by gravity 0.05 and drag 0.9.
			class_243 v = new class_243(Math.cos(a) * 0.09 * r, 0.25, Math.sin(a) * 0.09 * r);
			SpecParticle g = FxDirector.p("fxmochi_glob", core, v, i % 2 == 0 ? LIME : GLUE, 0.9f);
			if (g != null) g.gravity(0.05f).drag(0.9f).life(16);
		}
		// The drops follow ten ticks after the slam, as the thrown globs come down.
		FxDirector.later(10, () -> FxDirector.spray("fxmochi_drop", c.method_1031(0, 0.2, 0), 8, 0.15, 0.85f, LIME, GLUE, 0.8f));
		CameraShake.hit(c, 0.1f, 12);
		BlastKit.play(c, class_3417.field_14863, 1f, 0.8f);
		BlastKit.playVar(c, class_3417.field_15095, 0.8f, 1.2f);
	}

	// ===================================================================
	// SPRINGFALL — jelly ring + bounce-puff shockwave
	// ===================================================================
	private static void springfall(class_243 c, class_243 u, int rgb, float s) {
		class_243 ground = c.method_1031(0, 0.05, 0);
		BlastKit.hold(FxDirector.p("fxmochi_splat", c.method_1031(0, 0.4, 0), PINK, 1.2f * s));
		BlastKit.disc("fx_ring", ground, ROSE, 1.0f * s, 0);
		// The second ring fires three ticks later, 0.02 higher and larger, at 1.5 * s against 1.0
		// * s.
		FxDirector.later(3, () -> BlastKit.disc("fx_ring", ground.method_1031(0, 0.02, 0), PINK, 1.5f * s, 0));
		// The wave's spread, 0.3 * s, scales, but the 0.7 size passed after the colour does not.
		BlastKit.groundWave("bounce_puff", ground, 12, 0.3 * s, CREAM, 0.7f, 0.85f);
		FxDirector.cone("sugar", c.method_1031(0, 0.3, 0), new class_243(0, 1, 0), 8, 0.35, 0.5, 0.9f, 0xFFFFFF, 1f);
		CameraShake.hit(c, 0.18f * s, 14);
		BlastKit.play(c, class_3417.field_14560, 1.3f, 0.8f);
		BlastKit.playVar(c, class_3417.field_14919, 1f, 1.1f);
	}

	// ===================================================================
	// SPRINGS — orbiting coils around the target (dir.y = n) for 20 ticks
	// ===================================================================
	private static void springs(class_243 c, class_243 dir, int rgb, float s) {
		net.minecraft.class_1297 e = entity(dir);
		// The coil count comes from dir.y, clamped to 1..8, and is 1 when dir is null.
		int n = dir == null ? 1 : Math.max(1, Math.min(8, (int) dir.field_1351));
		if (s >= 0.5f) {                          // arm flourish
			BlastKit.hold(FxDirector.p("fx_burst", c.method_1031(0, 1.0, 0), PINK, 0.3f));
			// The sound's last argument rises 0.08 per coil, from 1.28 at n = 1 to 1.84 at n = 8.
			BlastKit.playVar(c, class_3417.field_14694, 0.6f, 1.2f + 0.08f * n);
		}
		if (e == null) return;
		follow(e.method_5628(), 20, (ent, t) -> {
			// Ticks 0, 3, ..., 18 spawn, giving seven rounds. Each glob lives four ticks, bridging
			// the three-tick gap.
			if (t % 3 != 0) return;
			for (int i = 0; i < n; i++) {
				double a = t * 0.18 + i * Math.PI * 2 / n;
				// The absolute sine keeps the bob between 0 and 0.25 above the 0.7 base, and the +
				// i phase keeps the coils from bouncing in step.
				double bob = Math.abs(Math.sin(t * 0.3 + i)) * 0.25;          // coils bounce like springs
				// The radius is fixed at 0.8 whatever the entity's width, unlike the width-based
				// orbit in glueStack.
				class_243 at = ent.method_19538().method_1031(Math.cos(a) * 0.8, 0.7 + bob, Math.sin(a) * 0.8);
				SpecParticle g = FxDirector.p("fxmochi_glob", at, i % 2 == 0 ? PINK : ROSE, 0.55f);
				if (g != null) g.hold().life(4);
			}
		});
	}

	// ===================================================================
	// SPRING RELEASE — globs fly up + sugar burst (dir.y = stacks)
	// ===================================================================
	private static void springRelease(class_243 c, class_243 dir, int rgb, float s) {
		// The count has a floor of 1 but no ceiling, so the glob count, sugar count, splat size
		// and shake all keep growing with n.
		int n = dir == null ? 1 : Math.max(1, (int) dir.field_1351);
		net.minecraft.class_5819 r = FxDirector.rnd();
		BlastKit.hold(FxDirector.p("fxmochi_splat", c, ROSE, (0.6f + 0.15f * n) * s));
		BlastKit.hold(FxDirector.p("fx_burst", c, PINK, (0.3f + 0.08f * n) * s));
		for (int i = 0; i < n; i++) {             // a glob per stack
			// Each later glob starts 0.05 faster upward: i = 0 gives 0.35 and i = 4 gives 0.55, so
			// the globs spread out vertically.
			class_243 v = new class_243((r.method_43058() - 0.5) * 0.2, 0.35 + 0.05 * i, (r.method_43058() - 0.5) * 0.2);
			SpecParticle g = FxDirector.p("fxmochi_glob", c, v, i % 2 == 0 ? PINK : CREAM, 0.8f);
			if (g != null) g.gravity(0.06f).drag(0.95f).life(18);
		}
		// upward sugar burst
		FxDirector.cone("sugar", c, new class_243(0, 1, 0), 4 + 2 * n, 0.4, 0.4, 0.9f, 0xFFFFFF, 1f);
		// The shake is 0.05 + 0.03 * n, e.g. 0.2 at n = 5, and does not depend on s.
		CameraShake.hit(c, 0.05f + 0.03f * n, 10);
		// The last argument is 1.5 - 0.08 * n with a floor of 0.6: n = 11 gives 0.62, and from n =
		// 12 it stays at 0.6.
		BlastKit.play(c, class_3417.field_14863, 1f, Math.max(0.6f, 1.5f - 0.08f * n));
		BlastKit.playVar(c, class_3417.field_14919, 0.9f, 0.8f);
	}

	// ===================================================================
	// BOING — jelly splat + double ring + bounce puffs
	// ===================================================================
	private static void boing(class_243 c, class_243 u, int rgb, float s) {
		class_243 ground = c.method_1031(0, 0.05, 0);
		BlastKit.hold(FxDirector.p("fxmochi_splat", c.method_1031(0, 0.5, 0), PINK, 1.8f * s)); // jelly stretch frame
		BlastKit.disc("fx_ring", ground, PINK, 1.2f * s, 0);
		// The second ring comes two ticks later, 0.02 higher and wider, at 1.7 * s against 1.2 *
		// s.
		FxDirector.later(2, () -> BlastKit.disc("fx_ring", ground.method_1031(0, 0.02, 0), ROSE, 1.7f * s, 0));
		// The glob wave rides 0.3 above the ground anchor, so it clears the rings.
		BlastKit.groundWave("fxmochi_glob", ground.method_1031(0, 0.3, 0), 12, 0.32 * s, PINK, 0.9f, 0.85f);
		FxDirector.spray("bounce_puff", c.method_1031(0, 0.5, 0), 6, 0.25, 0.85f, CREAM, PINK, 0.8f);
		CameraShake.hit(c, 0.22f * s, 16);
		BlastKit.play(c, class_3417.field_14560, 1.4f, 1.3f);
		// The second sound lags the first by three ticks.
		FxDirector.later(3, () -> BlastKit.playVar(c, class_3417.field_14919, 1.1f, 0.6f));
	}

	// ===================================================================
	// DAMPEN — dome + flash + chime
	// ===================================================================
	private static void dampen(class_243 c, class_243 dir, int rgb, float s) {
		class_243 core = c.method_1031(0, 1.0, 0);
		// The dome is a single held glob scaled to 4.5 * s that lasts ten ticks.
		SpecParticle dome = FxDirector.p("fxmochi_glob", core, CREAM, 4.5f * s);   // the dome
		if (dome != null) dome.hold().life(10);
		BlastKit.hold(FxDirector.p("fx_burst", core, PINK, 0.6f * s));
		BlastKit.disc("fx_ring", c.method_1031(0, 0.05, 0), CREAM, 1.2f * s, 0);
		FxDirector.spray("bounce_puff", core, 8, 0.3, 0.85f, CREAM, PINK, 0.9f);
		CameraShake.hit(c, 0.12f, 10);
		// The flash values are fixed, so they do not grow with s as the dome and ring do.
		ScreenFlash.flash(c, 0xFFE6F0, 0.10f, 6.0, 4);
		BlastKit.play(c, class_3417.field_14560, 1.4f, 0.5f);
		BlastKit.play(c, class_3417.field_15226, 1f, 0.7f);
	}

	// ===================================================================
	// PUDDLE — wide goo pad (dir.x = radius, dir.y = ticks); bubbles + wobble sound
	// ===================================================================
	private static void puddle(class_243 c, class_243 dir, int rgb, float s) {
		// The radius comes from dir.x with a floor of 1 (4 when dir is null), and the duration
		// from dir.y clamped to 20..200 (120 when null).
		double r = dir == null ? 4 : Math.max(1, dir.field_1352);
		int ticks = dir == null ? 120 : Math.max(20, Math.min(200, (int) dir.field_1351));
		class_243 ground = c.method_1031(0, 0.06, 0);
		// The pad size is 0.78 * r and ignores s; r = 4 gives 3.12.
		SpecParticle goo = FxDirector.p("fxmochi_goo", ground, GLUE, (float) (0.78 * r));
		if (goo != null) goo.hold().life(ticks);
		// The splat also scales with the radius and not with s: r = 4 gives 2.0.
		BlastKit.hold(FxDirector.p("fxmochi_splat", c.method_1031(0, 0.3, 0), LIME, (float) (0.5 * r)));
		BlastKit.play(c, class_3417.field_21073, 1f, 0.7f);
		BlastKit.playVar(c, class_3417.field_15095, 0.8f, 0.9f);
		// periodic bubbles + a wobble sound while it lasts
		for (int t = 10; t < ticks - 10; t += 10) {
			// Tasks run every ten ticks while t < ticks - 10. The default 120 ticks gives ten
			// tasks at 10..100, while 20 ticks gives none.
			FxDirector.later(t, () -> {
				net.minecraft.class_5819 rr = FxDirector.rnd();
				for (int i = 0; i < 2; i++) {
					double a = rr.method_43058() * Math.PI * 2;
					// Taking the square root of a uniform value spreads the bubbles evenly over
					// the disc's area instead of bunching them near the centre; the disc stops at
					// 85% of the radius, inside the pad.
					double d = Math.sqrt(rr.method_43058()) * r * 0.85;
					SpecParticle b = FxDirector.p("fxmochi_glob", ground.method_1031(Math.cos(a) * d, 0.1, Math.sin(a) * d), new class_243(0, 0.03, 0), LIME, 0.5f);
					if (b != null) b.drag(0.9f).life(8);
				}
				// The drawn value is below 3, so each bubble round plays the wobble about one time
				// in three.
				if (rr.method_43048(3) == 0) BlastKit.playVar(c, class_3417.field_21075, 0.3f, 1.2f);
			});
		}
	}

	// ===================================================================
	// SUGAR — splat + sugar burst + sugar sparkle shower
	// ===================================================================
	private static void sugar(class_243 c, class_243 u, int rgb, float s) {
		BlastKit.hold(FxDirector.p("fxmochi_splat", c, CREAM, 1.2f * s));
		BlastKit.hold(FxDirector.p("fx_starflare", c, PINK, 0.9f * s));
		// White-and-cream sugar sprays out from c, while the pink sugar below scatters from 0.6
		// higher.
		FxDirector.spray("sugar", c, 16, 0.35, 0.88f, 0xFFFFFF, CREAM, 1.1f);
		FxDirector.scatter("sugar", c.method_1031(0, 0.6, 0), 12, 2.5, PINK, 1f, 30);
		BlastKit.disc("fx_ring", c.method_1023(0, 0.5, 0), PINK, 1.0f * s, 0);
		BlastKit.play(c, class_3417.field_26980, 1.2f, 1.4f);
		BlastKit.playVar(c, class_3417.field_15148, 0.8f, 1.6f);
	}

	// ===================================================================
	// DAIFUKU — inhale, then a big burst
	// ===================================================================
	private static void daifuku(class_243 c, class_243 u, int rgb, float s) {
		class_243 origin = c.method_1031(0, 1.0, 0);
		// inhale phase: puffs + globs get sucked in, then the burst
		FxDirector.inhale("bounce_puff", origin, 14, 3.0, 10, CREAM, 0.9f);
		FxDirector.inhale("fxmochi_glob", origin, 8, 2.5, 10, PINK, 0.8f);
		BlastKit.play(c, class_3417.field_15235, 1.4f, 0.6f);
		FxDirector.later(10, () -> {
			// The globe, starflare and shockwave sizes are fixed and do not use s.
			SpecParticle big = FxDirector.p("fxmochi_glob", origin, PINK, 6f); // the mochi globe
			if (big != null) big.hold().life(14);
			BlastKit.hold(FxDirector.p("fx_starflare", origin, CREAM, 2.4f));
			BlastKit.pillar(c, PINK, 1.6f);
			BlastKit.disc("fx_ring", c.method_1031(0, 0.05, 0), ROSE, 2.2f, 0);
			BlastKit.groundWave("bounce_puff", c.method_1031(0, 0.1, 0), 16, 0.4, CREAM, 0.9f, 0.86f);
			// The sugar falls from 2.0 above c: origin is 1.0 up and the offset adds another 1.0.
			FxDirector.scatter("sugar", origin.method_1031(0, 1.0, 0), 24, 4.0, 0xFFFFFF, 1.1f, 40);
			CameraShake.hit(c, 0.5f, 26);
			ScreenFlash.flash(c, 0xFFC8E0, 0.25f, 18.0, 8);
			BlastKit.play(c, class_3417.field_14703, 1.2f, 1.3f);
			BlastKit.play(c, class_3417.field_14560, 1.6f, 0.5f);
		});
	}

	// ===================================================================
	// DAIFUKU AURA — mochi globe around the target for 20 ticks
	// ===================================================================
	private static void daifukuAura(class_243 c, class_243 dir, int rgb, float s) {
		net.minecraft.class_1297 e = entity(dir);
		// With no resolvable target, nothing is shown at all.
		if (e == null) return;
		follow(e.method_5628(), 20, (ent, t) -> {
			class_243 core = ent.method_19538().method_1031(0, ent.method_17682() * 0.5, 0);
			if (t % 10 == 0) {                                  // the globe: re-pops every 10 ticks
				// The globe's size follows the entity's width: 2.6 times the width plus 1.2, so a
				// width of 0.6 gives 2.76. It lives eleven ticks against the ten-tick gap, so each
				// new shell overlaps the last by one tick.
				SpecParticle shell = FxDirector.p("fxmochi_glob", core, PINK, (float) (ent.method_17681() * 2.6 + 1.2));
				if (shell != null) shell.hold().life(11);
			}
			if (t % 5 == 0) {
				net.minecraft.class_5819 r = FxDirector.rnd();
				// One sugar mote every five ticks, within ±0.8 of the core horizontally and 0.2
				// above it, rising at 0.03; a random boolean picks white or PINK.
				SpecParticle sp = FxDirector.p("sugar", core.method_1031((r.method_43058() - 0.5) * 1.6, 0.2, (r.method_43058() - 0.5) * 1.6), new class_243(0, 0.03, 0), r.method_43056() ? 0xFFFFFF : PINK, 1f);
				if (sp != null) sp.life(20);
			}
		});
	}

	// ===================================================================
	// DAIFUKU WAVE — splat + ring + glob shockwave
	// ===================================================================
	private static void daifukuWave(class_243 c, class_243 dir, int rgb, float s) {
		class_243 ground = c.method_1031(0, 0.05, 0);
		// Fixed sizes here, so the wave looks the same at every s.
		BlastKit.hold(FxDirector.p("fxmochi_splat", c.method_1031(0, 0.8, 0), PINK, 1.6f));
		BlastKit.disc("fx_ring", ground, PINK, 1.1f, 0);
		BlastKit.groundWave("fxmochi_glob", ground.method_1031(0, 0.4, 0), 10, 0.3, ROSE, 0.8f, 0.85f);
		CameraShake.hit(c, 0.10f, 10);
		BlastKit.playVar(c, class_3417.field_14863, 0.9f, 0.7f);
	}

	// ===================================================================
	// REBOUND — a scaled slam plus a goo pool and recoil splat
	// ===================================================================
	private static void rebound(class_243 c, class_243 u, int rgb, float s) {
		// reuse the slam at a reduced scale
		slam(c, u, rgb, Math.min(1.6f, 0.7f * s));
		// recoil goo + splat
		SpecParticle goo = FxDirector.p("fxmochi_goo", c.method_1031(0, 0.06, 0), PINK, 1.4f * s);
		// The slam above ran at scale min(1.6, 0.7 * s): 0.7 at s = 1, capped at 1.6 from about s
		// = 2.29. The goo and splat here use the full s, so they outgrow the slam's own effects as
		// s rises.
		if (goo != null) goo.hold().life(30);
		BlastKit.hold(FxDirector.p("fxmochi_splat", c.method_1031(0, 0.6, 0), ROSE, 2.0f * s));
		BlastKit.playVar(c, class_3417.field_14919, 1.2f, 0.7f);
	}

	// ===================================================================
	// CARAMEL — small amber burst + falling amber drops
	// ===================================================================
	private static void caramel(class_243 c, class_243 dir, int rgb, float s) {
		// A local colour used only by this recipe, kept beside the palette values above.
		int amber = 0xE89A3C;
		net.minecraft.class_5819 r = FxDirector.rnd();
		BlastKit.hold(FxDirector.p("fx_burst", c, amber, 0.3f));
		for (int i = 0; i < 4; i++) {             // dripping amber drops around the position
			// Four drops start 0.2 up within ±0.3 of c, with a downward start of 0.02 and gravity
			// 0.04 pulling them further, and each lives fourteen ticks.
			SpecParticle d = FxDirector.p("fxmochi_drop", c.method_1031((r.method_43058() - 0.5) * 0.6, 0.2, (r.method_43058() - 0.5) * 0.6), new class_243(0, -0.02, 0), amber, 1f);
			if (d != null) d.gravity(0.04f).life(14);
		}
		// The burst and drops use fixed sizes, so s has no effect on this recipe.
		BlastKit.playVar(c, class_3417.field_15102, 0.35f, 1.6f);
	}
}
