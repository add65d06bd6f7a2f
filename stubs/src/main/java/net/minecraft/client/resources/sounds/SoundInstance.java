// Stand-in for a playing sound, not the real class.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getIdentifier();

    float getVolume();

    float getPitch();

    boolean isLooping();

    double getX();

    double getY();

    double getZ();

    default boolean isStopped() {
        return false;
    }

    enum Attenuation {
        NONE
    }
}
