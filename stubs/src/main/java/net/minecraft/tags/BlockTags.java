// Stand-in for the game's block tag list, not the real class.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

// Members are the stand-in's vanilla blocks that belong to each tag.
public final class BlockTags {
    public static final TagKey<Block> DIRT = new TagKey<>(Set.of(Blocks.DIRT));
    public static final TagKey<Block> LEAVES = new TagKey<>(Set.of());
    public static final TagKey<Block> SAND = new TagKey<>(Set.of());
    public static final TagKey<Block> DOORS = new TagKey<>(Set.of(Blocks.OAK_DOOR));

    private BlockTags() {
    }
}
