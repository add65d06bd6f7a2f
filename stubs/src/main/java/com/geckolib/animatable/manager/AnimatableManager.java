// Stand-in for the animation library's controller manager, not the real class.
package com.geckolib.animatable.manager;

public class AnimatableManager {
    public static class ControllerRegistrar {
    }
}
