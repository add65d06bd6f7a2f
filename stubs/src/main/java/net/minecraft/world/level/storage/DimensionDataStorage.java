// Stand-in for the game's per-level saved data storage, not the real class.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    // Encoded data by id: what saveAll() wrote, or what a reloaded world starts from.
    public final Map<Identifier, Tag> stored = new HashMap<>();
    private final Map<SavedDataType<?>, SavedData> live = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) live.get(type);
        if (data == null) {
            Tag tag = stored.get(type.id());
            data = tag != null ? type.codec().decode(tag) : type.constructor().get();
            live.put(type, data);
        }
        return data;
    }

    public void saveAll() {
        live.forEach((type, data) -> save(type, data));
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void save(SavedDataType<T> type, SavedData data) {
        stored.put(type.id(), type.codec().encode((T) data));
        data.setDirty(false);
    }
}
