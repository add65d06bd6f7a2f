// Stand-in for the game's mob move control, not the real class; it steers straight at the wanted spot.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    private final Mob mob;
    private Vec3 wanted;
    private double speed;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wanted = new Vec3(x, y, z);
        this.speed = speed;
    }

    public void tick() {
        if (wanted == null) {
            return;
        }
        double dx = wanted.x - mob.getX();
        double dz = wanted.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = speed * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (distance < 1.0E-4D || step <= 0.0D) {
            wanted = null;
            mob.setDeltaMovement(0.0D, mob.getDeltaMovement().y, 0.0D);
            return;
        }
        double scale = Math.min(step, distance) / distance;
        mob.setDeltaMovement(dx * scale, mob.getDeltaMovement().y, dz * scale);
        // As the game's MOVE_TO turning to WAIT: one push per wanted position, so callers set it every tick.
        wanted = null;
    }
}
