/*
 * Declares the mod's key bindings and hands each one to Fabric's KeyBindingHelper in register(),
 * which the client initializer calls once at startup. Two mount ability keys default to R and V
 * under one category. Eight tune-tool keys sit under a second category with key code -1, so they
 * start with no key until the player picks one.
 */
package com.evbeno.recraftpets.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

import org.lwjgl.glfw.GLFW;

public final class PetKeybinds {
    private PetKeybinds() {}

    /**
     * Translation key for the Controls heading shared by the two ability binds.
     */
    private static final String CATEGORY = "key.categories.recraftpets";

    /**
     * Defaults to R; the player can move it in Controls like any vanilla bind.
     */
    public static final class_304 ABILITY_1 =
            new class_304("key.recraftpets.mount_ability1", GLFW.GLFW_KEY_R, CATEGORY);
    public static final class_304 ABILITY_2 =
            new class_304("key.recraftpets.mount_ability2", GLFW.GLFW_KEY_V, CATEGORY);

    // Dev tune-seat tool — UNBOUND by default (key = UNKNOWN); bind any in
    // Controls. Nothing fires unless the bind matches.
    private static final String TUNE = "key.categories.recraftpets.tune";
    public static final class_304 SEAT_UP    = new class_304("key.recraftpets.seat_up",    -1, TUNE);
    public static final class_304 SEAT_DOWN  = new class_304("key.recraftpets.seat_down",  -1, TUNE);
    public static final class_304 SEAT_FWD   = new class_304("key.recraftpets.seat_fwd",   -1, TUNE);
    public static final class_304 SEAT_BACK  = new class_304("key.recraftpets.seat_back",  -1, TUNE);
    public static final class_304 SEAT_LEFT  = new class_304("key.recraftpets.seat_left",  -1, TUNE);
    public static final class_304 SEAT_RIGHT = new class_304("key.recraftpets.seat_right", -1, TUNE);
    public static final class_304 SEAT_DUMP  = new class_304("key.recraftpets.seat_dump",  -1, TUNE);
    /**
     * Shares the tune category with the six seat nudges and the dump bind.
     */
    public static final class_304 TUNE_TARGET = new class_304("key.recraftpets.tune_target", -1, TUNE);

    /**
     * A binding field that is left out of this list never appears in Controls, so each new field
     * needs a line here.
     */
    public static void register() {
        KeyBindingHelper.registerKeyBinding(ABILITY_1);
        KeyBindingHelper.registerKeyBinding(ABILITY_2);
        KeyBindingHelper.registerKeyBinding(SEAT_UP);
        KeyBindingHelper.registerKeyBinding(SEAT_DOWN);
        KeyBindingHelper.registerKeyBinding(SEAT_FWD);
        KeyBindingHelper.registerKeyBinding(SEAT_BACK);
        KeyBindingHelper.registerKeyBinding(SEAT_LEFT);
        KeyBindingHelper.registerKeyBinding(SEAT_RIGHT);
        KeyBindingHelper.registerKeyBinding(SEAT_DUMP);
        KeyBindingHelper.registerKeyBinding(TUNE_TARGET);
    }
}
