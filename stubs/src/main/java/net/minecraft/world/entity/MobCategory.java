// Stand-in for the game's mob category, not the real class.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, MISC
}
