/*
 * Round-trips one instance of each listed packet through its STREAM_CODEC over a Netty buffer. It
 * checks that decode reads exactly the bytes encode wrote and returns an equal object. Equality is
 * judged on Gson JSON trees, so the packets need no equals method, and every serialized field is
 * compared, including nested lists and maps. The sample values include negatives, non-ASCII text,
 * empty strings and large doubles.
 */
package com.evbeno.recraftpets.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbeno.recraftpets.platform.net.StreamCodec;
import com.google.gson.Gson;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.class_2338;
import net.minecraft.class_2540;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** Every packet that crosses the wire comes back field for field from its STREAM_CODEC. */
class PacketCodecTest {
    /**
     * Used only to turn packets into JSON trees for comparison; Gson reads their fields by
     * reflection.
     */
    private static final Gson GSON = new Gson();

    static Stream<Arguments> packets() {
        // Negative values on all three axes check that a block position keeps its sign through
        // encoding.
        class_2338 pos = new class_2338(-1234, -60, -98765);
        return Stream.of(
                Arguments.of(ActionPacket.STREAM_CODEC, new ActionPacket(ActionPacket.SET_TINT, "kitsune", "œuf é", -5)),
                Arguments.of(CooldownPacket.STREAM_CODEC, new CooldownPacket(3, 300)),
                Arguments.of(EggResultPacket.STREAM_CODEC, new EggResultPacket("mochi", 4, true, 150, true, true, "sakura", true, true)),
                Arguments.of(EvolvePacket.STREAM_CODEC, new EvolvePacket(UUID.randomUUID(), "wyrmling", 1, 2, 0xFF8800, 10.5, -64.25, 3e7)),
                Arguments.of(FxPacket.STREAM_CODEC, new FxPacket("fx_nova", 1.5, 70.125, -8.75, -3, 0.25, 7, 0x12AB34, 2.5f)),
                Arguments.of(MountAbilityPacket.STREAM_CODEC, new MountAbilityPacket(1, 2)),
                Arguments.of(MountAttackPacket.STREAM_CODEC, new MountAttackPacket()),
                Arguments.of(MouthTunePacket.STREAM_CODEC, new MouthTunePacket("kaiju", "jaw", -1.5, 2.25, 200.0)),
                Arguments.of(OpenDexPacket.STREAM_CODEC, new OpenDexPacket(snapshot())),
                Arguments.of(OpenStandPacket.STREAM_CODEC, new OpenStandPacket(pos, "griffon", "sit", 1.5f, -90f, "gold",
                        List.of(new OpenStandPacket.Entry("griffon", "sunset", true, 2, 45),
                                new OpenStandPacket.Entry("nacre", "", false, 0, 1)))),
                Arguments.of(StandConfigPacket.STREAM_CODEC, new StandConfigPacket(pos, "vesper", "walk", 0.75f, 180f, "wood")));
    }

    /**
     * JUnit runs the method once for each Arguments from packets(), binding the codec and the
     * packet to the same type T.
     */
    @ParameterizedTest
    @MethodSource("packets")
    <T> void decodesWhatWasEncoded(StreamCodec<class_2540, T> codec, T sent) {
        // An unpooled buffer that grows as encode writes; decode then reads the same buffer from
        // where writing began.
        ByteBuf wire = Unpooled.buffer();
        // Both class_2540 instances wrap the same ByteBuf, so the decoding wrapper sees exactly
        // the encoder's bytes.
        codec.encode(new class_2540(wire), sent);
        T got = codec.decode(new class_2540(wire));
        // Leftover bytes mean decode consumed fewer fields than encode wrote; the tree comparison
        // alone would not show this if the unread fields held default values.
        assertEquals(0, wire.readableBytes(), "bytes left unread");
        // Comparing whole JSON trees covers every field and collection, so a field the codec does
        // not carry shows up unless its value happens to equal the default.
        assertEquals(GSON.toJsonTree(sent), GSON.toJsonTree(got));
    }

    /**
     * Gives most snapshot fields non-default values, with two owned entries, several keys in each
     * map, and one daily and one leaderboard entry, so a field the codec drops shows up as a
     * difference.
     */
    private static DexSnapshot snapshot() {
        DexSnapshot s = new DexSnapshot();
        s.open = true;
        s.equipped = "astrael";
        s.mode = 2;
        s.essence = 123456;
        s.dyeVouchers = 3;
        s.shinyVouchers = 1;
        s.pity = 49;
        s.pityMax = 60;
        for (String id : List.of("astrael", "mochi")) {
            DexSnapshot.Owned o = new DexSnapshot.Owned();
            o.id = id;
            o.level = 42;
            o.shiny = true;
            o.shinyUnlocked = true;
            o.affinity = 7;
            o.progress = 0.375f;
            o.xpToNext = 900;
            o.stage = 1;
            o.stageMax = 2;
            o.ascension = 3;
            o.canEvolve = true;
            o.variant = "glacier";
            // Includes an empty string among the variants, checking that empty strings survive
            // inside lists.
            o.variantsUnlocked.addAll(List.of("", "glacier", "verdant"));
            o.recolorUnlocked = true;
            s.owned.add(o);
        }
        s.eggs.put("commun", 4);
        s.eggs.put("rare", 1);
        s.treats.put("treat_small", 9);
        s.treatXp.put("treat_small", 50);
        s.deployed = true;
        s.essenceShop.put("egg_rare", 500);
        DexSnapshot.Daily d = new DexSnapshot.Daily();
        d.desc = "Ouvre 3 œufs";
        d.progress = 1;
        d.target = 3;
        d.done = true;
        d.itemId = "minecraft:diamond";
        d.essence = 20;
        d.xp = 100;
        s.daily.add(d);
        DexSnapshot.Leader l = new DexSnapshot.Leader();
        l.name = "Dev";
        l.score = 88;
        l.owned = 12;
        l.uuid = UUID.randomUUID().toString();
        l.pets.addAll(List.of("kaiju", "repoke"));
        s.leaderboard.add(l);
        return s;
    }
}
