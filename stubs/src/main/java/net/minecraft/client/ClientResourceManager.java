// Stand-in for the client's resource manager, not the real class.
package net.minecraft.client;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

final class ClientResourceManager implements ResourceManager {
    @Override
    public InputStream open(Identifier id) throws IOException {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        InputStream input = Minecraft.class.getClassLoader().getResourceAsStream(path);
        if (input == null) {
            throw new IOException("Missing resource " + path);
        }
        return input;
    }
}
