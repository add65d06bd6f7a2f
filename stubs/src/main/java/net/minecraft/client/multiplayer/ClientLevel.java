// Stand-in for the client's view of a level, not the real class.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

// The client is joined to an integrated server, so it reads that server level's entities.
public class ClientLevel {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        this.serverLevel = serverLevel;
    }

    public ServerLevel serverLevel() {
        return serverLevel;
    }

    public Entity getEntity(int id) {
        return serverLevel.getEntity(id);
    }
}
