/*
 * Keeps a static list of active wells. Each well has a dimension, a fixed center, an optional
 * owner UUID, a power and a tick countdown. open() clamps the inputs, spawns a visual entity and
 * registers the well. On each server tick, onServerTick counts every well down, hums every
 * HUM_PERIOD ticks and pulls nearby eligible living entities. Far entities are swirled inward,
 * while those within CAPTURE are steered round a small orbit and damaged. When the countdown
 * reaches zero, collapse() removes the visual and damages everything within 6 blocks, scaled by
 * power and a talent multiplier taken from how many entities were crushed.
 */
package com.evbeno.recraftpets.world;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.entity.SummonEntity;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.event.ServerTickEvent;
import com.evbeno.recraftpets.registry.ModParticles;
import com.evbeno.recraftpets.talent.AstraelTalents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Black hole wells: living entities within range are pulled into a spiralling orbit and damaged
 * until the well runs out, then it collapses in a final damaging burst.
 */
public final class BlackHole {

	/** Pull radius. */
	private static final double RADIUS = 20.0;

	/** Orbit radius for captured entities. */
	private static final double CORE_ORBIT = 1.15;

	/** Distance at which entities get locked into the core orbit. */
	private static final double CAPTURE = 3.0;

	/** Distance below which entities count as crushed. */
	private static final double CRUSH = 1.6;

	/** Size of the visual sphere, used for the particle rings. */
	private static final double SPHERE = 1.35;

	/** Ticks between ambient sounds. */
	private static final int HUM_PERIOD = 24;

	/**
	 * Per-well mutable state. ticks and hum are countdowns changed only by the tick handler, and
	 * visual is set only when the summon spawn succeeded.
	 */
	private static final class Well {
		final class_5321<class_1937> dim;
		final class_243 center;
		final UUID owner;
		final double power;
		int ticks;
		int hum;
		UUID visual;
		// entities that reached the crush distance, counted on collapse
		final Set<UUID> crushed = new HashSet<>();

		Well(class_5321<class_1937> dim, class_243 center, UUID owner, double power, int ticks) {
			this.dim = dim;
			this.center = center;
			this.owner = owner;
			this.power = power;
			this.ticks = ticks;
		}
	}

	/**
	 * Shared static list. open adds to it, and only onServerTick removes from it, through
	 * removeIf.
	 */
	private static final List<Well> ACTIVE = new ArrayList<>();

	public static void open(class_3218 level, class_243 center, class_1657 owner,
							double power, int ticks) {
		// Power is raised to at least 1.0 and ticks to at least 20, so open(..., 0.5, 5) gives
		// power 1.0 for 20 ticks. The spawned visual receives the clamped tick count but the
		// unclamped power.
		Well w = new Well(level.method_27983(), center,
				owner == null ? null : owner.method_5667(),
				Math.max(1.0, power), Math.max(20, ticks));
		SummonEntity e = SummonEntity.spawn(level, "black_hole", owner, center, null, w.ticks, power, 0, 1);
		if (e != null) {
			w.visual = e.method_5667();
		}
		ACTIVE.add(w);
		// The well's tick count travels as the x component of the vector argument.
		FxPacket.play(level, "astrael_bh_open", center, new class_243(w.ticks, 0.0, 0.0), 0, 1.0);
		w.hum = 0; // hum on the first tick
	}

	/**
	 * owner must be non-null because equals is called on it, so wells without an owner never
	 * match. Comparing squared distance with r*r avoids a square root, and the dimension key is
	 * compared by reference.
	 */
	public static boolean ownWellNear(class_3218 level, class_243 at, UUID owner, double r) {
		for (Well w : ACTIVE) {
			if (owner.equals(w.owner) && w.dim == level.method_27983()
					&& w.center.method_1025(at) <= r * r) {
				return true;
			}
		}
		return false;
	}

	// ---------- tick ----------

	public static void onServerTick(ServerTickEvent.Post e) {
		if (ACTIVE.isEmpty()) {
			return;
		}
		MinecraftServer server = Platform.server();
		// With no server, every well is dropped without collapsing.
		if (server == null) {
			ACTIVE.clear();
			return;
		}
		ACTIVE.removeIf(w -> {
			class_3218 lvl = server.method_3847(w.dim);
			// A well whose level can't be found is discarded silently, with no burst.
			if (lvl == null) {
				return true;
			}
			// The countdown is decremented before it is tested. A 20-tick well pulls on ticks 1 to
			// 19 after open and collapses on tick 20.
			if (--w.ticks <= 0) {
				collapse(lvl, w);
				return true;
			}
			// hum starts at 0, so the first tick drops it to -1 and plays the sound. After that it
			// plays on ticks 25, 49 and so on.
			if (--w.hum <= 0) {
				hum(lvl, w);
				w.hum = HUM_PERIOD;
			}
			pull(lvl, w);
			return false;
		});
	}

