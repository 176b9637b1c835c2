package com.evbeno.recraftpets.client.egg;

import com.evbeno.recraftpets.pet.PetRarity;

import java.util.Locale;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

/** The egg of the hatch scene: a stack of square slabs whose widths follow
 *  {@link #PROFILE}, split at {@link #LID_FROM} into a shell and a lid that
 *  lifts off when the egg opens.
 *
 *  Each rarity has its own skin; EPIQUE and above add a glow layer on top,
 *  and the crack sheet is laid over the shell from the charge on. Everything
 *  is drawn at full brightness, tinted only by a flat grey level. */
final class EggProp {

	/**
	 * Slab widths in texels, bottom row first. Each must be at most 16 to fit its 16-texel column.
	 */
	private static final int[] PROFILE = {
		6, 10, 12, 14, 14, 14, 14, 14, 14, 12,
		12, 12, 12, 10, 10, 8, 8, 6, 4, 2
	};
	private static final int ROWS = PROFILE.length;
	private static final int LID_FROM = 12;
	/**
	 * Five 16-texel columns: four sides plus the caps.
	 */
	private static final float TEX_W = 16f * 5;       // 80
	/**
	 * One texel row per slab row, so a skin or crack stage is 20 rows tall.
	 */
	private static final float TEX_H = ROWS;

	/** The crack sheet holds this many break stages, stacked vertically. */
	private static final int CRACK_STAGES = 4;
	/** Height of one slab row, in blocks. */
	private static final float PX = 0.058f;
	private static final class_2960 CRACKS = tex("egg_cracks");
	private static final class_2960[] SKINS = new class_2960[PetRarity.values().length];
	private static final class_2960[] GLOWS = new class_2960[PetRarity.values().length];

	static {
		for (PetRarity r : PetRarity.values()) {
			String n = "egg_" + r.name().toLowerCase(Locale.ROOT);
			SKINS[r.ordinal()] = tex(n);
			// EPIQUE and above get a glow layer.
			GLOWS[r.ordinal()] = r.ordinal() >= PetRarity.EPIQUE.ordinal()
					? tex(n + "_glow") : null;
		}
	}

	private static class_2960 tex(String name) {
		return new class_2960("recraftpets",
				"textures/entity/" + name + ".png");
	}

	private EggProp() {}

