/*
 * Lets code that queries GLES20 limits run under Robolectric by answering a single query.
 */
package com.norroto.vrlauncherfree;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's GPU under Robolectric, which has no GL: asked for its limits, it
 * answers as the least OpenGL ES 2.0 device does, with eight texture units.
 */
@Implements(GLES20.class)
public class ShadowDeviceGLES20 {
    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        // Any other query leaves params as they were.
        if (pname == GLES20.GL_MAX_TEXTURE_IMAGE_UNITS) {
            params[offset] = 8;
        }
    }
}
