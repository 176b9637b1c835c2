package com.evbeno.recraftpets.entity;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.registry.ModSounds;

import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;

public class CompanionEntity extends class_1321 implements GeoEntity, PetVisual {
	private static final class_2940<String> SPECIAL = class_2945
			.method_12791(CompanionEntity.class, class_2943.field_13326);
	private static final class_2940<Integer> COMBAT = class_2945.method_12791(CompanionEntity.class,
			class_2943.field_13327);
	private static final class_2940<Integer> HIT_SEQ = class_2945.method_12791(CompanionEntity.class,
			class_2943.field_13327);

	private String specialClip = null;
	private int specialTicks = 0;
	private int combatTicks = 0;

	private int mountAttackLock = 0;
	private boolean mountBiteQueued = false;

	private int dashTicks = 0;
	private class_243 dashVec = class_243.field_1353;
	private int dashCd = 0;
	private boolean dashFull = false;

	private boolean breathing = false;

	private boolean bounceArmed = false;
	private boolean bounceAirborne = false;

	private boolean flightMode = false;
	private int takeoffLift = 0;
	private double flightSurge = 0.0;

	private int channelAge = 0;

	private net.minecraft.class_1309 mawPrey = null;

	private int gatlingLeft = 0;
	private boolean gatlingArmed = false;
	private net.minecraft.class_1657 gatlingRider = null;

	private final java.util.ArrayDeque<int[]> pendingSounds = new java.util.ArrayDeque<>();

	private final java.util.ArrayList<String> pendingNames = new java.util.ArrayList<>();

	/**
	 * Stops the gatling; starts the cooldown.
	 */
	private void stopGatling() {
		if (!gatlingArmed)
			return;
		gatlingArmed = false;
		gatlingLeft = 0;
		gatlingRider = null;
		armCooldown(method_5642() instanceof net.minecraft.class_1657 m ? m : null,
				1);
	}

	/**
	 * Gatling: fires bursts while the rider stays mounted, then runs out and
	 * ENDS the spell with the cooldown.
	 */
	private void tickGatling() {
		if (gatlingLeft <= 0)
			return;
		if (!(method_37908() instanceof net.minecraft.class_3218 sl))
			return;
		net.minecraft.class_1657 rider = gatlingRider != null ? gatlingRider
				: method_5642() instanceof net.minecraft.class_1657 m ? m : null;
		if (rider == null || method_5642() != rider) {
			stopGatling();
			return;
		}
		if (--gatlingLeft <= 0) {
			stopGatling();
			return;
		}
		net.minecraft.class_243 d = rider.method_5720().method_1029();
		net.minecraft.class_243 from = muzzlePoint(d);
		for (int k = 0; k < 3; k++) {
			net.minecraft.class_243 dd = d
					.method_1031((sl.field_9229.method_43058() - 0.5) * 0.16,
							(sl.field_9229.method_43058() - 0.5) * 0.16,
							(sl.field_9229.method_43058() - 0.5) * 0.16)
					.method_1029();
			net.minecraft.class_1680 ball = new net.minecraft.class_1680(sl, this);
			ball.method_5814(from.field_1352, from.field_1351, from.field_1350);
			ball.method_18799(dd.method_1021(1.6));
			ball.method_16940(new net.minecraft.class_1799(net.minecraft.class_1802.field_8777));
			sl.method_8649(ball);
		}
		if (gatlingLeft % 3 == 0)
			com.evbeno.recraftpets.network.FxPacket.play(sl, "mochi_gatling", from, d, 0, 1.0);
		if (gatlingLeft % 6 == 0)
			sl.method_43128(null, method_23317(), method_23318(), method_23321(),
					net.minecraft.class_3417.field_15148, net.minecraft.class_3419.field_15248, 0.6f, 1.7f);
	}