	static void draw(EggScene s, class_4587 pose, class_4597 buf) {
		float p = s.progress();
		// Scale beats: a pop-in on arrival, a wobbling breath, a shiver that
		// grows through the charge, a slight swell while opening, and gone
		// for the showcase.
		float scale = switch (s.state()) {
			// p = 0 gives -0.15, which the check below skips. p = 1 gives 1.15, an overshoot
			// before IDLE drops back to 1.
			case APPEAR -> 1.15f * (1f - (1f - p) * (1f - p)) - 0.15f * (1f - p);
			// Six wobbles over the idle.
			case IDLE -> 1f + 0.035f * (float) Math.sin(p * Math.PI * 12);
			// Thirteen shivers, with amplitude growing with p up to 0.05.
			case CHARGE -> 1f + 0.05f * (float) Math.sin(p * Math.PI * 26) * p;
			case OPEN -> 1f + 0.08f * p;
			case SHOWCASE -> 0f;
		};
		if (scale <= 0.01f) return;
		boolean open = s.state() == EggScene.State.OPEN;
		// At p = 0.5, alpha is 0.75.
		float alpha = open ? 1f - p * p : 1f;
		int rarity = s.rarity().ordinal();
		// Cracks arrive with the charge and stay.
		int stage = crackStage(s);
		// A scene glow of 0 to 1 maps to 55% to 100% of 255, scaled by the fade. For example, glow
		// 0.3 gives 174.
		int glow = (int) (255 * Math.min(1f, 0.55f + 0.45f * s.glow()) * alpha);

		pose.method_22903();
		// Lifted above the scene's anchor point.
		pose.method_22904(0.0, 0.55, 0.0);
		pose.method_22905(scale, scale, scale);
		pose.method_22907(class_7833.field_40716.rotationDegrees(spinOf(s)));
		if (s.state() == EggScene.State.CHARGE) {
			pose.method_22907(class_7833.field_40718.rotationDegrees(
					7f * p * (float) Math.sin(p * Math.PI * 9)));
		}

		// Two parts: the shell below LID_FROM and the lid above it, which on
		// OPEN lifts off and tips back while the whole egg fades out.
		class_1921 shell = open
				? class_1921.method_23580(SKINS[rarity])
				: class_1921.method_23578(SKINS[rarity]);
		for (int part = 0; part < 2; part++) {
			boolean lid = part == 1;
			pose.method_22903();
			if (lid && open) {
				// At p = 0.5, e = 0.75: the lid moves 0.19 sideways and 0.71 up, and tips by 56°.
				float e = 1f - (1f - p) * (1f - p); // quick lift, easing over
				pose.method_46416(0.25f * e, 0.95f * e, 0f);
				// (12 - 10) × 0.058 = 0.116, the seam height. The move-rotate-move-back sequence
				// hinges the lid on that seam.
				float pivot = (LID_FROM - ROWS / 2f) * PX;
				pose.method_46416(0f, pivot, 0f);
				pose.method_22907(class_7833.field_40718.rotationDegrees(-75f * e));
				pose.method_46416(0f, -pivot, 0f);
			}
			class_4587.class_4665 gp = pose.method_23760();
			int from = lid ? LID_FROM : 0;
			int to = lid ? ROWS : LID_FROM;
			slabs(buf.getBuffer(shell), gp, from, to, 0f, TEX_H, 255, alpha);
			// A glow of 4 or less is too faint to be worth a pass.
			if (GLOWS[rarity] != null && glow > 4) {
				slabs(buf.getBuffer(class_1921.method_23026(GLOWS[rarity])),
						gp, from, to, 0f, TEX_H, glow, 1f);
			}
			if (stage >= 0) {
				// The crack sheet is CRACK_STAGES blocks of TEX_H rows each, so stage n starts at
				// row n × 20.
				slabs(buf.getBuffer(class_1921.method_23580(CRACKS)), gp, from, to,
						stage * TEX_H, TEX_H * CRACK_STAGES, 255, alpha);
			}
			pose.method_22909();
		}
		pose.method_22909();
	}

	private static int crackStage(EggScene s) {
		return switch (s.state()) {
			case APPEAR, IDLE -> -1;
			// The fissure walks in across the charge: 0 → 2.
			case CHARGE -> Math.min(CRACK_STAGES - 2,
					(int) (s.progress() * (CRACK_STAGES - 1)));
			case OPEN, SHOWCASE -> CRACK_STAGES - 1;
		};
	}

	/** Current spin of the egg, advanced frame by frame. */
	private static float spinAngle;
	/** Wall-clock time of the last spin update, 0 before the first one. */
	private static long spinLast;

	/**
	 * The angle is static, so it carries over from scene to scene. Each call advances it by
	 * however much time has passed since the previous call.
	 */
	private static float spinOf(EggScene s) {
		// Turning speed in degrees per second, driven by the wall clock.
		float speed = switch (s.state()) {
			case APPEAR -> 0f;
			case IDLE -> 18f;
			case CHARGE -> 60f;
			default -> 90f;
		};
		long now = System.currentTimeMillis();
		if (spinLast != 0L) {
			// Speeds are never negative, so the remainder keeps the angle in [0, 360).
			spinAngle = (spinAngle + (now - spinLast) / 1000f * speed) % 360f;
		}
		spinLast = now;
		return spinAngle;
	}

