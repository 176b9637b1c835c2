// Stand-in for Minecraft 1.20.1's client entry point (net.minecraft.client.main.Main): a singleplayer start in one JVM.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.LocalNetwork;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Loads the mods of the classpath, starts the integrated server with the local player {@code Dev} (operator), then runs
 * one action per typed line: {@code /command}, {@code tick N}, {@code join NAME}, {@code as NAME /command},
 * {@code leave NAME} (that player disconnects), {@code key NAME} (a key binding, by translation key),
 * {@code click X Y [2]} (on the open screen; 2: a double click), {@code use [entity ID [ITEM] | block X Y Z [ITEM]]} (a right-click),
 * {@code sneak on|off}, {@code attack ID} (a left click), {@code spawn TYPE X Y Z}, {@code kill ID}, and
 * {@code as NAME use|sneak|attack ...} for another player.
 * Prints what the players see: chat and action-bar messages, entities added and removed, changed health, the open
 * screen's text and the HUD's.
 * Tests use the same path: {@link #boot}, {@link #run}, {@link #stop}.
 */
public final class Main {
    /**
     * The only player that gets client-side handling: client commands, client callbacks,
     * mirroring, and no "leave".
     */
    private static final String LOCAL_PLAYER = "Dev";
    private static final class_7157 REGISTRY_ACCESS = new class_7157() {};
    private static final PacketSender SENDER = new PacketSender() {};

    private static MinecraftServer server;
    private static final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    private static Consumer<String> out = System.out::println;
    private static List<String> printed = new ArrayList<>();
    /**
     * Entities already announced as added. Set add/remove report a change only once, so each
     * entity is printed once each way, whether the listener or drainMessages sees it first.
     */
    private static final Set<class_1297> shown = new LinkedHashSet<>();
    /**
     * The last screen and HUD printed. Output repeats only when these change.
     */
    private static class_437 shownScreen;
    private static List<String> shownText = List.of();
    private static List<String> hudText = List.of();

    public static void main(String[] args) throws IOException {
        boot(null, System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            run(line);
        }
        stop();
    }

    /** Starts the game once per JVM (the registries freeze): {@code gameDir} null keeps {@code fabric.gameDir} or the
     *  working directory. Returns the lines printed meanwhile. */
    public static synchronized List<String> boot(Path gameDir, Consumer<String> sink) {
        // One start per JVM, because the registries stay frozen after the first.
        if (server != null) throw new IllegalStateException("Already started");
        // Set before the mods load, so FabricLoader's game dir (read below for field_1697) already
        // sees it.
        if (gameDir != null) System.setProperty("fabric.gameDir", gameDir.toAbsolutePath().toString());
        out = sink;
        printed = new ArrayList<>();
        // The mods: every "main" entrypoint, then every "client" one; then the registries freeze.
        List<JsonObject> mods = readModJsons();
        // Every mod's "main" entrypoint runs before any "client" one. Freezing comes after both,
        // so both can still register.
        for (JsonObject mod : mods) for (Object o : entrypoints(mod, "main")) ((ModInitializer) o).onInitialize();
        for (JsonObject mod : mods) for (Object o : entrypoints(mod, "client")) ((ClientModInitializer) o).onInitializeClient();
        class_7923.freezeAll();

        // The integrated server, its overworld and its commands.
        server = new MinecraftServer();
        // Installed before any player or entity exists, so every addition is reported.
        server.method_30002().entityListener = (entity, added) -> {
            if (added ? shown.add(entity) : shown.remove(entity)) print((added ? "entity added: " : "entity removed: ") + describe(entity));
        };
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommandDispatcher(), REGISTRY_ACCESS,
                class_2170.class_5364.field_25421);

        // The local client joins as Dev, an operator.
        class_3222 dev = connect(LOCAL_PLAYER, 4);
        class_310 mc = class_310.method_1551();
        // The client level must exist before the client player is built in it and added to it.
        mc.field_1687 = new class_638(class_1937.field_25179);
        mc.field_1687.serverLevel = server.method_30002();
        mc.field_1697 = FabricLoader.getInstance().getGameDir().toFile();
        mc.field_1724 = new class_746(mc.field_1687, dev.method_7334());
        mc.field_1687.method_8649(mc.field_1724);
        // The local connection is made before the client commands register and JOIN fires, so
        // packets sent on join reach the client.
        LocalNetwork.connect(server, dev.field_13987);
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, REGISTRY_ACCESS);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(dev.field_13987, SENDER, server);
        // One tick, so that what JOIN caused is printed with the boot output.
        tick();
        return printed;
    }

    /** Runs one typed line; returns the lines printed meanwhile. */
    public static synchronized List<String> run(String line) {
        // Each call returns only its own lines. Lines printed earlier stay in the list the earlier
        // call returned.
        printed = new ArrayList<>();
        // Taken before the action, so printScreen can tell that this action closed the screen.
        class_437 before = class_310.method_1551().field_1755;
        String l = line.strip();
        // Blank lines and # lines return at once: no tick, and no message, screen or HUD output.
        if (l.isEmpty() || l.startsWith("#")) return printed;
        Map<class_1309, Float> health = new LinkedHashMap<>();
        // Health of every living entity before the action. Only those whose value changes exactly
        // are printed afterwards.
        for (class_1297 e : server.method_30002().method_18112()) if (e instanceof class_1309 living) health.put(living, living.method_6032());
        // Limit 3 keeps the rest of the line in one word, e.g. "as Bob /give Bob dirt" gives
        // ["as", "Bob", "/give Bob dirt"].
        String[] words = l.split("\\s+", 3);
        if (l.startsWith("/")) {
            command(LOCAL_PLAYER, l.substring(1));
        } else if (words[0].equals("tick") && words.length == 2 && words[1].matches("\\d{1,6}")) {
            int n = Integer.parseInt(words[1]);
            for (int i = 0; i < n; i++) tick();
        } else if (words[0].equals("join") && words.length == 2) {
            if (player(words[1]) != null) print(words[1] + " is already connected");
            else {
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connect(words[1], 0).field_13987, SENDER, server);
                tick();
            }
        } else if (words[0].equals("as") && words.length == 3 && words[2].startsWith("/")) {
            if (player(words[1]) == null) print("No player " + words[1] + " (join " + words[1] + " first)");
            else command(words[1], words[2].substring(1));
        } else if (words[0].equals("leave") && words.length == 2) {
            class_3222 p = player(words[1]);
            if (p == null) print("No player " + words[1]);
            else if (words[1].equalsIgnoreCase(LOCAL_PLAYER)) print(LOCAL_PLAYER + " is the local player: the end of input disconnects it");
            else disconnect(p);
        } else if (words[0].equals("key") && words.length == 2) {
            // The binding is held for exactly one client tick. It is released before the server
            // tick, so a handler sees one press.
            if (!class_304.press(words[1])) print("No key binding " + words[1]);
            else {
                clientTick();
                class_304.releaseAll();
                tick();
            }
        } else if (l.matches("click -?\\d{1,5} -?\\d{1,5}( 2)?")) {
            class_437 screen = class_310.method_1551().field_1755;
            String[] c = l.split(" ");
            if (screen == null) print("No screen open");
            else {
                int x = Integer.parseInt(c[1]), y = Integer.parseInt(c[2]);
                // The second click of a double click happens only if the first left the same
                // screen open.
                for (int i = c.length == 4 ? 2 : 1; i > 0 && class_310.method_1551().field_1755 == screen; i--) { // 2: a double click
                    screen.method_25402(x, y, 0);
                    // The release goes only to a screen that the press did not close or replace.
                    if (class_310.method_1551().field_1755 == screen) screen.method_25406(x, y, 0);
                }
                tick();
            }
        } else if (words[0].matches("use|sneak|attack|spawn|kill")) {
            act(LOCAL_PLAYER, l);
        } else if (words[0].equals("as") && words.length == 3 && words[2].matches("(use|sneak|attack)( .*)?")) {
            if (player(words[1]) == null) print("No player " + words[1] + " (join " + words[1] + " first)");
            else act(words[1], words[2]);
        } else {
            print("Unknown action: " + l + " (actions: /command, tick N, join NAME, as NAME /command, leave NAME, key NAME, click X Y [2],"
                    + " use [entity ID [ITEM] | block X Y Z [ITEM]], sneak on|off, attack ID, spawn TYPE X Y Z, kill ID,"
                    + " as NAME use|sneak|attack ...)");
        }
        // Client tasks queued by the action run before anything is printed.
        class_310.method_1551().runTasks();
        // Order of output: messages, respawns (which print their own messages first), health
        // changes, screen, HUD.
        drainMessages();
        respawnDead();
        health.forEach((e, was) -> {
            if (e.method_6032() != was) print(String.format(Locale.ROOT, "entity health: %s #%d %.1f/%.1f",
                    class_1299.method_5890(e.method_5864()), e.method_5628(), e.method_6032(), e.method_6063()));
        });
        printScreen(before);
        printHud();
        return printed;
    }

    /** Every player disconnects, then the server stops. Returns the lines printed meanwhile. */
    public static synchronized List<String> stop() {
        printed = new ArrayList<>();
        // Iterates a copy, because each disconnect removes the player from the server's list.
        for (class_3222 p : new ArrayList<>(server.method_3760().method_14571())) disconnect(p);
        // The network closes and the client's player and level are cleared before the stopping
        // events fire.
        LocalNetwork.disconnect();
        class_310 mc = class_310.method_1551();
        mc.field_1724 = null;
        mc.field_1687 = null;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        return printed;
    }

    // ---------------------------------------------------------------- the mods

    private static List<JsonObject> readModJsons() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = Main.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
        // Booting fails outright when no mod is on the classpath.
        if (mods.isEmpty()) throw new IllegalStateException("No fabric.mod.json on the classpath");
        return mods;
    }

    private static List<Object> entrypoints(JsonObject mod, String kind) {
        List<Object> found = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all == null || !all.has(kind)) return found;
        for (JsonElement e : all.getAsJsonArray(kind)) {
            // An entrypoint is either a class name or an object. Of the object, only "value" is
            // read.
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            try {
                // Each entrypoint class needs a no-argument constructor. A missing one stops the
                // boot.
                found.add(Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot create entrypoint " + name, ex);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- players

    private static class_3222 connect(String name, int permissionLevel) {
        // Name-based UUID of "OfflinePlayer:" + name, as offline mode does, so one name always
        // gets one UUID across runs.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 p = new class_3222(server, server.method_30002(), new GameProfile(id, name));
        p.setPermissionLevel(permissionLevel);
        server.method_3760().connect(p);
        return p;
    }

    /** The disconnect event, the messages it sent, then the player leaves the list and the level. */
    private static void disconnect(class_3222 p) {
        // The event fires while the player is still listed, so the messages it causes are printed
        // under that player's name before the player goes.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.field_13987, server);
        drainMessages();
        p.method_14231();
        server.method_3760().method_14611(p);
    }

    /** A dead player respawns at once, as its Respawn button does (what it was told before is printed first). */
    private static void respawnDead() {
        // Iterates a copy so the list can change during the respawns.
        for (class_3222 p : new ArrayList<>(server.method_3760().method_14571())) {
            if (p.method_29504()) {
                // Messages received while dead are printed before the respawn and its tick.
                drainMessages();
                server.method_3760().method_14556(p, false);
                tick();
            }
        }
    }

    private static class_3222 player(String name) {
        return server.method_3760().method_14566(name);
    }

    /** A typed command: for the local player, the client's commands first (as Fabric does), then the server's. */
    private static void command(String name, String input) {
        class_3222 p = player(name);
        // The highest level the player has, from 4 down. 0 when the player has none.
        int level = 4;
        while (level > 0 && !p.method_5687(level)) level--;
        class_2168 source = new class_2168(server, p, level);
        // Other players' lines never reach the client dispatcher.
        if (name.equals(LOCAL_PLAYER) && clientCommand(input)) return;
        try {
            server.getCommandDispatcher().execute(input, source);
        } catch (CommandSyntaxException e) {
            // A syntax error reaches the player as an error message, not as an exception.
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }

    /** Runs a client command; false when the client knows no such command (the line goes to the server). */
    private static boolean clientCommand(String input) {
        class_746 me = class_310.method_1551().field_1724;
        FabricClientCommandSource source = new FabricClientCommandSource() {
            @Override public void sendFeedback(class_2561 message) { me.method_7353(message, false); }
            @Override public void sendError(class_2561 message) { me.method_7353(message, false); }
        };
        try {
            clientCommands.execute(input, source);
        } catch (CommandSyntaxException e) {
            // A failure at cursor 0 means the first word matched no client command, so the server
            // gets the line. A failure further in is the client command's own error.
            if (e.getCursor() == 0) return false;
            source.sendError(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendError(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
        return true;
    }

    // ---------------------------------------------------------------- right-click and crouching

    /** {@code sneak on|off}; {@code use} (the item in hand, e.g. while riding), {@code use entity ID [ITEM]} (right-click
     *  on the entity), {@code use block X Y Z [ITEM]} (on the block's top face; a block item places its block there, or
     *  into the block when it is air), ITEM taken in hand first; {@code attack ID} (a left click on the entity, with the
     *  player's attack damage); {@code spawn TYPE X Y Z} (as /summon); {@code kill ID} (as /kill). One tick follows. */
    private static void act(String name, String line) {
        class_3222 p = player(name);
        String[] w = line.split("\\s+");
        class_1268 hand = class_1268.field_5808;
        // Sneaking changes only the pose; no tick follows.
        if (w[0].equals("sneak") && w.length == 2 && w[1].matches("on|off")) {
            p.method_5660(w[1].equals("on"));
            mirrorClient();
            return;
        } else if (w[0].equals("use") && w.length == 1) {
            // The client's callbacks first (a consumed click goes no further), then the server's.
            class_310 mc = class_310.method_1551();
            mirrorClient();
            boolean local = name.equals(LOCAL_PLAYER);
            // The server's callbacks run for other players, or when the client's callbacks
            // returned field_5811.
            if (!local || UseItemCallback.EVENT.invoker().interact(mc.field_1724, mc.field_1687, hand).method_5466() == class_1269.field_5811) {
                UseItemCallback.EVENT.invoker().interact(p, p.method_37908(), hand);
            }
        } else if (w[0].equals("use") && (w.length == 3 || w.length == 4) && w[1].equals("entity") && w[2].matches("\\d{1,9}")) {
            class_1297 target = entity(p, w[2]);
            // An unknown entity or item ends the action with no tick.
            if (target == null || w.length == 4 && !hold(p, hand, w[3])) return;
            target.method_5688(p, hand);
        } else if (w[0].matches("attack|kill") && w.length == 2 && w[1].matches("\\d{1,9}")) {
            class_1297 target = entity(p, w[1]);
            if (target == null) return;
            if (w[0].equals("kill")) target.method_5768();
            else p.method_7324(target);
        } else if (w[0].equals("spawn") && w.length == 5 && w[1].matches(ID) && (w[2] + " " + w[3] + " " + w[4]).matches(POS)) {
            class_2487 nbt = new class_2487();
            nbt.method_10582("id", w[1]);
            Optional<class_1297> made = class_1299.method_5892(nbt, p.method_37908());
            if (made.isEmpty()) {
                print("No entity type " + w[1]);
                return;
            }
            // The position is set before the entity enters the level, so the "entity added" line
            // shows where it was put.
            made.get().method_5814(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            p.method_37908().method_8649(made.get());
        } else if (w[0].equals("use") && (w.length == 5 || w.length == 6) && w[1].equals("block")
                && (w[2] + " " + w[3] + " " + w[4]).matches(XYZ)) {
            if (w.length == 6 && !hold(p, hand, w[5])) return;
            class_2338 pos = new class_2338(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            // The centre of the top face, e.g. pos (2, 64, -3) gives (2.5, 65.0, -2.5).
            class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5),
                    class_2350.field_11036, pos, false);
            class_2680 state = p.method_37908().method_8320(pos);
            class_1799 held = p.method_5998(hand);
            // The block's own use comes first. A block item places only when that use returned
            // field_5811.
            if (state.method_26204().method_9534(state, p.method_37908(), pos, p, hand, hit) == class_1269.field_5811
                    && held.method_7909() instanceof class_1747 blockItem) {
                blockItem.method_7712(new class_1750(p, hand, held, hit));
            }
        } else {
            print("Unknown action: " + line + " (use, use entity ID [ITEM], use block X Y Z [ITEM], sneak on|off, attack ID,"
                    + " spawn TYPE X Y Z, kill ID)");
            return;
        }
        tick();
    }

    /**
     * XYZ: whole numbers, x and z up to 7 digits, y up to 3. POS also allows up to 6 decimals,
     * e.g. "1.5 64 -3.25".
     */
    private static final String ID = "([a-z0-9_.-]+:)?[a-z0-9_./-]+", XYZ = "-?\\d{1,7} -?\\d{1,3} -?\\d{1,7}",
            POS = "(-?\\d{1,7}(\\.\\d{1,6})? ?){3}";

    /** The entity #id of the player's level, or null after saying there is none. */
    private static class_1297 entity(class_3222 p, String id) {
        class_1297 e = p.method_37908().method_8469(Integer.parseInt(id));
        if (e == null) print("No entity #" + id);
        return e;
    }

    /** The player takes a new stack of the item in hand; false after saying there is no such item. */
    private static boolean hold(class_3222 p, class_1268 hand, String id) {
        // An id that fails the ID pattern is reported as unknown without building a class_2960.
        class_1792 item = id.matches(ID) ? class_7923.field_41178.method_10223(new class_2960(id)) : null;
        if (item == null) print("No item " + id);
        else p.method_6122(hand, new class_1799(item));
        return item != null;
    }

    /** The local client's player takes the server player's place and vehicle (nothing syncs them in one JVM). */
    private static void mirrorClient() {
        class_746 me = class_310.method_1551().field_1724;
        // Skipped before the client player exists or when Dev is not connected.
        class_3222 p = me == null ? null : player(LOCAL_PLAYER);
        if (p != null) me.mirror(p);
    }

    // ---------------------------------------------------------------- ticks and output

    /** One server tick (tasks, levels, entities, end-of-tick event), then one client tick. */
    private static void tick() {
        // The server always ticks before the client, so the client's tasks see this tick's
        // packets.
        server.tick();
        clientTick();
    }

    /** One client tick: the packets received (queued tasks), then the end-of-tick event (the mods' input handlers). */
    private static void clientTick() {
        class_310 mc = class_310.method_1551();
        // Mirrored before the client tasks and handlers run, so they see the server player's
        // current place.
        mirrorClient();
        mc.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        drainMessages();
    }

    /** The open screen, drawn once (mouse outside it), when it opened or its text changed: its class, title and each
     *  string drawn, with its position; or that the action closed it. */
    private static void printScreen(class_437 before) {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen == null) {
            if (before != null) print("screen closed");
            shownScreen = null;
            return;
        }
        class_332 context = new class_332(screen.field_22789, screen.field_22790);
        // Mouse at (-1, -1), off the screen, so no hover text is drawn.
        screen.method_25394(context, -1, -1, 0f);
        List<String> text = text(context);
        // The same screen with the same text prints nothing, so an unchanged screen is not
        // repeated after every action.
        if (screen == shownScreen && text.equals(shownText)) return;
        shownScreen = screen;
        shownText = text;
        print("screen " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"");
        text.forEach(Main::print);
    }

    /** The HUD, drawn once on the GUI, when its text changed: each string drawn, or that it became empty. */
    private static void printHud() {
        class_1041 window = class_310.method_1551().method_22683();
        class_332 context = new class_332(window.method_4486(), window.method_4502());
        HudRenderCallback.EVENT.invoker().onHudRender(context, 0f);
        List<String> text = text(context);
        if (text.equals(hudText)) return;
        hudText = text;
        // hudText starts empty, so a HUD that is empty from boot never prints "hud cleared".
        print(text.isEmpty() ? "hud cleared" : "hud");
        text.forEach(Main::print);
    }

    private static List<String> text(class_332 context) {
        List<String> text = new ArrayList<>();
        // Equal strings drawn twice collapse into one, and drawing order is kept.
        for (class_332.Drawn d : new LinkedHashSet<>(context.drawn())) {
            if (!d.text().isBlank()) text.add("  text: " + d.text() + " @" + d.x() + "," + d.y());
        }
        return text;
    }

    /** Messages players received, and entities removed since (the level drops them at its next tick). */
    private static void drainMessages() {
        // Iterates a copy, because matches are removed from shown during the loop.
        for (class_1297 e : new ArrayList<>(shown)) {
            // Removed entities are reported here at once. The level's own removal at its next tick
            // then finds nothing left in shown and prints nothing.
            if (e.method_31481() && shown.remove(e)) print("entity removed: " + describe(e));
        }
        for (class_3222 p : server.method_3760().method_14571()) {
            String name = p.method_7334().getName();
            printAll(name, "chat", p.chatMessages());
            printAll(name, "actionbar", p.actionBarMessages());
            class_746 me = class_310.method_1551().field_1724;
            // The client player's chat and action bar are printed only under the player with the
            // same UUID.
            if (me != null && me.method_5667().equals(p.method_5667())) {
                printAll(name, "chat", me.chat());
                printAll(name, "actionbar", me.actionBar());
            }
        }
    }

    private static void printAll(String player, String kind, List<class_2561> messages) {
        for (class_2561 m : messages) print("[" + player + "] " + kind + ": " + m.getString());
        // Cleared after printing, so each message appears once.
        messages.clear();
    }

    private static String describe(class_1297 e) {
        // E.g. "minecraft:pig #12 at (1.50, 64.00, -3.25)". Locale.ROOT keeps the decimal point
        // whatever the JVM's locale.
        return class_1299.method_5890(e.method_5864()) + " #" + e.method_5628()
                + String.format(Locale.ROOT, " at (%.2f, %.2f, %.2f)", e.method_23317(), e.method_23318(), e.method_23321());
    }

    private static void print(String line) {
        // Both collected for the caller's return value and passed on to the sink.
        printed.add(line);
        out.accept(line);
    }
}
