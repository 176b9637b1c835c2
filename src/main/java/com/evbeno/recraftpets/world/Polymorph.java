package com.evbeno.recraftpets.world;

import com.evbeno.recraftpets.entity.PolymorphButterfly;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.particle.TintedParticleType;
import com.evbeno.recraftpets.platform.DeferredHolder;
import com.evbeno.recraftpets.registry.ModParticles;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Turns mobs into a {@link PolymorphButterfly} for a while, with cloud and sound effects.
 */
public final class Polymorph {

	/** Whether the entity can be polymorphed. */
	public static boolean eligible(class_1309 e) {
		if (!(e instanceof class_1308 m) || !m.method_5805() || m.method_5765() || m.method_5782()) {
			return false;
		}
		// already transformed
		if (e instanceof PolymorphButterfly) {
			return false;
		}
		// Mobs at or above 150 on method_6063 are refused.
		if (!m.method_5822() || m.method_6063() >= 150.0F) {
			return false;
		}
		// monsters, or any mob currently targeting a player
		return m instanceof class_1569
				|| m.method_5968() instanceof class_1657;
	}

	/** Transforms the victim; returns <code>true</code> if it worked. */
	public static boolean cast(class_3218 level, class_1309 victim, int ticks) {
		// Eligibility is rechecked here, so callers need not check first.
		if (!(victim instanceof class_1308 mob) || !eligible(mob)) {
			return false;
		}
		class_243 at = victim.method_19538();
		double h = victim.method_17682(), w = victim.method_17681();
		// The cloud and poof play before the transform. If the transform returns null they have
		// already been shown, yet cast returns false.
		cloud(level, at, h, w);
		// The scale is height / 1.6, clamped to [0.7, 1.8]; a 1.95-tall mob gives about 1.22.
		FxPacket.play(level, "monarch_poof", at.method_1031(0, h * 0.55, 0), null, 0,
				Math.max(0.7, Math.min(1.8, h / 1.6)));
		if (PolymorphButterfly.transform(level, mob, ticks) == null) {
			return false;
		}
		level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
				class_3417.field_14545,
				class_3419.field_15248, 1.0f, 1.4f);
		return true;
	}

	/** Effects played when the transformation ends. */
	public static void unpoof(class_3218 lvl, class_1297 v) {
		cloud(lvl, v.method_19538(), v.method_17682(), v.method_17681());
		FxPacket.play(lvl, "monarch_unpoof", v.method_19538().method_1031(0, v.method_17682() * 0.55, 0), null, 0,
				Math.max(0.7, Math.min(1.8, v.method_17682() / 1.6)));
		lvl.method_43128(null, v.method_23317(), v.method_23318(), v.method_23321(),
				class_3417.field_14941,
				class_3419.field_15248, 1.0f, 0.9f);
	}

	// ---------- effects ----------

	/** Particle cloud sized to the entity; falls back to the vanish particle if the cloud type isn't registered. */
	private static void cloud(class_3218 lvl, class_243 at, double height, double width) {
		double h = height * 0.55;
		double w = width * 0.60 + 0.30;
		DeferredHolder<class_2396<?>, TintedParticleType> ro = ModParticles.holder("transform_cloud");
		// The fallback covers both an unknown name and a holder that is not bound yet.
		TintedParticleType type = (ro != null && ro.isBound()) ? ro.get() : ModParticles.VANISH.get();
		for (int i = 0; i < 18; i++) {
			// Every third particle, 6 of the 18, takes the first tint.
			int rgb = (i % 3 == 0) ? 0x9A63D6 : 0x8C8C96;
			lvl.method_14199(TintedParticleOptions.of(type, rgb, 1.2f),
					at.field_1352, at.field_1351 + h, at.field_1350, 1, w, h * 0.5, w, 0.02);
		}
	}

	private Polymorph() {
	}
}
