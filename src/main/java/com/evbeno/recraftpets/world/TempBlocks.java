package com.evbeno.recraftpets.world;

import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.event.ServerStoppingEvent;
import com.evbeno.recraftpets.platform.event.ServerTickEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Temporary blocks: placed for a number of ticks, then the original state is restored,
 * but only if the block is still the one that was placed.
 */
public final class TempBlocks {

	private record Entry(class_5321<class_1937> dim, class_2338 pos, class_2680 original, class_2680 placed) {
	}

	/**
	 * Entries are keyed by position alone, so a position is held in at most one dimension at a
	 * time.
	 */
	private static final Map<class_2338, Entry> HELD = new HashMap<>();

	/** Tick at which each position expires. */
	private static final Map<class_2338, Long> DUE = new HashMap<>();

	private static long now;

	private TempBlocks() {
	}

	public static boolean place(class_3218 level, class_2338 pos, class_2680 state, int ticks) {
		return place(level, pos, state, ticks, true);
	}

	/**
	 * Places a temporary block. Positions with a block entity are refused. If the position is
	 * already held, the first original state is kept and the timer is reset.
	 */
	public static boolean place(class_3218 level, class_2338 pos, class_2680 state, int ticks, boolean notify) {
		class_2338 key = pos.method_10062();
		class_2680 old = level.method_8320(key);

		// A refusal happens before either map is touched.
		if (level.method_8321(key) != null) {
			return false;
		}

		Entry held = HELD.get(key);
		// If the position is held in another dimension, that block is restored there first, but
		// only if it is loaded and unchanged. The call is then treated as a fresh placement.
		if (held != null && !held.dim().equals(level.method_27983())) {
			MinecraftServer server = Platform.server();
			class_3218 prev = server == null ? null : server.method_3847(held.dim());
			if (prev != null && prev.method_8477(key) && prev.method_8320(key).equals(held.placed())) {
				prev.method_8501(key, held.original());
			}
			held = null;
		}
		// Keeping the first original makes expiry restore the block from before any temporary
		// placement, not an earlier temporary one.
		if (held != null) {
			setRaw(level, key, state, notify);
			HELD.put(key, new Entry(held.dim(), key, held.original(), state));
		} else {
			setRaw(level, key, state, notify);
			HELD.put(key, new Entry(level.method_27983(), key, old, state));
		}
		// Due times use this class's own tick counter. Durations under 1 become 1, and placing
		// again resets the timer.
		DUE.put(key, now + Math.max(1, ticks));
		return true;
	}

	private static void setRaw(class_3218 level, class_2338 pos, class_2680 state, boolean notify) {
		if (notify) {
			level.method_8501(pos, state);
		} else {
			level.method_8652(pos, state, 18);
		}
	}

	public static int held() {
		return HELD.size();
	}

	public static void onServerTick(ServerTickEvent.Post e) {
		// The counter advances even when nothing is held, so later due times stay relative to the
		// same clock.
		now++;
		if (DUE.isEmpty()) {
			return;
		}
		// Expired positions are collected first, because removing from DUE while iterating its
		// entry set would throw.
		Deque<class_2338> expired = null;
		for (Map.Entry<class_2338, Long> d : DUE.entrySet()) {
			if (d.getValue() > now) {
				continue;
			}
			if (expired == null) {
				expired = new ArrayDeque<>();
			}
			expired.add(d.getKey());
		}
		if (expired == null) {
			return;
		}
		MinecraftServer server = Platform.server();
		for (class_2338 p : expired) {
			DUE.remove(p);
			Entry en = HELD.remove(p);
			// The entry is discarded even when nothing can be restored, so the placed block stays.
			if (en == null || server == null) {
				continue;
			}
			class_3218 lvl = server.method_3847(en.dim());
			// For an unloaded position the entry is dropped and the placed block stays.
			if (lvl == null || !lvl.method_8477(p)) {
				continue;
			}
			// Only restore if the block is still the one we placed.
			if (lvl.method_8320(p).equals(en.placed())) {
				lvl.method_8501(p, en.original());
			}
		}
	}

	/** Restores every held block before the server shuts down. */
	public static void onServerStopping(ServerStoppingEvent e) {
		for (Entry en : HELD.values()) {
			class_3218 lvl = e.getServer().method_3847(en.dim());
			if (lvl != null && lvl.method_8477(en.pos()) && lvl.method_8320(en.pos()).equals(en.placed())) {
				lvl.method_8501(en.pos(), en.original());
			}
		}
		// The maps are static, so clearing them keeps entries from carrying over to the next
		// server start.
		HELD.clear();
		DUE.clear();
	}
}
