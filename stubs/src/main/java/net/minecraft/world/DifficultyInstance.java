// Stand-in for the game's local difficulty, not the real class.
package net.minecraft.world;

public final class DifficultyInstance {
}
