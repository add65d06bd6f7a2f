// Stand-in for the game's status effect constants, not the real class.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect DARKNESS = new MobEffect("darkness");
    public static final MobEffect BLINDNESS = new MobEffect("blindness");
    public static final MobEffect SLOWNESS = new MobEffect("slowness");

    private MobEffects() {
    }
}
