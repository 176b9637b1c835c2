// Stand-in for Minecraft 1.20.1's ClientPlayNetworkHandler (class_634): only its player list, which this mod reads.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final Map<UUID, class_640> playerList = new HashMap<>();

    public class_640 method_2871(UUID id) { return playerList.get(id); }
}
