// Stand-in for the game's data fixer type list, not the real class.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
