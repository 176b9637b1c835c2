package com.evbeno.recraftpets.entity;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.registry.ModParticles;
import com.evbeno.recraftpets.world.TempBlocks;
import com.evbeno.recraftpets.world.Tornado;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_4081;
import net.minecraft.class_5689;
import net.minecraft.class_5691;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * A tameable, rideable companion pet that carries the player's pet look ({@link PetVisual}) and
 * casts special abilities.
 */
public class CompanionEntity extends class_1321 implements GeoEntity, PetVisual {
    /** Synced id of the special animation clip currently playing ("" when none). */
    private static final class_2940<String> SPECIAL = class_2945.method_12791(CompanionEntity.class,
            class_2943.field_13326);
    private String specialClip;
    private int specialTicks;

    /** Maw capture state — the rexy bite: the prey is held in this companion's mouth (server-side). */
    private class_1309 mawPrey;
    private class_1657 mawRider;
    private int mawCatchIn = -1;
    private int mawTicks;

    // ---- special abilities ----

    /** Prism nova — burns, slows and poisons every mob around, with a rainbow shard burst and a
     * shock ring. */
    private boolean prismNova(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 5.0 + this.ownerPower("prism_power", 0);
        for (class_1309 mob : livingAround(r)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), (float) (4.0 * talentMult(rider)));
            mob.method_5639(3);
            effect(mob, class_1294.field_5909, 80, 3); // slowness
            effect(mob, class_1294.field_5899, 80, 1); // poison
        }
        // rainbow shard burst
        int[] shards = {0xFF5050, 0xFFB040, 0xFFF040, 0x50FF80, 0x50C0FF, 0xC060FF};
        for (int c : shards)
            level.method_14199(part(ModParticles.SHARD.get(), c, 1.2F), this.method_23317(),
                    this.method_23318() + 0.6, this.method_23321(), 12, r * 0.4, 0.3, r * 0.4, 0.05);
        level.method_14199(part(ModParticles.SHOCKRING.get(), 0xFFFFFF, (float) (r * 0.9)), this.method_23317(),
                this.method_23318() + 0.3, this.method_23321(), 1, 0, 0, 0, 0);
        return true;
    }

    /** Champilier spore bloom — heals the companion, the rider and nearby players, grants them
     * regeneration and purges one harmful effect from the rider. */
    private boolean sporeCloud(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 5.0 + this.ownerPower("spore_radius", 0);
        float heal = 6.0F + (float) this.ownerPower("spore_secs", 0);
        this.method_6025(heal);
        if (rider != null) {
            rider.method_6025(heal);
            effect(rider, class_1294.field_5924, 140, 1);
            removeOneBad(rider);
        }
        for (class_1657 other : level.method_18467(class_1657.class, this.method_5829().method_1014(r))) {
            if (other == rider) continue;
            other.method_6025(heal);
            effect(other, class_1294.field_5924, 120, 0);
        }
        FxPacket.play(level, "champi_bloom", this.method_19538(), null, 0, r / 5.0);
        return true;
    }

    /** Champilier spores — a burst that damages and poisons nearby mobs and pushes them away, plus a
     * wide spore cloud. */
    private boolean sporeBurst(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 5.0 + this.ownerPower("spore_radius", 0);
        for (class_1309 mob : livingAround(r)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), (float) (3.0 * talentMult(rider)));
            effect(mob, class_1294.field_5899, 120, 2);
            mob.method_6005(0.5, this.method_23317() - mob.method_23317(),
                    this.method_23321() - mob.method_23321());
        }
        level.method_14199(part(ModParticles.SPORE.get(), 0xBEFFD6, 1.4F), this.method_23317(),
                this.method_23318() + 0.6, this.method_23321(), 60, r * 0.6, 0.4, r * 0.6, 0.06);
        level.method_14199(part(ModParticles.SHOCKRING.get(), 0xB0FFD2, (float) (r * 0.8)), this.method_23317(),
                this.method_23318() + 0.3, this.method_23321(), 1, 0, 0, 0, 0);
        return true;
    }

    /** Galetalpa stone spikes — a widening wedge of temporary pointed-dripstone spikes erupts ahead
     * along the look direction, damaging each mob they touch once. */
    private boolean stoneSpikes(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        class_243 look = (rider != null ? (net.minecraft.class_1297) rider : (net.minecraft.class_1297) this)
                .method_5720().method_18805(1.0, 0.0, 1.0);
        if (look.method_1027() < 1.0e-4) look = new class_243(0, 0, 1);
        look = look.method_1029();
        class_243 side = new class_243(-look.field_1350, 0, look.field_1352);
        double dmg = 6.0 + this.ownerPower("quake_power", 0) * 2.0;
        int life = 100;
        java.util.Set<Integer> hit = new java.util.HashSet<>();
        class_2680 spike = ((class_2680) ((class_2680) net.minecraft.class_2246.field_28048.method_9564()
                .method_11657(class_5689.field_28050, net.minecraft.class_2350.field_11036))
                .method_11657(class_5689.field_28051, class_5691.field_28065));
        int placed = 0;
        for (int step = 1; step <= 6; step++) {
            for (int off = -step; off <= step; off += Math.max(1, step)) {
                class_243 at = this.method_19538().method_1019(look.method_1021(step * 1.4))
                        .method_1019(side.method_1021(off * 0.9));
                class_2338 base = groundAt(level, at);
                if (base == null) continue;
                if (!level.method_8320(base).method_45474()) continue; // only into replaceable blocks
                if (!TempBlocks.place(level, base, spike, life)) continue;
                placed++;
                // a 2-block pillar on every 4th spike for a taller silhouette
                if (placed % 4 == 0 && level.method_8320(base.method_10084()).method_45474()) {
                    class_2680 mid = (class_2680) ((class_2680) net.minecraft.class_2246.field_28048.method_9564()
                            .method_11657(class_5689.field_28050, net.minecraft.class_2350.field_11036))
                            .method_11657(class_5689.field_28051, class_5691.field_28066);
                    TempBlocks.place(level, base, mid, life, false);
                    TempBlocks.place(level, base.method_10084(), spike, life, false);
                }
                level.method_14199(new class_2388(net.minecraft.class_2398.field_11217,
                        net.minecraft.class_2246.field_28049.method_9564()),
                        base.method_10263() + 0.5, base.method_10264(), base.method_10260() + 0.5,
                        14, 0.25, 0.1, 0.25, 0.05);
                for (class_1309 mob : level.method_8390(class_1309.class,
                        new class_238(base).method_1014(0.6), this::isValidTarget)) {
                    if (!hit.add(mob.method_5628())) continue;
                    mob.method_5643(level.method_48963().method_48837(), (float) dmg);
                }
            }
        }
        FxPacket.play(level, "galet_spikes", this.method_19538(), look, 0, 1.0);
        level.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                net.minecraft.class_3417.field_28033, net.minecraft.class_3419.field_15248, 1.0F, 0.7F);
        if (hit.isEmpty()) { /* still a big visual */ }
        return true;
    }

    /** Find the first solid ground at a column near {@code at} (searching a few blocks down). */
    private class_2338 groundAt(class_3218 level, class_243 at) {
        class_2338 col = class_2338.method_49637(at.field_1352, this.method_23318() + 1.0, at.field_1350);
        for (int i = 0; i < 6; i++) {
            if (level.method_8320(col.method_10074()).method_26216(level, col.method_10074())) return col;
            col = col.method_10074();
        }
        return null;
    }

    /** Galetalpa quake pulse — damage, pop up and blind every mob near the companion, plus a
     * block-particle shock. */
    private boolean quake(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 4.5 + this.ownerPower("quake_power", 0);
        for (class_1309 mob : livingAround(r)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), (float) (5.0 * talentMult(rider)));
            mob.method_18800(mob.method_18798().field_1352, 0.7, mob.method_18798().field_1350); // pop
            mob.field_6037 = true;
            effect(mob, class_1294.field_5919, 60, 0);
        }
        net.minecraft.class_2680 below = level.method_8320(this.method_24515().method_10074());
        if (!below.method_26215())
            level.method_14199(new class_2388(net.minecraft.class_2398.field_11217, below),
                    this.method_23317(), this.method_23318() + 0.1, this.method_23321(),
                    50, r * 0.5, 0.2, r * 0.5, 0.2);
        level.method_14199(part(ModParticles.SHOCKRING.get(), 0xC8C8C8, (float) (r * 0.9)),
                this.method_23317(), this.method_23318() + 0.2, this.method_23321(), 1, 0, 0, 0, 0);
        return true;
    }

    /** Gust — a mount dash plus a wind shove along the rider's gaze, with a swirl of particles. */
    private boolean gust(class_1657 rider) {
        this.startMountDash(rider);
        if (!(this.method_37908() instanceof class_3218 level)) return true;
        class_243 look = rider.method_5720();
        for (class_1309 mob : livingAround(6.0)) {
            class_243 to = mob.method_19538().method_1020(this.method_19538());
            if (to.method_1033() < 0.1 || to.method_1029().method_1026(look) < 0.3) continue;
            mob.method_18800(look.field_1352 * 1.4, 0.8, look.field_1350 * 1.4);
            mob.field_6037 = true;
            mob.method_5643(level.method_48963().method_48815(this, rider), (float) (2.0 * talentMult(rider)));
        }
        level.method_14199(part(ModParticles.SWIRL.get(), 0xD6FAFF, 1.2F), this.method_23317(),
                this.method_23318() + this.method_17682() * 0.5, this.method_23321(), 24, 0.5, 0.5, 0.5, 0.1);
        return true;
    }

    /** Raidon tornado — conjure a {@link Tornado} at the aim point, resolved down to ground level. */
    private boolean tornado(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        class_243 aim = this.aimPoint(rider, 20.0);
        class_2338 g = class_2338.method_49637(aim.field_1352, aim.field_1351, aim.field_1350);
        // step down through air until a floor is found (max 8 below)
        for (int i = 0; i < 8 && level.method_8320(g.method_10074()).method_26215(); i++) g = g.method_10074();
        class_243 base = new class_243(aim.field_1352, g.method_10264(), aim.field_1350);
        Tornado.open(level, base, rider, this.talentMult(rider)
                * (1.0 + this.ownerPower("tornado_power", 0) * 0.15), spellTicks());
        return true;
    }

    /** Monarch pollen — every mob nearby is set to target another random mob (turns them on each
     * other) and the rider gets a heal+regen puff. */
    private boolean pollen(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 5.0 + this.ownerPower("pollen_power", 0);
        java.util.List<class_1309> mobs = livingAround(r);
        for (class_1309 mob : mobs)
            if (mob instanceof class_1308 m && !mobs.isEmpty()) {
                class_1309 other = mobs.get(this.field_5974.method_43048(mobs.size()));
                if (other != mob) m.method_5980(other); // infighting
            }
        if (rider != null) { rider.method_6025(3.0F); effect(rider, class_1294.field_5924, 80, 0); }
        FxPacket.play(level, "monarch_pollen", this.method_19538(), null, 0, r / 5.0);
        return true;
    }

    /** Monarch swarm — damages every mob around, weakening them and briefly lifting them, with a
     * cloud of glowing particles. */
    private boolean swarm(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 6.0 + this.ownerPower("swarm_power", 0);
        for (class_1309 mob : livingAround(r)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), (float) (2.5 * talentMult(rider)));
            effect(mob, class_1294.field_5911, 120, 1); // weakness
            effect(mob, class_1294.field_5902, 30, 0);  // brief levitation
        }
        for (int i = 0; i < 40; i++)
            level.method_14199(part(ModParticles.GLOW.get(), 0xFFC0E0, 1.0F), this.method_23317(),
                    this.method_23318() + 0.8, this.method_23321(), 1,
                    (this.field_5974.method_43058() - 0.5) * r, this.field_5974.method_43058() * 1.5,
                    (this.field_5974.method_43058() - 0.5) * r, 0.08);
        return true;
    }

    /** Cerf gore charge — the mount dash plus a blast that flings enemies ahead along the gaze. */
    private boolean goreCharge(class_1657 rider) {
        this.startMountDash(rider); // mount-dash movement
        if (!(this.method_37908() instanceof class_3218 level)) return true;
        class_243 look = rider.method_5720();
        for (class_1309 mob : livingAround(5.0)) {
            class_243 to = mob.method_19538().method_1020(this.method_19538());
            if (to.method_1033() < 0.1 || to.method_1029().method_1026(look) < 0.2) continue;
            mob.method_5643(level.method_48963().method_48815(this, rider),
                    (float) (7.0 * talentMult(rider)));
            mob.method_6005(5.0, -look.field_1352, -look.field_1350);
            mob.method_18800(mob.method_18798().field_1352, 0.55, mob.method_18798().field_1350);
            mob.field_6037 = true;
        }
        FxPacket.play(level, "cerf_gore_cast", this.method_19538(), look, 0, 1.0);
        return true;
    }

    /** Cerf heal aura — mend the rider and nearby players and purge one harmful effect from the rider. */
    private boolean healAura(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = 6.0 + ownerPower("heal_power", 0);
        float heal = (float) (4.0 + 2.0 * ownerPower("heal_power", 0));
        if (rider != null) {
            rider.method_6025(heal);
            effect(rider, class_1294.field_5924, 120, 1);
            removeOneBad(rider);
        }
        for (class_1657 p : level.method_18467(class_1657.class, this.method_5829().method_1014(r))) {
            if (p == rider) continue;
            p.method_6025(heal);
            effect(p, class_1294.field_5924, 100, 0);
        }
        FxPacket.play(level, "cerf_blessing", this.method_19538(), null, 0, r / 6.0);
        return true;
    }

    /** Remove the first harmful effect found on the entity. */
    private static void removeOneBad(class_1309 e) {
        for (class_1293 inst : e.method_6026())
            if (inst.method_5579().method_18792() == class_4081.field_18272) {
                e.method_6016(inst.method_5579());
                return;
            }
    }

    /** Griffon dive — dash and slam down at speed, damaging mobs ahead along the gaze. */
    private boolean dive(class_1657 rider) {
        this.startMountDash(rider);
        if (!this.method_24828()) this.method_18800(this.method_18798().field_1352, -1.2,
                this.method_18798().field_1350); // push it down
        if (!(this.method_37908() instanceof class_3218 level)) return true;
        class_243 look = rider.method_5720();
        for (class_1309 mob : livingAround(5.0)) {
            class_243 to = mob.method_19538().method_1020(this.method_19538());
            if (to.method_1033() < 0.1 || to.method_1029().method_1026(look) < 0.1) continue;
            mob.method_5643(level.method_48963().method_48815(this, rider),
                    (float) (6.0 * talentMult(rider)));
            mob.method_6005(0.6, -look.field_1352, -look.field_1350); // pushed along the gaze
        }
        return true;
    }

    /** Griffon scream — a knockback shock wave that also slows, weakens and scares off mobs around.
     * Paired with the scream cast animation and sound. */
    private boolean screech(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        double r = Math.min(10.0, 5.0 + this.ownerPower("screech_power", 0));
        for (class_1309 mob : livingAround(r)) {
            mob.method_6005(1.2, this.method_23317() - mob.method_23317(),
                    this.method_23321() - mob.method_23321()); // shove
            effect(mob, class_1294.field_5909, 80, 2);  // slowness
            effect(mob, class_1294.field_5911, 80, 1);  // weakness
            mob.method_5643(level.method_48963().method_48815(this, rider), (float) (2.0 * talentMult(rider)));
            flee(mob, 100); // panic
        }
        FxPacket.play(level, "griffon_screech", this.method_19538().method_1031(0, 1.0, 0), null, 0, r / 7.0);
        triggerSpecial("cast_screech");
        this.playAbilitySound("V");
        return true;
    }

    /** Rexy bite — starts the seize animation and schedules catching the target in the maw, where
     * {@link #tickMaw()} then holds and chews it. */
    private boolean ferociousBite(class_1657 rider) {
        if (mawPrey != null) return false; // already holding something
        class_1309 t = findBiteTarget(rider);
        this.triggerSpecial("cast_seize");
        if (this.method_37908() instanceof class_3218 level)
            FxPacket.play(level, "rexy_bite_cast", mouthPos(), rider.method_5720(), 0, 1.0);
        // Catch on the model's authored "catch" cue; fall back to a fixed delay without a manifest.
        com.evbeno.recraftpets.model.ModelManifests.Manifest mn =
                com.evbeno.recraftpets.model.ModelManifests.get(modelName());
        int catchAt = mn != null ? mn.cueTicks("cast_seize", "catch") : -1;
        mawCatchIn = catchAt >= 0 ? catchAt : 8; // ~0.4s
        mawPrey = t;
        mawTicks = 0;
        mawRider = rider;
        return true;
    }

    /** Ticks the rexy bite: SNAP the prey in the gape on catch, hold it there, then release. */
    private void tickMaw() {
        if (mawPrey == null && mawCatchIn < 0) return;
        if (!(this.method_37908() instanceof class_3218 level)) return;
        com.evbeno.recraftpets.model.ModelManifests.Manifest manifest =
                com.evbeno.recraftpets.model.ModelManifests.get(modelName());
        com.evbeno.recraftpets.pet.PetDef def =
                com.evbeno.recraftpets.pet.PetCatalog.get(getPetId());
        float scale = com.evbeno.recraftpets.pet.PetProgression.stageView(def, getStage()).worldScale();
        if (scale <= 0f) scale = def != null ? def.worldScale : 0.5f;
        class_243 mouth = com.evbeno.recraftpets.entity.MawHold.point(this, manifest, scale);
        // Phase 1 — count down to the moment the jaws close.
        if (mawCatchIn > 0) {
            if (--mawCatchIn == 0) {
                if (mawPrey == null || !mawPrey.method_5805()) { clearMaw(); return; }
                // Catch, then hold for a duration scaled by the owner's bite power while the
                // devour clip plays.
                com.evbeno.recraftpets.entity.MawHold.snap(level, mouth);
                int holdTicks = (int) Math.round(100.0 * Math.max(1.0, ownerPower("bite_power", 1.0)));
                mawTicks = holdTicks;
                this.field_6011.method_12778(SPECIAL, "cast_devour");
                specialClip = "cast_devour";
                specialTicks = Integer.MAX_VALUE; // the devour anim owns the jaws until the hold ends
            }
            return;
        }
        // Phase 2 — holding in the jaws; release when the time's up, the prey is gone, there is no
        // player controlling the mount, or the prey got too far away.
        if (mawPrey == null || !mawPrey.method_5805() || mawTicks <= 0
                || !(this.method_5642() instanceof class_1657) || mawPrey.method_5858(this) > 400) { clearMaw(); return; }
        // Chew on the devour clip's own "chew" cue, repeating once per clip length.
        com.evbeno.recraftpets.model.ModelManifests.Animation devour =
                manifest != null ? manifest.animation("cast_devour") : null;
        int holdLen = devour != null ? Math.max(1, (int) Math.round(devour.length * 20.0)) : 40;
        int chew = manifest != null ? manifest.cueTicks("cast_devour", "chew") : 8;
        boolean chewFrame = chew >= 0
                && (mawTicks % holdLen) == (holdLen - 1 - Math.min(chew, holdLen - 1));
        com.evbeno.recraftpets.entity.MawHold.tick(level, this, mawPrey, mouth,
                mawRider, talentMult(mawRider) * ownerPower("bite_power", 1.0), chewFrame);
        if (--mawTicks <= 0) clearMaw();
    }

    private void clearMaw() {
        mawPrey = null; mawRider = null; mawCatchIn = -1; mawTicks = 0;
        specialClip = null; specialTicks = 0;
        this.field_6011.method_12778(SPECIAL, "");
    }

    /** The companion's attack damage attribute scaled by {@code factor} and the owner's talents. */
    private float abilityDamage(class_1657 rider, double factor) {
        return (float) (this.method_26825(net.minecraft.class_5134.field_23721) * factor
                * talentMult(rider));
    }

    /** Dune dive — erupt where it stands, teleport up to 10 blocks ahead along the gaze, then erupt
     * again on arrival. Fails if the teleport finds no spot. */
    private boolean duneDive(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        class_243 look = rider.method_5720();
        class_243 origin = this.method_19538();
        class_243 dest = origin.method_1031(look.field_1352 * 10.0, 0, look.field_1350 * 10.0);
        FxPacket.play(level, "ecaille_dive", origin, null, 0, 1.0);
        burstAt(level, origin, rider, 6.0, 0.55); // the launch under its feet
        if (!this.method_6082(dest.field_1352, dest.field_1351, dest.field_1350, true)) return false;
        FxPacket.play(level, "ecaille_tunnel", this.method_19538(), this.method_19538().method_1020(origin),
                0, 1.0); // trail from the start point to the arrival
        burstAt(level, this.method_19538(), rider, 6.0, 0.55); // erupt on arrival
        level.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                net.minecraft.class_3417.field_15074, net.minecraft.class_3419.field_15248, 1.0F, 0.6F);
        triggerSpecial("cast_dive");
        return true;
    }

    /** Eruption blast — damages, lifts and blinds mobs around {@code at}; used by both dive ends. */
    private void burstAt(class_3218 level, class_243 at, class_1657 rider, double damage, double lift) {
        for (class_1309 mob : level.method_8390(class_1309.class,
                new class_238(at, at).method_1014(3.5), this::isValidTarget)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), abilityDamage(rider, damage / 6.0));
            mob.method_18799(mob.method_18798().method_1031(0, lift, 0));
            mob.field_6037 = true;
            effect(mob, net.minecraft.class_1294.field_5919, 60, 0);
        }
        FxPacket.play(level, "ecaille_burst", at, null, 0, 1.0);
    }

    /** Sandstorm — a sand cone along the gaze that damages, blinds and slows everything in it. */
    private boolean sandstorm(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        class_243 look = rider.method_5720().method_1029();
        int caught = 0;
        for (class_1309 mob : livingAround(9.0)) {
            class_243 to = mob.method_19538().method_1020(this.method_19538()).method_1029();
            if (to.method_1026(look) < 0.55) continue;           // outside the cone
            mob.method_5643(level.method_48963().method_48815(this, rider), abilityDamage(rider, 0.5));
            effect(mob, net.minecraft.class_1294.field_5919, 120, 0); // blindness
            effect(mob, net.minecraft.class_1294.field_5909, 120, 1); // slowness
            caught++;
        }
        FxPacket.play(level, "ecaille_sandstorm",
                this.method_19538().method_1031(0, 0.8, 0), look, 0, 1.0);
        triggerSpecial("cast_sand");
        return caught >= 0;
    }

    /** Molten vein — scorch along the gaze out to 9 blocks: damages and sets fire to anything in the
     * line, healing the companion a little per mob hit. */
    private boolean magmaVein(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        class_243 look = rider.method_5720().method_1029();
        class_238 box = this.method_5829().method_1012(look.field_1352 * 9.0, 1.0, look.field_1350 * 9.0)
                .method_1014(1.0);
        for (class_1309 mob : level.method_8390(class_1309.class, box, this::isValidTarget)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), abilityDamage(rider, 1.1));
            mob.method_5639(5); // scorch — fire 5s
            this.method_6025(1.0F);
        }
        FxPacket.play(level, "torchon_vein",
                this.method_19538(), look, 0, 9.0);
        triggerSpecial("cast_forge");
        return true;
    }

    /** Forge sparks — a radial fire burst: mobs in range are damaged, set on fire and pushed away. */
    private boolean forgeSparks(class_1657 rider) {
        if (!(this.method_37908() instanceof class_3218 level)) return false;
        for (class_1309 mob : livingAround(6.0)) {
            mob.method_5643(level.method_48963().method_48815(this, rider), abilityDamage(rider, 0.8));
            mob.method_5639(3);
            mob.method_6005(0.8, this.method_23317() - mob.method_23317(),
                    this.method_23321() - mob.method_23321());
        }
        FxPacket.play(level, "torchon_sparks",
                this.method_19538(), null, 0, 1.0);
        triggerSpecial("cast_sparks");
        return true;
    }

}
