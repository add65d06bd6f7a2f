// Stand-in for the game's vanilla block list, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    /**
     * Blocks built without strength(...) have destroy time 0 here and break instantly, while in
     * the game stone, dirt, glass and doors take time to break.
     */
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Properties.of()));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of()));
    public static final Block FARMLAND = register("farmland", new Block(Properties.of()));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of()));
    public static final Block GLASS = register("glass", new Block(Properties.of()));
    public static final Block GLASS_PANE = register("glass_pane", new Block(Properties.of()));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of()));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(Properties.of()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F)));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F)));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollision()));
    public static final Block WATER = register("water", new Block(Properties.of().liquid()));
    public static final Block LAVA = register("lava", new Block(Properties.of().liquid()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }
}
