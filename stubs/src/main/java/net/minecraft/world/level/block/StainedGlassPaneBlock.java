// Stand-in for the game's stained glass pane block, not the real class.
package net.minecraft.world.level.block;

public class StainedGlassPaneBlock extends Block {
    public StainedGlassPaneBlock(Properties properties) {
        super(properties);
    }
}
