// Stand-in for Minecraft 1.20.1's RegistryEntry (class_6880): only the members this mod calls.
package net.minecraft;

public interface class_6880<T> {
    /** A reference to a registered value. */
    final class class_6883<T> implements class_6880<T> {
        private final T value;

        public class_6883(T value) {
            this.value = value;
        }

        public T comp_349() {
            return value;
        }
    }
}
