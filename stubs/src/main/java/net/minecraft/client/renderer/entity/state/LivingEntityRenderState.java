// Stand-in for a living entity's render state, not the real class.
package net.minecraft.client.renderer.entity.state;

import com.geckolib.renderer.base.GeoRenderState;

public class LivingEntityRenderState implements GeoRenderState {
}
