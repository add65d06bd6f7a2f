// Stand-in for the game's chat formatting codes, not the real class.
package net.minecraft;

public enum ChatFormatting {
    YELLOW,
    LIGHT_PURPLE
}