	/**
	 * Champi : tire un projectile dans la direction du regard.
	 */
	private boolean mushroomShot(net.minecraft.class_1657 rider) {
		if (!(method_37908() instanceof net.minecraft.class_3218 sl))
			return false;
		net.minecraft.class_243 d = (rider != null ? rider : this).method_5720().method_1029();
		net.minecraft.class_243 from = muzzlePoint(d);
		net.minecraft.class_1680 ball = new net.minecraft.class_1680(sl, this);
		ball.method_5814(from.field_1352, from.field_1351, from.field_1350);
		ball.method_18799(d.method_1021(1.3));
		ball.method_16940(new net.minecraft.class_1799(net.minecraft.class_1802.field_17517));
		sl.method_8649(ball);
		com.evbeno.recraftpets.network.FxPacket.play(sl, "champi_shot", from, d, 0, 1.0);
		sl.method_43128(null, method_23317(), method_23318(), method_23321(),
				net.minecraft.class_3417.field_21903, net.minecraft.class_3419.field_15248, 1.0f, 1.3f);
		return true;
	}

	/**
	 * Bonus de rayon des spores, selon la puissance du propriétaire.
	 */
	double sporeBonus() {
		return ownerPower("spore_radius", 0.0);
	}

	/**
	 * Polymorphe les créatures éligibles proches (3 s + swarm_power, 5 s max).
	 */
	private boolean polymorph(net.minecraft.class_1657 rider) {
		if (!(method_37908() instanceof net.minecraft.class_3218 sl))
			return false;
		int ticks = (int) Math.round(20.0 * Math.min(5.0, 3.0 + ownerPower("swarm_power", 0.0)));
		com.evbeno.recraftpets.network.FxPacket.play(sl, "monarch_polymorph", method_19538(), null, 0, 1.0);
		for (net.minecraft.class_1309 v : livingAround(6.0)) {
			if (!com.evbeno.recraftpets.world.Polymorph.eligible(v))
				continue;
			com.evbeno.recraftpets.world.Polymorph.cast(sl, v, ticks);
		}
		return true;
	}

	/**
	 * Talent multiplier from the rider's ascension rank for this pet; 1.0 when
	 * the rider is not a server player.
	 */
	private double talentMult(net.minecraft.class_1657 rider) {
		if (rider instanceof net.minecraft.class_3222 sp) {
			var prf = com.evbeno.recraftpets.data.PetProfileStore.getOrLoad(sp.method_5667(),
					sp.method_7334().getName());
			return com.evbeno.recraftpets.progression.Ascension.talentMultiplier(
					prf.getAscensionRank(getPetId()));
		}
		return 1.0;
	}

	/**
	 * Mount special: AoE damage + knockback around the pet, with a ring,
	 * particles and sound in the pet's accent color.
	 */
	private boolean mountSurge(net.minecraft.class_1657 rider) {
		if (!(method_37908() instanceof net.minecraft.class_3218 sl))
			return false;
		double r = 4.5;
		java.util.List<net.minecraft.class_1588> targets = sl.method_8390(net.minecraft.class_1588.class,
				method_5829().method_1014(r), m -> m.method_5805() && m.method_5858(this) <= r * r);
		float dmg = (float) method_26825(net.minecraft.class_5134.field_23721);
		for (net.minecraft.class_1588 t : targets) {
			t.method_5643(sl.method_48963().method_48815(this, rider), dmg);
			t.method_6005(0.7, method_23317() - t.method_23317(),
					method_23321() - t.method_23321());
		}
		// Feedback tinted with the pet's accent color.
		int ac = mountAccent();
		double ty = method_23318() + 0.4;
		sl.method_14199(part(com.evbeno.recraftpets.registry.ModParticles.SHOCKRING.get(), ac,
				(float) (r * 0.9)), method_23317(), ty + 0.2, method_23321(),
				1, 0, 0, 0, 0);
		sl.method_14199(foxfire(ac, 1.2f), method_23317(), ty + 0.4, method_23321(),
				16, r * 0.4, 0.3, r * 0.4, 0.02);
		sl.method_43128(null, method_23317(), method_23318(), method_23321(),
				net.minecraft.class_3417.field_14858, net.minecraft.class_3419.field_15248, 0.9f, 1.3f);
		triggerCombat(1, 10);
		return true;
	}

