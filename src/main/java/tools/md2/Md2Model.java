package tools.md2;

import javax.microedition.khronos.opengles.GL10;

/**
 * A loaded MD2 model, unrolled for GL_TRIANGLES: vertexCount vertices, three per triangle, with
 * three floats each in every frame and two texture coordinates each in texCoords.
 */
public class Md2Model {

    public static class Frame {
        public float[] vertices;
    }

    public Frame[] frames;
    public float[] texCoords;
    public int vertexCount;
    /**
     * The GL the model was loaded for and is drawn with.
     */
    GL10 gl;
}
