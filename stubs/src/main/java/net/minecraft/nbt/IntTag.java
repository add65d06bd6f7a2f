// Stand-in for the game's int NBT tag, not the real class.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override
    public IntTag copy() {
        return this;
    }
}
