// Stand-in for the game's spawn group data, not the real class.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
