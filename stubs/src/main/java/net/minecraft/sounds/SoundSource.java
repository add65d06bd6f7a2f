// Stand-in for the game's sound category enum, not the real class.
package net.minecraft.sounds;

public enum SoundSource {
    RECORDS,
    HOSTILE,
    NEUTRAL,
    AMBIENT
}
