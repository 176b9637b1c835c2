// Stand-in for DataFixerUpper's Type: only as the parameter type of BlockEntityType.Builder.build (the mod passes null).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
