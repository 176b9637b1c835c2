package com.evbeno.recraftpets.client.egg;

import com.evbeno.recraftpets.network.EggResultPacket;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetRarity;
import com.evbeno.recraftpets.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/** The client-side hatch cinematic: one egg at a time, placed in front of
 *  the player, that appears, idles while a reel of pet ids spins, charges,
 *  cracks open on the won pet and shows it off. The egg itself is drawn by
 *  {@link EggProp}, the pet rising out of it by {@link EggHatchling}. */
public final class EggScene {

	/** How far in front of the player the egg is placed, blocks. */
	private static final double SPAWN_DISTANCE = 3.0;

	/** Closer than this (a wall in the way) and no egg is shown. */
	private static final double MIN_SPAWN_DISTANCE = 1.6;

	/** How many blocks down the ground is searched for. */
	private static final int GROUND_PROBE = 4;

	/** Length of the reel, and the slot holding the won pet that the reel
	 *  settles on by the end of CHARGE. */
	private static final int REEL_SIZE = 34;
	/**
	 * The reel never reaches the last four entries; reelAt stops at this slot.
	 */
	private static final int WINNER_INDEX = 30;

	/**
	 * Set on packet arrival and read by tick and rendering. Callers copy it to a local once per
	 * use.
	 */
	private static volatile EggScene active;

	public enum State {
		APPEAR("appear", 200, false),
		/**
		 * The whole scene lasts 200 + 3000 + 1100 + 480 + 1400 = 6180 ms.
		 */
		IDLE("idle", 3_000, true),
		CHARGE("charge", 1_100, false),
		OPEN("open", 480, false),
		SHOWCASE("showcase", 1_400, true);

		public final String clip;
		public final long durationMs;
		public final boolean loop;

		State(String clip, long durationMs, boolean loop) {
			this.clip = clip;
			this.durationMs = durationMs;
			this.loop = loop;
		}
	}

	private final List<String> reel;        // pet ids riding the reel-up
	private final String wonId;
	private final String variant;           // "" = no variant
	private final boolean shiny;
	private final PetRarity rarity;
	private final boolean isNew;
	private final int essence;
	private final double x, y, z;
	private final float yaw;
	private final long startMs;

	private State state = State.APPEAR;
	private long stateStartMs;

	private EggScene(List<String> reel, String wonId, String variant,
	                 boolean shiny, PetRarity rarity, boolean isNew,
	                 int essence, class_243 at, float yaw) {
		this.reel = reel;
		this.wonId = wonId;
		// Normalised so that "" stands for no variant.
		this.variant = variant == null ? "" : variant;
		this.shiny = shiny;
		this.rarity = rarity;
		this.isNew = isNew;
		this.essence = essence;
		this.x = at.field_1352;
		this.y = at.field_1351;
		this.z = at.field_1350;
		this.yaw = yaw;
		this.startMs = now();
		this.stateStartMs = startMs;
	}

	public static boolean start(EggResultPacket msg) {
		class_310 mc = class_310.method_1551();
		// The spot is computed before the scene replaces anything, so a
		// failed placement leaves the current egg untouched.
		if (mc.field_1724 == null || mc.field_1687 == null) return false;
		class_243 spot = placeInFront(mc);
		if (spot == null) return false;
		// Clamps the ordinal, so -1 becomes the first rarity and an oversized one becomes the
		// last.
		PetRarity r = PetRarity.values()[
				Math.max(0, Math.min(PetRarity.values().length - 1, msg.rarityOrdinal))];
		EggScene scene = new EggScene(
				buildReel(msg.petId), msg.petId, msg.variant, msg.shiny, r, msg.isNew,
				msg.essenceGained, spot, mc.field_1724.method_36454());
		active = scene;
		// enter() is never called for the first state, so APPEAR's sound is played here.
		scene.sound(State.APPEAR);
		return true;
	}

	/** A point <em>SPAWN_DISTANCE</em> ahead of the player on the horizontal,
	 *  pulled back in front of any block in the way, then dropped onto the
	 *  floor below it. Null when there is not enough room. */
	private static class_243 placeInFront(class_310 mc) {
		class_243 eye = mc.field_1724.method_33571();
		class_243 look = mc.field_1724.method_5720().method_18805(1, 0, 1);
		// Looking straight up or down leaves no horizontal direction, so +z is used instead.
		if (look.method_1027() < 1.0e-4) look = new class_243(0, 0, 1);
		look = look.method_1029();
		class_243 want = eye.method_1019(look.method_1021(SPAWN_DISTANCE));
		class_3959 clip = new class_3959(eye, want, class_3959.class_3960.field_17558,
				class_3959.class_242.field_1348, mc.field_1724);
		class_3965 hit = mc.field_1687.method_17742(clip);
		double reach = SPAWN_DISTANCE;
		if (hit.method_17783() != class_239.class_240.field_1333) {
			// Stops half a block short of the hit. A wall closer than 2.1 blocks leaves reach
			// under 1.6, and no egg is placed.
			reach = eye.method_1022(hit.method_17784()) - 0.5;
		}
		if (reach < MIN_SPAWN_DISTANCE) return null; // face against a wall
		class_243 flat = eye.method_1019(look.method_1021(reach));

		// Starts half a block above the feet, then steps down past air, at most four blocks.
		class_2338 p = class_2338.method_49637(flat.field_1352, mc.field_1724.method_23318() + 0.5, flat.field_1350);
		for (int i = 0; i < GROUND_PROBE
				&& mc.field_1687.method_8320(p.method_10074()).method_26215(); i++) {
			p = p.method_10074();
		}
		// The egg stands on the floor of the block found. If no ground turns up, this is four
		// blocks down.
		return new class_243(flat.field_1352, p.method_10264(), flat.field_1350);
	}

