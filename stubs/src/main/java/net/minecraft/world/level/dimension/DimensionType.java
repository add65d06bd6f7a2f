// Stand-in for the game's dimension type, not the real class.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {
}