	/** Accent color per pet, for mount ability effects. */
	private int mountAccent() {
		return switch (getPetId()) {
			case "wyrmling" -> 0xFF7A2E;
			case "griffon" -> 0xE8F0FF;
			case "rexy" -> 0xFFD76A;
			case "nimbus" -> 0x9FE8FF;
			case "givre" -> 0x8CD2F0;
			case "medusa" -> 0xBEFFD6;
			case "cerf" -> 0xFFE9A8;
			case "astrael" -> 0xFFFADE;
			case "chroma" -> 0xFFFFFF;
			case "papillon_monarque" -> 0xFFC0E0;
			case "mochi" -> 0xFFD0E0;
			case "champi" -> 0xB0FFD2;
			case "galet" -> 0xC8C8C8;
			case "plumette" -> 0xD6FAFF;
			default -> 0xFFA850;
		};
	}

	/**
	 * Short horizontal dash along the rider's look direction, with a 2 s
	 * cooldown.
	 */
	public void startMountDash(net.minecraft.class_1657 rider) {
		if (rider == null || dashTicks > 0 || field_6012 < dashCd)
			return;
		net.minecraft.class_243 f = rider.method_5720();
		double len = Math.sqrt(f.field_1352 * f.field_1352 + f.field_1350 * f.field_1350);
		if (len < 0.0001)
			len = 1.0;
		double sp = 1.15;
		dashVec = new net.minecraft.class_243(f.field_1352 / len * sp, 0, f.field_1350 / len * sp);
		dashFull = false;
		dashTicks = 6; // ~0.3 s
		dashCd = field_6012 + 40; // 2 s cooldown
		field_6037 = true;
	}

	/**
	 * Plumette: grapple = quick dash along the full look direction,
	 * 8 ticks, 45-tick cooldown.
	 */
	public void startGrapple(net.minecraft.class_1657 rider) {
		if (rider == null || dashTicks > 0 || field_6012 < dashCd)
			return;
		net.minecraft.class_243 look = rider.method_5720();
		double sp = 1.4;
		dashVec = look.method_1029().method_1021(sp);
		dashFull = true;
		dashTicks = 8;
		dashCd = field_6012 + 45;
		field_6037 = true;
	}

	/**
	 * Client side of the mount ability (index 0): bounce, grapple or dash.
	 */
	public void clientMountAbility(net.minecraft.class_1657 rider, int which) {
		if (!isRideableNow() || method_5642() != rider || which != 0)
			return;
		String id = getPetId();
		if ("mochi".equals(id))
			startBounce(rider);
		else if ("plumette".equals(id))
			startGrapple(rider);
		else if (usesGenericDash(id))
			startMountDash(rider);
	}

	/** Pets using the common short dash. */
	public static boolean usesGenericDash(String id) {
		return switch (id) {
			case "kitsune", "cerf" -> true;
			default -> false;
		};
	}

	/** Channeled V ability (Mochi). */
	public static boolean channeledV(String id) {
		return "mochi".equals(id);
	}

	/** Channeled R ability (Wyrmling, Givre, Wisp, Medusa, Chroma). */
	public static boolean channeledR(String id) {
		return switch (id) {
			case "wyrmling", "givre", "wisp", "medusa", "chroma" -> true;
			default -> false;
		};
	}

	public boolean isDashing() {
		return dashTicks > 0;
	}

	/** Tinted foxfire particle. */
	private static com.evbeno.recraftpets.particle.TintedParticleOptions foxfire(int c, float s) {
		return com.evbeno.recraftpets.particle.TintedParticleOptions
				.of(com.evbeno.recraftpets.registry.ModParticles.FOXFIRE.get(), c, s);
	}