	private static void pull(class_3218 lvl, Well w) {
		// owner is null when the well has none or the player isn't found in this level. The value
		// is passed as is to each damage source.
		class_1657 owner = w.owner == null ? null : lvl.method_18470(w.owner);
		// The query box is a cube with half-side RADIUS, so the d > RADIUS check below drops the
		// corners outside the sphere.
		for (class_1297 en : lvl.method_8333((class_1297) null, new class_238(w.center, w.center).method_1014(RADIUS), BlackHole::attractable)) {
			class_243 toCenter = w.center.method_1020(en.method_19538());
			double d = toCenter.method_1033();
			// A near-zero distance is skipped because dividing toCenter by d would blow up.
			if (d > RADIUS || d < 1.0e-6) {
				continue;
			}
			en.field_6017 = 0.0f;
			if (d <= CAPTURE) {
				// captured: steer towards a point slightly ahead on the core orbit
				double a = Math.atan2(en.method_23321() - w.center.field_1350, en.method_23317() - w.center.field_1352) + 0.26;
				double tx = w.center.field_1352 + Math.cos(a) * CORE_ORBIT;
				double tz = w.center.field_1350 + Math.sin(a) * CORE_ORBIT;
				// Each tick brings the vertical offset down to 75% of its value.
				double ty = w.center.field_1351 + (en.method_23318() - w.center.field_1351) * 0.75;
				// Moves 90% of the way to the target, capped at length 0.6 (squared 0.36). A
				// 2-block gap gives a 1.8 step, which is rescaled to 0.6.
				class_243 step = new class_243(tx - en.method_23317(), ty - en.method_23318(), tz - en.method_23321()).method_1021(0.9);
				if (step.method_1027() > 0.36) {
					step = step.method_1029().method_1021(0.6);
				}
				en.method_18799(step);
				en.field_6037 = true;
				if (en instanceof class_1309 le) {
					if (d < CRUSH) {
						w.crushed.add(le.method_5667());
					}
					// Deals 1.5 × power on every captured tick, so power 2 means 3 damage per
					// tick.
					le.method_5643(lvl.method_48963().method_48815(le, owner), (float) (1.5 * w.power));
					le.field_6008 = 0; // allow damage again next tick
				}
				continue;
			}
			// radial pull that grows towards the center, plus a tangential swirl
			class_243 radial = toCenter.method_1021(1.0 / d);
			// t goes from 0 at the rim towards 1 at the center. At d=20 accel is 0.06, and at d=10
			// it is 0.06 + 0.9×0.25 = 0.285. Since this branch only sees d > 3, accel stays below
			// about 0.71.
			double t = 1.0 - d / RADIUS;
			double accel = Math.min(1.0, 0.06 + 0.9 * t * t);
			class_243 add = radial.method_1021(accel);
			// Rotates radial 90° in the horizontal plane and scales it to 55% of accel, which
			// gives the swirl.
			class_243 tangent = new class_243(-radial.field_1350, 0.0, radial.field_1352).method_1021(accel * 0.55);
			class_243 v = en.method_18798();
			// Velocity is added only while the squared speed is under 3, so fast-moving entities
			// get nothing extra. Each component of the increment is clamped to [-1, 1].
			if (v.method_1027() < 3.0) {
				en.method_18799(v.method_1031(
						class_3532.method_15350(add.field_1352 + tangent.field_1352, -1.0, 1.0),
						class_3532.method_15350(add.field_1351, -1.0, 1.0),
						class_3532.method_15350(add.field_1350 + tangent.field_1350, -1.0, 1.0)));
			}
			en.field_6037 = true;
			if (d < CRUSH && en instanceof class_1309 le) {
				w.crushed.add(le.method_5667());
				le.method_5643(lvl.method_48963().method_48815(le, owner), (float) (1.5 * w.power));
			}
		}
		// Drawn once per well every tick, even when no entity was in range.
		spiral(lvl, w);
	}

