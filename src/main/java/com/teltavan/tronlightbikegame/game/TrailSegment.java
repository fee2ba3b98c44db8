/*
 * Draws short-lived, shrinking textured quads at bikes' heads from a fixed ring pool. reset sets
 * the pool size to 100 and must run before the first spawn: while maxTrails is still 0, the pool
 * is created empty and spawn does nothing until reset drops it. spawn fills the next slot, reusing
 * the object there and overwriting the oldest once the ring wraps. updateAll draws each live quad,
 * counts its life down and empties the slot when it reaches zero.
 */
package com.teltavan.tronlightbikegame.game;

import android.opengl.GLES11;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

class TrailSegment
{
    // Two triangles forming a quad
    private static final byte[] indices = {0, 1, 2, 0, 2, 3};
    private static final ByteBuffer indexBuffer = BufferUtil.toByteBuffer(indices);
    private static final int indexCount = indexBuffer.limit();

    /**
     * One texture corner per vertex, in the order draw builds the four corners.
     */
    private static final float[] texCoords =
    {
        1,
        0,

        0,
        0,

        0,
        1,

        1,
        1
    };
    private static final FloatBuffer texCoordBuffer = BufferUtil.toFloatBuffer(texCoords);

    /**
     * Shared by every segment and rewritten on each draw, so each draw replaces the previous
     * quad's corners.
     */
    private static FloatBuffer vertexBuffer = null;

    private static TrailSegment[] pool = null;

    private static int maxTrails = 0;

    private static int writeIndex = 0;

    private static int activeCount = 0;

    private float centerX = 0, centerY = 0;
    private float halfWidth = 0, halfHeight = 0;
    private float height = 20;
    private int lengthTicks = 0;

    private float life = 0;

    private TrailSegment(final LightCycle bike)
    {
        init(bike);
    }

    static void spawn(final LightCycle bike)
    {
        if (pool == null)
        {
            pool = new TrailSegment[maxTrails];
            Arrays.fill(pool, null);
        }

        if (writeIndex < pool.length)
        {
            TrailSegment dst = pool[writeIndex];

            if (dst == null)
            {
                dst = new TrailSegment(bike);

                pool[writeIndex] = dst;
            }
            else
            {
                dst.init(bike);
            }

            // activeCount is one past the highest slot written, so it stays at the pool's length
            // once writeIndex wraps and the oldest slots are reinitialized in place.
            activeCount = Math.max(activeCount, ++writeIndex);

            writeIndex %= pool.length;
        }
    }

    static void updateAll()
    {
        for (int pi = 0; pi < activeCount; pi++)
        {
            TrailSegment t = pool[pi];

            if (t != null)
            {
                if (t.life > 0)
                {
                    t.draw();

                    --t.life;
                }
                else
                {
                    // An emptied slot gets a new object when spawn next reaches it.
                    pool[pi] = null;
                }
            }
        }
    }

    static void clearAll()
    {
        writeIndex  = 0;
        activeCount = 0;
        if (pool != null) Arrays.fill(pool, null);
    }

    /**
     * clearAll keeps the pool array; reset also discards it and the vertex buffer, so the next
     * spawn allocates a 100-slot pool.
     */
    static void reset()
    {
        pool = null;
        vertexBuffer = null;
        maxTrails = 100;
        writeIndex = activeCount = 0;
    }

    private void draw()
    {
        float w = height, dx = halfWidth, dz = halfHeight;

        if (lengthTicks > 0)
        {
            // t falls from 1 to 0 as life runs out, and the scale cos((1 − t²/2)·π/2) goes from
            // cos(π/4) ≈ 0.71 down to 0, so each quad shrinks smoothly to nothing.
            float t = life / lengthTicks;
            float s = (float)Math.cos((float)((1f - 0.5f * t * t) * Math.PI / 2));

            w *= s;
            dx *= s;
            dz *= s;
        }

        // The quad stands upright: its ends sit ±(dx, dz) from the centre in the ground plane and
        // its edges reach ±w in height.
        float[] verts =
        {
            centerX - dx, centerY - dz, w,
            centerX - dx, centerY - dz, -w,
            centerX + dx, centerY + dz, -w,
            centerX + dx, centerY + dz, w
        };

        if (vertexBuffer == null) vertexBuffer = BufferUtil.toFloatBuffer(verts);
        else
        {
            vertexBuffer.rewind();
            vertexBuffer.put(verts);
            vertexBuffer.rewind();
        }

        // Culling is turned off so both faces show; cull face is re-enabled, blending disabled and
        // the client arrays switched off after the draw.
        GLES20.glDisable(GL10.GL_CULL_FACE);
        GLES11.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GLES11.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        GLES20.glEnable(GL10.GL_BLEND);
        GLES20.glEnable(GL10.GL_TEXTURE_2D);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, PowerupTextures.getImpactTextureId());
        GLES11.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GLES11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        GLES11.glColor4f(1f, 1f, 1f, 0.7f);
        GLES20.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        GLES11.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GLES11.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        GLES20.glEnable(GL10.GL_CULL_FACE);
        GLES20.glDisable(GL10.GL_BLEND);
    }

    /**
     * Headings 0 and 2 spread the quad along x and nudge it 0.1 in y, while 1 and 3 spread it
     * along y and nudge x. At speed 2, len is 18 and life is round(2 × 16) = 32 updates. At speed
     * 0, life is 0, so the first updateAll clears the quad without drawing it.
     */
    private void init(final LightCycle bike)
    {
        centerX   = bike.getHeadX();

        centerY   = bike.getHeadY();

        int d     = bike.getHeading();

        float len = bike.getSpeed() + 16;

        height = len;

        lengthTicks = Math.round(bike.getSpeed() * 16);

        if (d == 0)
        {
            halfWidth = len / 2.0f;

            halfHeight = 0.0f;

            centerY += 0.1f;

        }
        else if (d == 1)
        {
            halfWidth = 0.0f;

            halfHeight = len / 2.0f;

            centerX += 0.1f;
        }
        else if (d == 2)
        {
            halfWidth = len / 2f;

            halfHeight = 0.0f;

            centerY += -0.1f;
        }
        else
        {
            halfWidth = 0.0f;

            halfHeight = len / 2.0f;

            centerX += -0.1f;
        }

        life = lengthTicks;
    }
}
