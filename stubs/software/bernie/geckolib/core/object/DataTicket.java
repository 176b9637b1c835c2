// Stand-in for GeckoLib 4's DataTicket: a typed key for data carried by an animation state.
package software.bernie.geckolib.core.object;

public record DataTicket<D>(String id) {
}
