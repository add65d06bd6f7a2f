// Stand-in for the game's NBT tag, not the real class.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
