// Stand-in for the game's attribute constants, not the real class.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /**
     * Only five of the game's many attributes exist here.
     */
    public static final Attribute MAX_HEALTH = new Attribute("max_health");
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed");
    public static final Attribute FOLLOW_RANGE = new Attribute("follow_range");
    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage");
    public static final Attribute KNOCKBACK_RESISTANCE = new Attribute("knockback_resistance");

    private Attributes() {
    }
}
