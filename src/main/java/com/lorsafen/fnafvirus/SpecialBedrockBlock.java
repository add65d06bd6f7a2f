package com.lorsafen.fnafvirus;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The bedrock that animatronics bridge with. Its look and rules come from the properties it is
 * given, a full copy of bedrock without a loot table.
 */
public class SpecialBedrockBlock extends Block {
    public SpecialBedrockBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
