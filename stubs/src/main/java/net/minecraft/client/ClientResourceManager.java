// Stand-in for the client's resource manager, not the real class.
package net.minecraft.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ClientResourceManager implements ResourceManager {
    // Every id asked for, in order (decoder threads open resources too).
    public final List<Identifier> opened = new CopyOnWriteArrayList<>();

    @Override
    public InputStream open(Identifier id) throws IOException {
        opened.add(id);
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        InputStream input = Minecraft.class.getClassLoader().getResourceAsStream(path);
        if (input == null) {
            throw new IOException("Missing resource " + path);
        }
        return input;
    }
}