	/** Draws rows {@code from} to {@code to} as square slabs: four sides, each
	 *  from its own 16-texel column of the sheet, then a top and a bottom face
	 *  from the fifth column. {@code v0} is the sheet row the part starts on. */
	private static void slabs(class_4588 vc, class_4587.class_4665 p,
	                          int from, int to, float v0, float sheetH,
	                          int bright, float alpha) {
		int a = (int) (alpha * 255);
		for (int i = from; i < to; i++) {
			int w = PROFILE[i];
			float h = w * PX / 2f;
			float y0 = (i - ROWS / 2f) * PX;
			float y1 = y0 + PX;
			// The sheet runs top-down: its first row is the egg's top row.
			float row = v0 + (ROWS - 1 - i);
			float vTop = row / sheetH;
			float vBot = (row + 1f) / sheetH;
			// Centres the slab in its column. For example, w = 14 gives c0 = 1 and covers texels 1
			// to 15.
			float c0 = (16 - w) / 2f;
			for (int side = 0; side < 4; side++) {
				float u0 = (16 * side + c0) / TEX_W;
				float u1 = (16 * side + c0 + w) / TEX_W;
				// Faces toward -z, -x, +z, +x, in that order round the ring.
				float[] l, r;
				float nx = 0f, nz = 0f;
				switch (side) {
					case 0 -> { l = new float[]{ h, -h }; r = new float[]{ -h, -h }; nz = -1f; }
					case 1 -> { l = new float[]{ -h, -h }; r = new float[]{ -h, h }; nx = -1f; }
					case 2 -> { l = new float[]{ -h, h }; r = new float[]{ h, h }; nz = 1f; }
					default -> { l = new float[]{ h, h }; r = new float[]{ h, -h }; nx = 1f; }
				}
				quad(vc, p, nx, 0f, nz, bright, a,
						l[0], y0, l[1], u0, vBot,
						r[0], y0, r[1], u1, vBot,
						r[0], y1, r[1], u1, vTop,
						l[0], y1, l[1], u0, vTop);
			}
			// Top and bottom faces from the fifth column.
			float cu0 = (16 * 4 + c0) / TEX_W;
			float cu1 = (16 * 4 + c0 + w) / TEX_W;
			// The caps take a w-square from the part's sheet block. c0 + w never exceeds 16, which
			// keeps it inside the 20-row stage.
			float cv0 = (v0 + c0) / sheetH;
			float cv1 = (v0 + c0 + w) / sheetH;
			quad(vc, p, 0f, 1f, 0f, bright, a,
					-h, y1, h, cu0, cv1, h, y1, h, cu1, cv1,
					h, y1, -h, cu1, cv0, -h, y1, -h, cu0, cv0);
			quad(vc, p, 0f, -1f, 0f, bright, a,
					-h, y0, -h, cu0, cv0, h, y0, -h, cu1, cv0,
					h, y0, h, cu1, cv1, -h, y0, h, cu0, cv1);
		}
	}

	private static void quad(class_4588 vc, class_4587.class_4665 p,
	                         float nx, float ny, float nz, int c, int a,
	                         float x0, float y0, float z0, float u0, float v0,
	                         float x1, float y1, float z1, float u1, float v1,
	                         float x2, float y2, float z2, float u2, float v2,
	                         float x3, float y3, float z3, float u3, float v3) {
		vertex(vc, p, x0, y0, z0, u0, v0, nx, ny, nz, c, a);
		vertex(vc, p, x1, y1, z1, u1, v1, nx, ny, nz, c, a);
		vertex(vc, p, x2, y2, z2, u2, v2, nx, ny, nz, c, a);
		vertex(vc, p, x3, y3, z3, u3, v3, nx, ny, nz, c, a);
	}

	private static void vertex(class_4588 vc, class_4587.class_4665 p,
	                           float x, float y, float z, float u, float v,
	                           float nx, float ny, float nz, int c, int a) {
		vc.method_22918(p.method_23761(), x, y, z)
				.method_1336(c, c, c, a)
				.method_22913(u, v)
				.method_22922(class_4608.field_21444)
				.method_22916(15728880)
				.method_23763(p.method_23762(), nx, ny, nz)
				.method_1344();
	}
}
