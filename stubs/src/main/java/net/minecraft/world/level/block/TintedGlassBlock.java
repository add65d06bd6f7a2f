// Stand-in for the game's tinted glass block, not the real class.
package net.minecraft.world.level.block;

public class TintedGlassBlock extends Block {
    public TintedGlassBlock(Properties properties) {
        super(properties);
    }
}
