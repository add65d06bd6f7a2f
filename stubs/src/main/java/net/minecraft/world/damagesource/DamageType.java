// Stand-in for the game's damage type, not the real class.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