	/** Accretion ring particles plus a few stars circling the core. */
	private static void spiral(class_3218 lvl, Well w) {
		// t runs from 0 to 2π over each 60-tick cycle of game time.
		double t = lvl.method_8510() % 60 / 60.0 * Math.PI * 2;
		double inner = SPHERE * 1.12;
		double outer = SPHERE * 3.1;
		for (int i = 0; i < 6; i++) {
			double ang = t * 1.4 + i * (Math.PI / 3) + (i % 3) * 0.4;
			// i*5%6 gives 0,5,4,3,2,1 for i = 0..5, which spreads the six particles over distinct
			// radii between inner and outer.
			double rad = inner + (outer - inner) * ((i * 5 % 6) / 6.0);
			// ring tilted by 14 degrees
			double tilt = Math.sin(ang) * rad * Math.sin(Math.toRadians(14));
			double vr = -0.22, vt = 0.3;
			// An inward radial speed plus a tangential one, rotated to the particle's angle, so
			// the particles drift round and inward.
			double vx = Math.cos(ang) * vr - Math.sin(ang) * vt;
			double vz = Math.sin(ang) * vr + Math.cos(ang) * vt;
			// Only radii above 70% of outer take the first colour. Of the computed radii (about
			// 1.51 to 3.74), the two largest qualify.
			lvl.method_14199(tint(ModParticles.GLOW.get(), rad > outer * 0.7 ? 0xFF6A2E : 0xFFD9A0, 0.55f),
					w.center.field_1352 + Math.cos(ang) * rad, w.center.field_1351 + tilt, w.center.field_1350 + Math.sin(ang) * rad,
					1, vx, 0, vz, 0.22);
		}
		for (int i = 0; i < 3; i++) {
			// The three stars sit 120° apart and circle in the opposite direction, 2.2 times
			// faster.
			double ang = -t * 2.2 + i * (Math.PI * 2 / 3);
			lvl.method_14199(tint(ModParticles.STAR.get(), 0xFFF2D0, 0.4f),
					w.center.field_1352 + Math.cos(ang) * SPHERE * 1.04,
					w.center.field_1351 + Math.sin(ang) * SPHERE * 0.22,
					w.center.field_1350 + Math.sin(ang) * SPHERE * 1.04, 1, 0, 0, 0, 0);
		}
	}

	/** Ambient sound whose pitch shifts as the well ages. */
	private static void hum(class_3218 lvl, Well w) {
		// With 100 ticks left, age is 0.5 and the pitches are 0.575 and 0.5. Age is capped at 1
		// but has no lower bound, so with 400 ticks left it is -1.
		float age = Math.min(1.0f, 1.0f - w.ticks / 200.0f);
		lvl.method_43128(null, w.center.field_1352, w.center.field_1351, w.center.field_1350,
				class_3417.field_38068, class_3419.field_15248, 1.6f, 0.50f + age * 0.15f);
		lvl.method_43128(null, w.center.field_1352, w.center.field_1351, w.center.field_1350,
				class_3417.field_15045, class_3419.field_15248, 0.9f, 0.60f - age * 0.20f);
	}

	private static void collapse(class_3218 lvl, Well w) {
		class_1657 owner = w.owner == null ? null : lvl.method_18470(w.owner);
		// The visual is removed only if it is still loaded in this level.
		if (w.visual != null) {
			class_1297 vis = lvl.method_14190(w.visual);
			if (vis != null) {
				vis.method_31472();
			}
		}
		// damage multiplier from talents, based on how many entities were crushed
		double mass = w.owner == null ? 1.0 : AstraelTalents
				.criticalMass(w.owner, w.crushed.size());
		if (w.owner != null) {
			// The fling runs before the burst damage is applied.
			AstraelTalents.fling(lvl, w.owner, w.center, 6.0);
		}
		// Hits every attractable living entity in a cube of half-side 6, with no distance check.
		// Power 2 with mass 1.5 deals 18 damage.
		for (class_1297 en : lvl.method_8333((class_1297) null, new class_238(w.center, w.center).method_1014(6.0), BlackHole::attractable)) {
			if (en instanceof class_1309 le) {
				le.method_5643(lvl.method_48963().method_48815(le, owner), (float) (6.0 * w.power * mass));
			}
		}
		// The effect's last argument is 0.9 + 0.1 × power, capped at 1.5. Power 1 gives 1.0, and
		// power 6 or more gives 1.5.
		FxPacket.play(lvl, "astrael_bh_collapse", w.center, null, 0, Math.min(1.5, 0.9 + w.power * 0.1));
		// Fifty bursts of 2 particles each in random horizontal directions, alternating between
		// two colours.
		for (int i = 0; i < 50; i++) {
			double a = lvl.field_9229.method_43058() * Math.PI * 2;
			double up = (lvl.field_9229.method_43058() - 0.5) * 4;
			lvl.method_14199(tint(ModParticles.STAR.get(), (i % 2 == 0) ? 0x1A0533 : 0x8A55FF, 1.3f),
					w.center.field_1352, w.center.field_1351 + 0.3, w.center.field_1350, 2,
					Math.cos(a) * 0.35, up * 0.15, Math.sin(a) * 0.35, 0.2);
		}
		lvl.method_43128(null, w.center.field_1352, w.center.field_1351, w.center.field_1350,
				class_3417.field_15152, class_3419.field_15248, 1.6f, 0.6f);
	}

	/**
	 * Used by both the pull and the collapse queries, so players, companions and pets are never
	 * pulled, crushed or hit by the burst.
	 */
	private static boolean attractable(class_1297 e) {
		return e instanceof class_1309 && e.method_5805()
				&& !(e instanceof class_1657)
				&& !(e instanceof CompanionEntity)
				&& !(e instanceof PetEntity);
	}

	private static class_2394 tint(
			class_2396<TintedParticleOptions> type,
			int rgb, float size) {
		return TintedParticleOptions.of(type, rgb, size);
	}

	private BlackHole() {
	}
}
