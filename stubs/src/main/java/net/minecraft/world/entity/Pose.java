// Stand-in for the game's entity pose, not the real class.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, SWIMMING
}
