// Stand-in for the game's player abilities, not the real class.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
}