	/** The ids the reel spins through: random picks from the available
	 *  roster (or the whole catalog when none is available), with the won
	 *  id at {@link #WINNER_INDEX} so the reel stops on it. */
	private static List<String> buildReel(String wonId) {
		List<String> pool = new ArrayList<>();
		for (PetDef d : PetCatalog.all()) if (d.available) pool.add(d.id);
		if (pool.isEmpty()) for (PetDef d : PetCatalog.all()) pool.add(d.id);
		List<String> out = new ArrayList<>(REEL_SIZE);
		Random rnd = new Random();
		for (int i = 0; i < REEL_SIZE; i++) {
			// When the pool is empty, every slot holds the won id. Random picks may repeat, or be
			// the won id.
			out.add(i == WINNER_INDEX || pool.isEmpty()
					? wonId : pool.get(rnd.nextInt(pool.size())));
		}
		return out;
	}

	/** Moves on to the next state once the current one has run its
	 *  duration; the scene ends after SHOWCASE. */
	public static void tick() {
		EggScene s = active;
		if (s == null) return;
		long in = now() - s.stateStartMs;
		// At most one step per call. Overrun time is dropped, since the next state starts at the
		// current time.
		if (in < s.state.durationMs) return;
		switch (s.state) {
			case APPEAR -> s.enter(State.IDLE);
			case IDLE -> s.enter(State.CHARGE);
			case CHARGE -> s.enter(State.OPEN);
			case OPEN -> s.enter(State.SHOWCASE);
			case SHOWCASE -> clear();
		}
	}

	private void enter(State next) {
		state = next;
		stateStartMs = now();
		sound(next);
	}

	private void sound(State s) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) return;
		class_3414 ev = switch (s) {
			case APPEAR -> class_3417.field_15119;
			case CHARGE -> ModSounds.SHELL.get();
			case OPEN -> class_3417.field_14687;
			case SHOWCASE -> class_3417.field_26980;
			case IDLE -> null;
		};
		if (ev == null) return;
		// Ordinal 0 gives 1.15, and each rarer step lowers the pitch by 0.07.
		float pitch = 1.15f - rarity.ordinal() * 0.07f; // rarer = lower
		mc.field_1687.method_8486(x, y, z, ev, class_3419.field_15248,
				s == State.OPEN ? 0.55f
						: s == State.SHOWCASE ? 0.8f : 0.85f, pitch, false);
	}

	public static void clear() {
		active = null;
	}

	public static boolean isActive() {
		return active != null;
	}

	public static EggScene active() {
		return active;
	}

	// ---- accessors for the render layers ----

	public State state() { return state; }
	public float progress() {
		// Capped at 1 once a state outlasts its duration, for example when a tick comes late.
		return (float) Math.min(1.0, (double) (now() - stateStartMs) / state.durationMs);
	}
	public class_243 pos() { return new class_243(x, y, z); }
	public float yaw() { return yaw; }
	public String wonId() { return wonId; }
	public String variant() { return variant; }
	public boolean shiny() { return shiny; }
	public PetRarity rarity() { return rarity; }
	public boolean isNew() { return isNew; }
	public int essence() { return essence; }

	/** The id the reel shows right now: its first entry during APPEAR, then
	 *  easing along the reel up to {@link #WINNER_INDEX} over IDLE and
	 *  CHARGE, and {@link #wonId} from OPEN on. */
	public String reelAt() {
		if (state == State.APPEAR) return reel.get(0);
		if (state.ordinal() >= State.OPEN.ordinal()) return wonId;
		double t;
		if (state == State.IDLE) {
			// IDLE covers the first 72% of the reel's travel, and CHARGE the remaining 28%.
			t = (double) (now() - stateStartMs) / State.IDLE.durationMs * 0.72;
		} else {
			t = 0.72 + (double) (now() - stateStartMs) / State.CHARGE.durationMs * 0.28;
		}
		t = Math.min(1.0, t);
		// The eased value at the end of IDLE is 0.92, which rounds to slot 28. CHARGE moves it on
		// to slot 30.
		double eased = 1.0 - (1.0 - t) * (1.0 - t);
		int idx = (int) Math.round(eased * WINNER_INDEX);
		return reel.get(Math.max(0, Math.min(reel.size() - 1, idx)));
	}

	/** The egg's own light: dim over arrival, breathing while idle,
	 *  brightening through the charge to full while opening, then fading
	 *  a little over the showcase. */
	public float glow() {
		return switch (state) {
			case APPEAR -> 0.3f * progress();
			// Six pulses between 0.3 and 0.45.
			case IDLE -> 0.3f + 0.15f * (float) Math.abs(Math.sin(progress() * Math.PI * 6));
			// Ends at 1, matching OPEN, so there is no jump.
			case CHARGE -> 0.45f + 0.55f * progress();
			case OPEN -> 1f;
			case SHOWCASE -> 0.8f - 0.3f * progress();
		};
	}

	private static long now() {
		return System.currentTimeMillis();
	}
}
