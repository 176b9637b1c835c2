// Stand-in for Minecraft 1.20.1's ClientPlayerEntity (class_746): the local player; messages shown to it are kept
// (chat and action bar) so the launcher can print them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    private final List<class_2561> chat = new ArrayList<>();
    private final List<class_2561> actionBar = new ArrayList<>();

    public class_746(class_638 world, GameProfile profile) { super(world, profile); }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }

    public List<class_2561> chat() { return chat; }

    public List<class_2561> actionBar() { return actionBar; }
}
