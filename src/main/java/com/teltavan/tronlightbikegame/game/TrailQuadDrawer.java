/*
 * Draws a trail as a strip of quads, one per joint, using fixed-function vertex arrays, then
 * restores the GL state it changed. Each quad runs from a joint's position to that position plus
 * its delta, standing on z = 0; its two top corners take their heights from the values named alpha
 * here.
 */
package com.teltavan.tronlightbikegame.game;

import android.opengl.GLES11;
import android.opengl.GLES20;

import com.teltavan.tronlightbikegame.graphics.TrailJoint;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

class TrailQuadDrawer {
    private static final byte indices[] = {0, 1, 2, 0, 2, 3};
    private static final ByteBuffer indexBuffer = BufferUtil.toByteBuffer(indices);
    private static final int indexCount;

    static {
        indexCount = indexBuffer.limit();
    }

    /**
     * Used as the colour alpha of every quad; the alpha1 argument only sets heights.
     */
    float alpha = 0.8F;

    TrailQuadDrawer() {
        vertexBuffer = null;
    }

    void draw(TrailJoint[] joints, int length, float alpha1, float color[]) {
        GLES20.glEnable(GLES11.GL_LINE_SMOOTH);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_TEXTURE_2D);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
        float alpha0 = alpha1;
        float prevAlpha = alpha0;
        // Runs length + 1 times, so joints must hold at least length + 1 entries. Each quad's near
        // end reuses the previous far end; with alpha1 = 1 the far-end heights of steps 0 to 3 are
        // 1, 1, 1.5 and about 1.71.
        for (int i = 0; i <= length; i++) {
            GLES11.glColor4f(color[0], color[1], color[2], alpha);
            // The last quad's far end drops to 0.48 times the sum of alpha1 and the running
            // height, tapering the tip.
            if (i == length)
                alpha0 = (alpha1 + alpha0) * 0.48F;
            float vertices[] = {

                    joints[i].pos.components[0], joints[i].pos.components[1], prevAlpha,
                    joints[i].pos.components[0], joints[i].pos.components[1], 0.0F,
                    joints[i].pos.components[0] + joints[i].delta.components[0], joints[i].pos.components[1] + joints[i].delta.components[1], 0.0F,
                    joints[i].pos.components[0] + joints[i].delta.components[0], joints[i].pos.components[1] + joints[i].delta.components[1], alpha0
            };
            float nextAlpha = alpha1 + (float) Math.sqrt(i * 0.25F);
            // One static 12-float buffer is shared by all drawers and refilled for each quad;
            // rewinding before put and before glVertexPointer keeps both the write and the GL read
            // at position 0.
            if (vertexBuffer == null)
                vertexBuffer = BufferUtil.toFloatBuffer(vertices);
            else {
                vertexBuffer.rewind();
                vertexBuffer.put(vertices);
                vertexBuffer.rewind();
            }
            GLES11.glVertexPointer(3, GLES20.GL_FLOAT, 0, vertexBuffer);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_BYTE, indexBuffer);
            prevAlpha = alpha0;
            alpha0 = nextAlpha;
        }

        GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES11.glDisableClientState(GLES11.GL_NORMAL_ARRAY);
        GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
        GLES11.glDisableClientState(GLES11.GL_COLOR_ARRAY);
        GLES11.glTexEnvx(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_REPLACE);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES11.GL_LINE_SMOOTH);
    }

    private static FloatBuffer vertexBuffer;
}
