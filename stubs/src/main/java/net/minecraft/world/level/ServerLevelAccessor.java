// Stand-in for the game's server level accessor interface, not the real class.
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
