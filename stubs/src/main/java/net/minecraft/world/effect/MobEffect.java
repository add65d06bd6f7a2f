// Stand-in for the game's status effect, not the real class.
package net.minecraft.world.effect;

public record MobEffect(String id) {
}
