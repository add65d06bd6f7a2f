// Stand-in for the game's byte NBT tag, not the real class.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    @Override
    public ByteTag copy() {
        return this;
    }
}
