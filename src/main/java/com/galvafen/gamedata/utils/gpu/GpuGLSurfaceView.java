/*
 * GL view with an 8-bit RGBA config and no depth or stencil buffer, whose only renderer records
 * GPU identity.
 */
package com.galvafen.gamedata.utils.gpu;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GpuGLSurfaceView  extends GLSurfaceView {
    public GpuGLSurfaceView(Context context) {
        super(context);
        setEGLConfigChooser(8,8,8, 8, 0, 0);
        super.setRenderer(new GpuInfoRenderer(getContext()));
    }
}