	private static com.evbeno.recraftpets.particle.TintedParticleOptions part(
			net.minecraft.class_2396<com.evbeno.recraftpets.particle.TintedParticleOptions> t, int c, float s) {
		return com.evbeno.recraftpets.particle.TintedParticleOptions.of(t, c, s);
	}

	/**
	 * Mounted dash: damages and knocks back hostile mobs along its path, with
	 * a cast effect.
	 */
	private boolean mountDash(net.minecraft.class_1657 rider) {
		// Kitsune: remember the position/yaw BEFORE the dash.
		net.minecraft.class_243 from = method_19538();
		float yaw = method_36454();
		startMountDash(rider);
		if (!(method_37908() instanceof net.minecraft.class_3218 sl))
			return true;
		net.minecraft.class_243 look = rider.method_5720();
		double len = 5.0;
		net.minecraft.class_238 box = method_5829().method_1012(look.field_1352 * len, 0.5, look.field_1350 * len)
				.method_1014(0.8);

		// Hit hostile mobs along the dash path.
		float sdm = (float) method_26825(net.minecraft.class_5134.field_23721);
		for (net.minecraft.class_1588 m : sl.method_8390(net.minecraft.class_1588.class, box,
				m -> m.method_5805())) {
			m.method_5643(sl.method_48963().method_48815(this, rider), sdm);
			m.method_6005(0.5, -look.field_1352, -look.field_1350);
		}

		// Kitsune: cast effect and dash talents.
		double py = method_23318() + method_17682() * 0.45;
		if ("kitsune".equals(getPetId())) {
			com.evbeno.recraftpets.network.FxPacket.play(sl, "kitsune_dash_cast",
					new net.minecraft.class_243(method_23317(), py, method_23321()),
					look, 0, 1.0);
			com.evbeno.recraftpets.talent.KitsuneTalents.onDash(rider, from, yaw);
		} else {
			sl.method_14199(foxfire(mountAccent(), 1.3f), // pet accent color
					method_23317(), py, method_23321(), 26, 0.35, 0.3, 0.35, 0.02);
		}
		return true;
	}

	/**
	 * Mount special — shock wave.
	 * AoE damage + knockback on nearby hostile mobs.
	 */
	private boolean mountNova(net.minecraft.class_1657 rider) {
		if (!(method_37908() instanceof net.minecraft.class_3218 sl))
			return false;
		double r = 4.5;
		java.util.List<net.minecraft.class_1588> targets = sl.method_8390(net.minecraft.class_1588.class,
				method_5829().method_1014(r), m -> m.method_5805() && m.method_5858(this) <= r * r);
		float dmg = (float) method_26825(net.minecraft.class_5134.field_23721);
		for (net.minecraft.class_1588 t : targets) {
			t.method_5643(sl.method_48963().method_48815(this, rider), dmg);
			t.method_6005(0.6, method_23317() - t.method_23317(), method_23321() - t.method_23321());
		}
		double ty = method_23318() + 0.4;
		sl.method_14199(part(com.evbeno.recraftpets.registry.ModParticles.SHOCKRING.get(), 0xFFA850,
				(float) (r * 0.9)), method_23317(), ty + 0.2, method_23321(),
				1, 0, 0, 0, 0);
		sl.method_14199(foxfire(0xFFCE80, 1.2f), method_23317(), ty + 0.4, method_23321(),
				16, r * 0.4, 0.3, r * 0.4, 0.02);
		sl.method_43128(null, method_23317(), method_23318(), method_23321(),
				net.minecraft.class_3417.field_14858, net.minecraft.class_3419.field_15248, 0.9f, 1.5f);
		triggerCombat(1, 10);
		return true;
	}

