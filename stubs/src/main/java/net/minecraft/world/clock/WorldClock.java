// Stand-in for the game's world clock definition, not the real class.
package net.minecraft.world.clock;

public final class WorldClock {
}
