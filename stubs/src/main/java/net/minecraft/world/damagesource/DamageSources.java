// Stand-in for the game's vanilla damage source factory, not the real class.
package net.minecraft.world.damagesource;

/**
 * Builds each damage type afresh here, not from the game's registry.
 */
public class DamageSources {
    public DamageSource inWall() {
        return new DamageSource(new DamageType("inWall", 0.0F), null);
    }

    public DamageSource genericKill() {
        return new DamageSource(new DamageType("genericKill", 0.0F), null);
    }

    public DamageSource playerAttack(net.minecraft.world.entity.player.Player player) {
        return new DamageSource(new DamageType("player", 0.1F), player);
    }

    public DamageSource mobAttack(net.minecraft.world.entity.LivingEntity mob) {
        return new DamageSource(new DamageType("mob", 0.1F), mob);
    }
}
