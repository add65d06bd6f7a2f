// Stand-in for the game's mob navigation, not the real class; it walks straight at its target, no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Entity targetEntity;
    private Vec3 targetPos;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always reports success, where the game returns false when no path to the target can be
     * built.
     */
    public boolean moveTo(Entity entity, double speed) {
        targetEntity = entity;
        targetPos = null;
        this.speed = speed;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        targetEntity = null;
        targetPos = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public void stop() {
        if (isInProgress()) {
            // Aim the move control at the current spot, so the mob halts.
            mob.getMoveControl().setWantedPosition(mob.getX(), mob.getY(), mob.getZ(), speed);
        }
        targetEntity = null;
        targetPos = null;
    }

    public boolean isInProgress() {
        return targetEntity != null || targetPos != null;
    }

    public void tick() {
        if (targetEntity != null && targetEntity.isRemoved()) {
            stop();
        }
        Vec3 goal = targetEntity != null ? targetEntity.position() : targetPos;
        if (goal != null) {
            mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speed);
            if (targetPos != null && Math.abs(goal.x - mob.getX()) < 1.0E-4D && Math.abs(goal.z - mob.getZ()) < 1.0E-4D) {
                targetPos = null;
            }
        }
    }
}
