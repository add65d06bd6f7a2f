// Stand-in for the game's spawn reason, not the real class.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, COMMAND, EVENT, LOAD
}
