// Stand-in for the game's creative inventory tab, not the real class.
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}
