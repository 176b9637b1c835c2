// Stand-in for Minecraft 1.20.1's ResourceManager (class_3300): looks resources up under assets/ on the classpath.
package net.minecraft;

import java.util.Optional;

public class class_3300 {
    public Optional<class_3298> method_14486(class_2960 id) {
        String path = "/assets/" + id.method_12836() + "/" + id.method_12832();
        return class_3300.class.getResource(path) != null ? Optional.of(new class_3298()) : Optional.empty();
    }
}
