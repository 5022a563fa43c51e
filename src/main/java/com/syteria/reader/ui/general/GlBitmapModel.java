/*
 * Draws a bitmap as a textured quad centred on the model origin and sized in pixels to the bitmap,
 * with an optional border bitmap drawn first beneath it. onBuild, run through GlModel.rebuild,
 * compiles and links a small shader program and uploads the bitmaps as textures. onDraw works out
 * the quad sizes, and drawQuad binds the program, matrix, opacity and texture for each quad.
 * onDestroy releases the textures and the program. All of this needs the renderer's thread with a
 * current GL context.
 */
package com.syteria.reader.ui.general;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A bitmap drawn as a textured rectangle centred on the model's origin, at the bitmap's size in
 * pixels; an optional border (shadow) bitmap is drawn under it, stretched around it.
 */
public class GlBitmapModel extends GlModel {
    /**
     * The vertex shader moves each 2D corner by the combined world and local matrix and passes its
     * texture coordinate through.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMvp;attribute vec2 aPos;attribute vec2 aTex;"
            + "varying vec2 vTex;void main(){gl_Position=uMvp*vec4(aPos,0.0,1.0);vTex=aTex;}";
    /**
     * The fragment shader scales every channel, alpha included, by uAlpha; this matches the
     * premultiplied blending set in drawQuad.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;uniform sampler2D uTex;uniform float uAlpha;"
            + "varying vec2 vTex;void main(){vec4 c=texture2D(uTex,vTex);gl_FragColor=c*uAlpha;}";

    private final Bitmap mBitmap;
    private final Bitmap mBorderBitmap;
    private int mProgram = 0;
    /**
     * Texture ids for the bitmap (slot 0) and the border (slot 1); id 0 means nothing was
     * uploaded, and drawQuad skips that quad.
     */
    private final int[] mTextures = new int[2];

    public GlBitmapModel(Bitmap bitmap) {
        this(bitmap, null);
    }

    public GlBitmapModel(Bitmap bitmap, Bitmap borderBitmap) {
        mBitmap = bitmap;
        mBorderBitmap = borderBitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Bitmap getBorderBitmap() {
        return mBorderBitmap;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static int texture(Bitmap bitmap) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads the bitmap as mip level 0 at its own size; the clamp-to-edge wrap set above
        // stops edge texels from wrapping round.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return id[0];
    }

    @Override
    protected void onBuild() {
        mProgram = GLES20.glCreateProgram();
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
        // Attached shaders can be flagged for deletion at once; GL keeps them while the linked
        // program still uses them.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // A null or recycled bitmap gets id 0 instead of a texture, so no quad is drawn for it.
        mTextures[0] = mBitmap != null && !mBitmap.isRecycled() ? texture(mBitmap) : 0;
        mTextures[1] = mBorderBitmap != null && !mBorderBitmap.isRecycled() ? texture(mBorderBitmap) : 0;
    }

    @Override
    protected void onDestroy() {
        GLES20.glDeleteTextures(2, mTextures, 0);
        GLES20.glDeleteProgram(mProgram);
        mProgram = 0;
    }

    private void drawQuad(int texture, float halfWidth, float halfHeight) {
        if (texture == 0) {
            return;
        }
        // Each vertex is x, y, u, v. The corners come in the order (-x,-y), (+x,-y), (-x,+y),
        // (+x,+y), so the two strip triangles cover the rectangle.
        float[] vertices = { -halfWidth, -halfHeight, 0, 0, halfWidth, -halfHeight, 1, 0,
                -halfWidth, halfHeight, 0, 1, halfWidth, halfHeight, 1, 1 };
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertices).position(0);
        float[] mvp = new float[16];
        // World matrix times local matrix, so a vertex gets the model's own transform first.
        Matrix.multiplyMM(mvp, 0, mWorldMatrix, 0, mLocalMatrix, 0);
        GLES20.glUseProgram(mProgram);
        int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
        int tex = GLES20.glGetAttribLocation(mProgram, "aTex");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMvp"), 1, false, mvp, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uAlpha"), mAlpha);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTex"), 0);
        buffer.position(0);
        // The stride of 16 bytes is four floats per vertex. Offset 0 reads x,y and offset 2 reads
        // u,v from the same buffer.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(pos);
        buffer.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source factor ONE assumes colours already multiplied by alpha, which the shader's uAlpha
        // scaling keeps true.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    protected void onDraw() {
        if (mBitmap == null) {
            return;
        }
        float hw = mBitmap.getWidth() / 2f;
        float hh = mBitmap.getHeight() / 2f;
        if (mBorderBitmap != null) {
            // bw and bh are how far the border reaches past the bitmap on each side. A 100x60
            // bitmap with a 110x70 border gives 5 and 5, so the border quad's half size is 55x35;
            // a smaller border is clamped up to the bitmap's own size.
            float bw = (mBorderBitmap.getWidth() - mBitmap.getWidth()) / 2f;
            float bh = (mBorderBitmap.getHeight() - mBitmap.getHeight()) / 2f;
            drawQuad(mTextures[1], hw + Math.max(bw, 0), hh + Math.max(bh, 0));
        }
        drawQuad(mTextures[0], hw, hh);
    }
}
