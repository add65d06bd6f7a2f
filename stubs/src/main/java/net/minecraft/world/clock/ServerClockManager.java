// Stand-in for the server's world clock manager, not the real class.
package net.minecraft.world.clock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public final class ServerClockManager {
    private final Map<WorldClock, Long> totalTicks = new HashMap<>();

    public long getTotalTicks(Holder<WorldClock> clock) {
        return totalTicks.getOrDefault(clock.value(), 0L);
    }

    public void setTotalTicks(Holder<WorldClock> clock, long ticks) {
        totalTicks.put(clock.value(), ticks);
    }
}
