// Stand-in for the animation library's render state view, not the real class.
package com.geckolib.renderer.base;

public interface GeoRenderState {
}
