// Stand-in for the game's block behaviour base and its properties, not the real class.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public boolean hasLootTable() {
        return properties.hasLootTable;
    }

    public static class Properties {
        float destroyTime;
        boolean hasCollision = true;
        boolean isAir;
        boolean liquid;
        boolean hasLootTable = true;

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties source = block.properties;
            Properties copy = new Properties();
            copy.destroyTime = source.destroyTime;
            copy.hasCollision = source.hasCollision;
            copy.isAir = source.isAir;
            copy.liquid = source.liquid;
            copy.hasLootTable = source.hasLootTable;
            return copy;
        }

        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            return this;
        }

        /**
         * air() and liquid() also remove collision here, while in the game each only sets its own
         * flag and noCollision() is a separate call.
         */
        public Properties air() {
            this.isAir = true;
            return noCollision();
        }

        public Properties liquid() {
            this.liquid = true;
            return noCollision();
        }

        public Properties noLootTable() {
            this.hasLootTable = false;
            return this;
        }

        /**
         * The id is ignored here, while the game keeps it and its block constructor fails without
         * one.
         */
        public Properties setId(ResourceKey<Block> id) {
            return this;
        }
    }
}
