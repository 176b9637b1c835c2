package com.evbeno.recraftpets.client;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

/** A black sphere wreathed in a turning accretion disc that runs from a hot,
 *  opaque inner edge to a cool, faded outer rim.
 *
 *  Everything is drawn at full brightness so the disc glows in a dark room. */
public final class VoidSphere {

	/**
	 * One flat texture shared by the sphere and the disc. Every vertex uses its centre (0.5, 0.5),
	 * so all colour comes from the vertex tint.
	 */
	private static final class_2960 PLAIN =
			new class_2960("recraftpets", "textures/entity/plain.png");

	/**
	 * 16 segments by 12 rings gives 192 quads, four vertices each.
	 */
	private static final int SEGMENTS = 16;
	private static final int RINGS = 12;

	/** The accretion disc: a double-sided ring mesh around the sphere, its
	 *  radii given as multiples of the sphere's radius. */
	private static final int DISC_RINGS = 14;
	/**
	 * The inner edge sits 0.15 radii clear of the sphere's surface, so the disc never cuts into
	 * it.
	 */
	private static final float DISC_INNER = 1.15f;
	private static final float DISC_OUTER = 3.2f;

	private VoidSphere() {}

	/** Draws the sphere with the given radius at the pose's current position,
	 *  its disc turned by {@code spin} degrees. Leaves the pose as it found it. */
	public static void draw(class_4587 pose, class_4597 buf, float radius, float spin) {
		// The sphere goes first, then the disc, each through its own layer from the shared buffer
		// source.
		sphere(pose, buf.getBuffer(class_1921.method_23572(PLAIN)), radius);
		disc(pose, buf.getBuffer(class_1921.method_42600(PLAIN)), radius, spin);
	}

	private static void sphere(class_4587 pose, class_4588 vc, float r) {
		class_4587.class_4665 p = pose.method_23760();
		for (int ring = 0; ring < RINGS; ring++) {
			// phi runs from 0 at the top pole (y = 1) to pi at the bottom one (y = -1).
			double phi0 = Math.PI * ring / RINGS;
			double phi1 = Math.PI * (ring + 1) / RINGS;
			for (int seg = 0; seg < SEGMENTS; seg++) {
				double t0 = Math.PI * 2 * seg / SEGMENTS;
				double t1 = Math.PI * 2 * (seg + 1) / SEGMENTS;
				point(vc, p, r, phi0, t0);
				point(vc, p, r, phi0, t1);
				point(vc, p, r, phi1, t1);
				point(vc, p, r, phi1, t0);
			}
		}
	}

	private static void point(class_4588 vc, class_4587.class_4665 p, float r,
	                          double phi, double theta) {
		// This is a unit vector, so the same x, y, z serve as the normal, and only the position is
		// scaled by r.
		float x = (float) (Math.sin(phi) * Math.cos(theta));
		float y = (float) Math.cos(phi);
		float z = (float) (Math.sin(phi) * Math.sin(theta));
		vc.method_22918(p.method_23761(), x * r, y * r, z * r)
				.method_1336(0, 0, 0, 255)
				.method_22913(0.5f, 0.5f)
				.method_22922(class_4608.field_21444)
				.method_22916(15728880)
				.method_23763(p.method_23762(), x, y, z)
				.method_1344();
	}

	/** The accretion disc: DISC_RINGS bands between DISC_INNER and DISC_OUTER
	 *  times the radius, tilted slightly and turned by {@code spin}. Each quad
	 *  is emitted in both windings so the disc shows from above and below. */
	private static void disc(class_4587 pose, class_4588 vc, float r, float spin) {
		// Push and pop must stay paired so that the tilt and spin never leak into the caller's
		// pose.
		pose.method_22903();
		pose.method_22907(class_7833.field_40714.rotationDegrees(14));
		// Spin is applied after the tilt, so it turns the disc about its own tilted axis rather
		// than the world's vertical.
		pose.method_22907(class_7833.field_40716.rotationDegrees(spin));
		class_4587.class_4665 p = pose.method_23760();
		for (int ring = 0; ring < DISC_RINGS; ring++) {
			float f0 = ring / (float) DISC_RINGS;
			float f1 = (ring + 1) / (float) DISC_RINGS;
			// For example, ring 0 starts at 1.15r and ring 13 ends at 3.2r; each band is about
			// 0.146r wide.
			float r0 = r * (DISC_INNER + (DISC_OUTER - DISC_INNER) * f0);
			float r1 = r * (DISC_INNER + (DISC_OUTER - DISC_INNER) * f1);
			for (int seg = 0; seg < 32; seg++) {
				double t0 = Math.PI * 2 * seg / 32;
				double t1 = Math.PI * 2 * (seg + 1) / 32;
				discPoint(vc, p, r0, t0, f0);
				discPoint(vc, p, r0, t1, f0);
				discPoint(vc, p, r1, t1, f1);
				discPoint(vc, p, r1, t0, f1);
				// The same quad wound the other way, for the underside.
				discPoint(vc, p, r1, t0, f1);
				discPoint(vc, p, r1, t1, f1);
				discPoint(vc, p, r0, t1, f0);
				discPoint(vc, p, r0, t0, f0);
			}
		}
		pose.method_22909();
	}

	/** One disc vertex; {@code f} runs from 0 at the inner edge to 1 at the
	 *  outer one, cooling the colour and fading it out. */
	private static void discPoint(class_4588 vc, class_4587.class_4665 p, float rad,
	                              double theta, float f) {
		int red = 255;
		// At f = 0 the colour is (255, 235, 200) with alpha 215; at f = 0.5 it is (255, 147, 105)
		// with alpha 53; at f = 1 it is (255, 60, 10) with alpha 0.
		int green = (int) (235f - 175f * f);
		int blue = (int) (200f - 190f * f);
		// Alpha falls off with the square of the distance, so the outer half stays faint.
		int alpha = (int) (215f * (1f - f) * (1f - f));
		vc.method_22918(p.method_23761(), (float) (Math.cos(theta) * rad), 0f, (float) (Math.sin(theta) * rad))
				.method_1336(red, Math.max(0, green), Math.max(0, blue), Math.max(0, alpha))
				.method_22913(0.5f, 0.5f)
				.method_22922(class_4608.field_21444)
				.method_22916(15728880)
				.method_23763(p.method_23762(), 0f, 1f, 0f)
				.method_1344();
	}
}
