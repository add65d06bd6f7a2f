// Stand-in for the game's tag key (here it holds its members directly), not the real class.
package net.minecraft.tags;

import java.util.Set;

public final class TagKey<T> {
    private final Set<T> members;

    TagKey(Set<T> members) {
        this.members = members;
    }

    public boolean contains(T value) {
        return members.contains(value);
    }
}