	@Override
	public void method_6078(net.minecraft.class_1282 source) {
		if (!method_37908().field_9236) {
			field_6011.method_12778(COMBAT, 0);
			com.evbeno.recraftpets.pet.CompanionManager.onCompanionDeath(this);
			dismissAllies();
			if (method_37908() instanceof net.minecraft.class_3218 sl)
				spitAll(sl);
		}
		super.method_6078(source);
	}

	@Override
	public void method_5650(net.minecraft.class_1297.class_5529 reason) {
		if (!method_37908().field_9236)
			dismissAllies();
		// Removed for good: everything in the stomach is spat out.
		if (reason.method_31486() && method_37908() instanceof net.minecraft.class_3218 sl)
			spitAll(sl);
		super.method_5650(reason);
	}

	@Override
	public boolean method_5753() {
		// Wyrmling is fire immune.
		return "wyrmling".equals(getPetId()) || super.method_5753();
	}

	@Override
	public boolean method_6121(net.minecraft.class_1297 target) {
		// Attack animation on every melee hit, whatever its source.
		triggerCombat(1, 10);
		return super.method_6121(target);
	}

	@Override
	public boolean method_5643(net.minecraft.class_1282 source, float amount) {
		net.minecraft.class_1297 attacker = source.method_5529();
		if (attacker instanceof net.minecraft.class_1657 p && (method_6171(p) || method_5626(p)))
			return false; // no damage from the owner or a rider
		boolean hit = super.method_5643(source, amount);
		if (hit && !method_37908().field_9236 && method_5805()) {
			triggerCombat(2, 8);
		}
		return hit;
	}

	@Override
	public void method_5980(@Nullable class_1309 target) {
		// Alert only when a target is acquired while there was none.
		net.minecraft.class_1309 was = method_5968();
		super.method_5980(target);
		if (target != null && was == null && !method_37908().field_9236) {
			triggerCombat(3, 12);
		}
	}

	/**
	 * Order to eat — eating animation (driven server → synchronized clients).
	 */
	public void playEat() {
		if (!method_37908().field_9236)
			triggerCombat(4, 24); // bites
	}

	/**
	 * Applies the combat stats (HP/attack) from the progression config, scaled
	 * by ascension and the pet's own multipliers.
	 */
	public void applyCombatStats(int stage, int level) {
		var cfg = com.evbeno.recraftpets.config.ProgressionConfig.get();
		// Ascension multiplies HP/DMG, plus the pet's tuning (def.hpMul/dmgMul).
		var def = com.evbeno.recraftpets.pet.PetCatalog.get(getPetId());
		double am = com.evbeno.recraftpets.progression.Ascension.talentMultiplier(getAscension());
		double hpMul = def != null ? def.hpMul : 1.0;
		double dMul = def != null ? def.dmgMul : 1.0;
		double hp = cfg.companionHealth(stage, level) * am * hpMul;
		double dmg = cfg.companionDamage(stage, level) * am * dMul;
		var hpA = method_5996(net.minecraft.class_5134.field_23716);
		var atk = method_5996(net.minecraft.class_5134.field_23721);
		if (hpA != null)
			hpA.method_6192(hp);
		if (atk != null)
			atk.method_6192(dmg);
		if (method_6032() > hp)
			method_6033((float) hp); // clamp current health to the new max
	}

	/**
	 * Sets the synced COMBAT state for some ticks. An attack (state 1) also
	 * increments HIT_SEQ, so clients can time their impact effects to it.
	 */
	private void triggerCombat(int state, int ticks) {
		// ne pas écraser une attaque en cours par une blessure/alerte/repas.
		if (field_6011.method_12789(COMBAT) == 1 && state != 1 && combatTicks > 0)
			return;
		field_6011.method_12778(COMBAT, state);
		if (state == 1)
			field_6011.method_12778(HIT_SEQ, field_6011.method_12789(HIT_SEQ) + 1);
		// une attaque dure au moins la longueur de son clip.
		if (state == 1)
			ticks = Math.max(ticks, attackWindowTicks());
		// Minimum 1 tick — otherwise the state would never be cleared.
		combatTicks = Math.max(1, ticks);
		// Sounds; the attack sound follows the animation cues.
		switch (state) {
			case 1 -> cueSound("attack", "hit");
			case 2 -> playPetSound("hurt", 0f);
			case 3 -> playPetSound("alert", 0f);
			case 4 -> playPetSound("eat", 0f);
			default -> {
			}
		}
	}

