// Stand-in for the common sound instance state, not the real class.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public abstract class AbstractSoundInstance implements SoundInstance {
    private final Identifier location;
    private final float volume;
    private final float pitch;
    private final boolean looping;
    protected double x;
    protected double y;
    protected double z;

    /**
     * Unlike the game's class, no sound source, attenuation, delay or relative flag is kept.
     */
    protected AbstractSoundInstance(Identifier location, float volume, float pitch, boolean looping) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
        this.looping = looping;
    }

    @Override
    public Identifier getIdentifier() {
        return location;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }
}
