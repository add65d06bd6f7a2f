// Stand-in for the client's own player, not the real class.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

// Acts on the joined server player; the previous-position and rotation fields only feed rendering.
public class LocalPlayer {
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public void setServerPlayer(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    // The server ignores a respawn request from a living player.
    public void respawn() {
        if (!serverPlayer.isDeadOrDying()) {
            return;
        }
        // The real client sends a respawn request packet and waits for the server, but here the
        // server's new player is swapped in directly.
        serverPlayer = serverPlayer.level().getServer().getPlayerList().respawn(serverPlayer);
    }

    public boolean isDeadOrDying() {
        return serverPlayer.isDeadOrDying();
    }

    public void setDeltaMovement(Vec3 movement) {
        serverPlayer.setDeltaMovement(movement);
    }

    public void setSprinting(boolean sprinting) {
        serverPlayer.setSprinting(sprinting);
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        serverPlayer.setShiftKeyDown(shiftKeyDown);
    }

    public void setPos(double x, double y, double z) {
        serverPlayer.setPos(x, y, z);
    }

    public double getX() {
        return serverPlayer.getX();
    }

    public double getEyeY() {
        return serverPlayer.getEyeY();
    }

    public double getZ() {
        return serverPlayer.getZ();
    }

    public void setYRot(float yRot) {
        serverPlayer.setYRot(yRot);
    }

    public void setXRot(float xRot) {
        serverPlayer.setXRot(xRot);
    }

    public void setYHeadRot(float yHeadRot) {
        serverPlayer.setYHeadRot(yHeadRot);
    }

    public void setYBodyRot(float yBodyRot) {
        serverPlayer.setYBodyRot(yBodyRot);
    }
}