	private int attackWindowTicks() {
		ModelManifests.Manifest m = ModelManifests.get(modelName());
		PetDef def = PetCatalog.get(getPetId());
		ModelManifests.Animation clipAnim = m == null ? null : m.animation(anim(def == null ? null : def.attackAnimation, "attack"));
		int clip = clipAnim != null ? (int) Math.ceil(clipAnim.length * 20.0) : 10;
		return clip + 4; // durée du clip + 4 ticks de marge
	}

	private String modelName() {
		PetDef def = PetCatalog.get(getPetId());
		return PetProgression.stageView(def, getStage()).model();
	}

	private void cueSound(String animation, String sound) {
		if (method_37908().field_9236)
			return;
		ModelManifests.Manifest m = ModelManifests.get(modelName());
		if (m == null)
			return;
		int at = m.cueTicks(animation, sound);
		if (at < 0)
			return; // aucun cue : pas de son
		if (at == 0) {
			playPetSound(sound, 0f);
		} else {
			// sons déclenchés en différé par tickPendingSounds().
			pendingNames.add(sound);
			pendingSounds.add(new int[] { at, pendingNames.size() - 1 });
		}
	}

	/**
	 * Server side: decrement the pending sounds; emit when they reach 0.
	 * Called during the main tick.
	 */
	private void tickPendingSounds() {
		if (pendingSounds.isEmpty())
			return;
		int n = pendingSounds.size();
		for (int i = 0; i < n; i++) {
			int[] p = pendingSounds.poll();
			if (p == null)
				break;
			if (--p[0] <= 0)
				playPetSound(pendingNames.get(p[1]), 0f);
			else
				pendingSounds.add(p);
		}
		if (pendingSounds.isEmpty())
			pendingNames.clear();
	}

	/**
	 * Emits a pet SOUND at its position: the pet's mod voice, else its per-pet
	 * sound, else the generic mod sound of that name (not in vanilla-only
	 * mode). Pitch follows the pet stage.
	 */
	public void playPetSound(String key, float pitch) {
		if (method_37908().field_9236)
			return;
		net.minecraft.class_3414 ev = com.evbeno.recraftpets.sound.PetSounds.modVoice(getPetId(), key);
		if (ev == null)
			ev = com.evbeno.recraftpets.sound.PetSounds.forPet(getPetId(), key);
		if (ev == null) {
			if (com.evbeno.recraftpets.sound.PetSounds.vanillaOnly())
				return; // pas de son de remplacement générique
			com.evbeno.recraftpets.platform.DeferredHolder<net.minecraft.class_3414, net.minecraft.class_3414> h = ModSounds
					.byName(key);
			if (h == null)
				return;
			ev = h.get();
		}
		playAt(ev, pitch);
	}

	private void playAt(net.minecraft.class_3414 ev, float pitch) {
		playAt(ev, pitch, 1f);
	}

	private void playAt(net.minecraft.class_3414 ev, float pitch, float volume) {
		if (volume <= 0.001f)
			return;
		float p = ModSounds.pitchForStage(getStage()) + pitch;
		method_37908().method_43128(null, method_23317(), method_23318(),
				method_23321(), ev, net.minecraft.class_3419.field_15254,
				volume, Math.max(0.5f, p));
	}

