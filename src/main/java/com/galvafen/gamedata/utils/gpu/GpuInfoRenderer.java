/*
 * Renderer that draws nothing; when its GL surface is created it reads the GPU renderer and vendor
 * strings and stores them in DataBaseParam under fixed keys.
 */
package com.galvafen.gamedata.utils.gpu;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.galvafen.gamedata.model.DataBaseParam;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuInfoRenderer implements GLSurfaceView.Renderer {
    private Context context;

    public GpuInfoRenderer(Context context) {
        this.context = context;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // This runs on the GL thread with a current context, which glGetString needs; if the
        // surface and context are recreated, the values are stored again.
        String render = gl.glGetString(GL10.GL_RENDERER);
        String vendor = gl.glGetString(GL10.GL_VENDOR);
        DataBaseParam.getInstance().put("data_key_gpu_render", render);
        DataBaseParam.getInstance().put("data_key_gpu_vendor", vendor);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    public void onDrawFrame(GL10 gl) {
    }
}
