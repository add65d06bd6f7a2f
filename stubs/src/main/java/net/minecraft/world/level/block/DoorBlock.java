// Stand-in for the game's door block (one OPEN flag, two stacked halves), not the real class.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DoorBlock extends Block {
    public DoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(new BlockState(this, Map.of(BlockStateProperties.OPEN, false)));
    }

    // Sets OPEN on this block and on the same door block directly above or below it (the other half).
    public void setOpen(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.is(this) || state.getValue(BlockStateProperties.OPEN) == open) {
            return;
        }
        for (BlockPos part : new BlockPos[] {pos, pos.above(), pos.below()}) {
            BlockState partState = level.getBlockState(part);
            if (partState.is(this)) {
                level.setBlock(part, partState.setValue(BlockStateProperties.OPEN, open), 10);
            }
        }
    }
}