	/**
	 * Joue le son d'une abilité du pet (son du mod, sinon celui de l'espèce),
	 * au volume défini pour cette abilité.
	 */
	private void playAbilitySound(String key) {
		if (method_37908().field_9236)
			return;
		net.minecraft.class_3414 ev = com.evbeno.recraftpets.sound.PetSounds.modAbility(getPetId(), key);
		if (ev == null)
			ev = com.evbeno.recraftpets.sound.PetSounds.forAbility(getPetId(), key);
		if (ev != null)
			playAt(ev, 0f, com.evbeno.recraftpets.sound.PetSounds.abilityVolume(getPetId(), key));
	}

	@Override
	public void method_6007() {
		// Server: a pet without a valid, known id despawns.
		if (!method_37908().field_9236) {
			String sid = getPetId();
			if (sid == null || sid.isBlank() || com.evbeno.recraftpets.pet.PetCatalog.get(sid) == null) {
				method_31472();
				return;
			}
		}
		super.method_6007();

		if (!method_37908().field_9236)
			tickStomachGuard();
		if (method_37908().field_9236) {
			// Client : âge du cast de l'abilité channelée en cours.
			if (channelKindClient() >= 0)
				channelAge++;
			else
				channelAge = 0;
			tickChannelEnd();
			breathStreamTick();
			tickFlight();
			tickBallRoll();
			ShinySparkle.tick(this, isShinyPet()); // scintillement esthétique
			return;
		}
		if (combatTicks > 0 && --combatTicks == 0)
			field_6011.method_12778(COMBAT, 0);
		tickPendingSounds();
		tickFleeing();
		tickMaw();

		if (specialTicks > 0) {
			if (--specialTicks == 0) {
				specialClip = null;
				field_6011.method_12778(SPECIAL, "");
			}
		}

		// Dans l'eau (hors monture) : vitesse verticale inchangée, vitesse
		// horizontale ajustée pour la nage.
		if (method_5799() && !method_5782()) {
			net.minecraft.class_243 v = method_18798();
			net.minecraft.class_243 h = swimHorizontal(v);
			method_18800(h.field_1352, v.field_1351, h.field_1350);
		}

		tickComets();
		tickAllies();
		tickGatling();
		tickTentacles();
		tickSoulBeacon();
		if (mountAttackLock > 0)
			mountAttackLock--;
		if (mountAttackLock == 0 && mountBiteQueued) {
			mountBiteQueued = false;
			if (method_5642() instanceof net.minecraft.class_1657 rider)
				tryMountBite(rider);
		}
		// Fin de canalisage si plus monté.
		if (breathing && !(method_5642() instanceof net.minecraft.class_1657))
			stopBreath();
		// Plus monté : la proie est relâchée.
		if (mawPrey != null && !(method_5642() instanceof net.minecraft.class_1657))
			clearMaw();
		// Mochi V "Bounce": impact dès le premier contact au sol après l'envol.
		if (bounceArmed) {
			if (!method_24828())
				bounceAirborne = true;
			else if (bounceAirborne) {
				bounceArmed = false;
				bounceAirborne = false;
				mochiImpact();
			}
		}
		// Flying mount without a player rider: flight off.
		if (isFlyingMount() && !(method_5642() instanceof net.minecraft.class_1657)) {
			if (this.method_5740())
				method_5875(false);
			flightMode = false;
			takeoffLift = 0;
			flightSurge = 0;
			resetDiveFlight();
		}

		if (!method_5782()) {
			net.minecraft.class_1309 owner = method_35057();
			// Trop loin du propriétaire (plus de 32 blocs) : téléportation
			// auprès de lui.
			if (owner != null && owner.method_37908() == method_37908()
					&& method_5858(owner) > 32 * 32) {
				if (method_24345())
					method_24346(false);
				method_5808(owner.method_23317(), owner.method_23318(),
						owner.method_23321(), method_36454(), method_36455());
				method_5942().method_6340();
				// et abandon de la cible en cours.
				method_5980(null);
			}
		}
	}

	private static boolean notBlank(String s) {
		return s != null && !s.isBlank();
	}

}
