// Stand-in for a sound that follows an entity, not the real class.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public class EntityBoundSoundInstance extends AbstractSoundInstance {
    private final Entity entity;
    private boolean stopped;

    public EntityBoundSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, Entity entity, long seed) {
        super(sound.location(), volume, pitch, false);
        this.entity = entity;
        tick();
    }

    // Moves with the entity and stops once it is removed.
    public void tick() {
        if (entity.isRemoved()) {
            stopped = true;
            return;
        }
        x = entity.getX();
        y = entity.getY();
        z = entity.getZ();
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }
}
