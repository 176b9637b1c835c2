package com.evbeno.recraftpets.client.egg;

import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

/** Renders the won pet rising out of the opening egg, turning slowly at full
 *  brightness. The model is reached through a client-only dummy
 *  {@link PetEntity} that is never added to any level, only rendered. */
final class EggHatchling {

	/** One cached dummy per pet, variant and shiny selection. */
	private static final Map<String, PetEntity> DUMMIES = new HashMap<>();

	private EggHatchling() {}

	static void draw(EggScene s, class_4587 pose, class_4597 buf, float partialTick) {
		float rise = riseOf(s);
		if (rise <= 0f) return;
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) return;
		PetEntity e = dummy(mc, s);
		if (e == null) return;
		// Drive its animation clock from the level time without ever
		// running a real tick.
		e.field_6012 = (int) mc.field_1687.method_8510();
		pose.method_22903();
		// With rise = 1 the pet sits 0.7 up and bobs by ±0.04. With rise = 0.5 it sits at 0.425
		// and bobs by ±0.02.
		double y = 0.15 + rise * 0.55
				+ Math.sin(mc.field_1687.method_8510() * 0.08) * 0.04 * rise;
		pose.method_22904(0.0, y, 0.0);
		// Two degrees per level tick gives a full turn every 180 ticks. The remainder keeps the
		// float small.
		pose.method_22907(class_7833.field_40716.rotationDegrees(
				(mc.field_1687.method_8510() % 360L) * 2f));
		// Grows from nothing to 2.5 times size as the pet rises.
		float k = 2.5f * rise;
		pose.method_22905(k, k, k);
		mc.method_1561().method_3954(e, 0.0, 0.0, 0.0, 0f, partialTick,
				pose, buf, 15728880);
		pose.method_22909();
	}

	/** 0 until the shell is well open, then rising to 1. */
	private static float riseOf(EggScene s) {
		return switch (s.state()) {
			case APPEAR, IDLE, CHARGE -> 0f;
			// OPEN progress 0.45 maps to 0, 0.725 to 0.5, and 1 to 1.
			case OPEN -> Math.max(0f, (s.progress() - 0.45f) / 0.55f);
			case SHOWCASE -> 1f;
		};
	}

	private static PetEntity dummy(class_310 mc, EggScene s) {
		// Stage and level are always 0 and 1, so they are left out of the key.
		String key = s.wonId() + "|" + s.variant() + "|" + s.shiny();
		PetEntity e = DUMMIES.get(key);
		if (e != null) return e;
		// Client-side only: created through the entity type and never added
		// to the level.
		e = ModEntities.PET.get().method_5883(mc.field_1687);
		if (e == null) return null;
		e.setPetId(s.wonId());
		e.setVariant(s.variant());
		e.setShinyPet(s.shiny());
		e.setStage(0);
		e.setLevel(1);
		DUMMIES.put(key, e);
		return e;
	}

	static void clear() {
		// Dummies are only ever dropped here; the map otherwise keeps one per key seen.
		DUMMIES.clear();
	}
}
