// Stand-in for the game's direction enum, not the real class.
package net.minecraft.core;

public enum Direction {
    UP
}
