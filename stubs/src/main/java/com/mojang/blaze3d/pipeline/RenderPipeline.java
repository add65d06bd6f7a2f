// Stand-in for a render pipeline handle, not the real class.
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
}
