// Stand-in for the game's long NBT tag, not the real class.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    @Override
    public LongTag copy() {
        return this;
    }
}
