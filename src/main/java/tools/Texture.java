/*
 * Creates a GL texture name, binds it, sets the chosen min and mag filters and S and T wrap modes,
 * then uploads the bitmap as RGBA unsigned bytes at level 0. The texture is left bound after
 * construction. Later users call bind() before drawing with it. Each enum offers one choice and
 * carries its GL constant.
 */
package tools;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap uploaded as a GL texture with the given filters and wrap modes.
 */
public class Texture {

    public enum TextureFilter {
        Linear(GL10.GL_LINEAR);

        final int glValue;

        TextureFilter(int glValue) {
            this.glValue = glValue;
        }
    }

    public enum WrapMode {
        ClampToEdge(GL10.GL_CLAMP_TO_EDGE);

        final int glValue;

        WrapMode(int glValue) {
            this.glValue = glValue;
        }
    }

    private final GL10 gl;
    private final int textureId;

    public Texture(GL10 gl, Bitmap bitmap, TextureFilter minFilter, TextureFilter magFilter, WrapMode wrapS, WrapMode wrapT) {
        this.gl = gl;
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        textureId = ids[0];
        // The parameter calls and glTexImage2D act on the currently bound texture, so the bind
        // must come first.
        bind();
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter.glValue);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter.glValue);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapS.glValue);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapT.glValue);

        // ARGB pixels become RGBA bytes.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer rgba = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            // Bitmap pixels are ARGB ints, and each byte cast keeps the low eight bits. For
            // example, 0x80FF2010 yields FF, 20, 10, 80, which are R, G, B, A in order.
            rgba.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
        }
        ((Buffer) rgba).position(0);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA,
                GL10.GL_UNSIGNED_BYTE, rgba);
    }

    public void bind() {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }
}
