// Stand-in for the game's AI goal, not the real class; goals are only recorded.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
