// Stand-in for GeckoLib 4's DataTickets: only the animation tick.
package software.bernie.geckolib.constant;

import software.bernie.geckolib.core.object.DataTicket;

public final class DataTickets {
    public static final DataTicket<Double> TICK = new DataTicket<>("tick");
}
