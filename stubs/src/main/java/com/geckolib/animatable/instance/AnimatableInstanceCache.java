// Stand-in for the animation library's per-instance cache, not the real class.
package com.geckolib.animatable.instance;

import com.geckolib.animatable.GeoEntity;

public class AnimatableInstanceCache {
    public AnimatableInstanceCache(GeoEntity animatable) {
    }
}
