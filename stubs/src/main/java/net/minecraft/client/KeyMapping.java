// Stand-in for a key binding, not the real class.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private boolean down;

    /**
     * Takes no name, key or category, unlike the game's constructor.
     */
    public KeyMapping() {
        ALL.add(this);
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL) {
            mapping.down = false;
        }
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
