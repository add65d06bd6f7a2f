// Stand-in for the client's sound manager, not the real class.
package net.minecraft.client.sounds;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /**
     * The game tracks playing sounds inside its sound engine, not in a public set.
     */
    public final Set<SoundInstance> playing = new LinkedHashSet<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public void tick() {
        for (SoundInstance sound : playing) {
            if (sound instanceof EntityBoundSoundInstance bound) {
                bound.tick();
            }
        }
        playing.removeIf(SoundInstance::isStopped);
    }
}
