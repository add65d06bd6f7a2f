// Stand-in for the background music manager, not the real class.
package net.minecraft.client.sounds;

public class MusicManager {
    private boolean playing;

    // The game's own music starts again whenever nothing plays.
    public void tick() {
        playing = true;
    }

    public void stopPlaying() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
