/*
 * Turns an MD2 byte stream into an Md2Model laid out for GL_TRIANGLES. After buffering the stream
 * and checking the header, it unrolls each triangle's corners into slots of their own, so drawing
 * needs no index buffer. Texture coordinates are unrolled once and positions once per frame.
 */
package tools.md2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads a model in the MD2 file format: a little-endian header, texture coordinates in skin
 * pixels, triangles of vertex and texture coordinate indices, and frames whose vertices are
 * bytes scaled and translated by the frame's own factors.
 */
public class Md2Loader {

    private static final int MD2_IDENT = ('2' << 24) | ('P' << 16) | ('D' << 8) | 'I';
    private static final int MD2_VERSION = 8;

    public static Md2Model load(GL10 gl, InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            bytes.write(chunk, 0, n);
        }
        ByteBuffer data = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // The header is 68 bytes, and the ident is I, D, P, 2 in file order read as a
        // little-endian int.
        if (data.remaining() < 68 || data.getInt(0) != MD2_IDENT || data.getInt(4) != MD2_VERSION) {
            throw new IOException("not an MD2 model");
        }
        int skinWidth = data.getInt(8);
        int skinHeight = data.getInt(12);
        int frameSize = data.getInt(16);
        int numVertices = data.getInt(24);
        int numTris = data.getInt(32);
        int numFrames = data.getInt(40);
        int ofsSt = data.getInt(48);
        int ofsTris = data.getInt(52);
        int ofsFrames = data.getInt(56);

        Md2Model model = new Md2Model();
        model.gl = gl;
        // Every triangle owns three vertices: 12 triangles give 36 vertices, 72 texture floats and
        // 108 floats per frame.
        model.vertexCount = numTris * 3;
        int[] vertexIndex = new int[model.vertexCount];
        model.texCoords = new float[model.vertexCount * 2];
        for (int t = 0; t < numTris; t++) {
            // A triangle is 12 bytes: three unsigned 16-bit vertex indices, then three texture
            // indices, each naming a 4-byte pair of shorts.
            int tri = ofsTris + t * 12;
            for (int k = 0; k < 3; k++) {
                vertexIndex[t * 3 + k] = data.getShort(tri + k * 2) & 0xffff;
                int st = ofsSt + (data.getShort(tri + 6 + k * 2) & 0xffff) * 4;
                // Pixels become skin fractions: s = 64 on a 256-wide skin gives 0.25.
                model.texCoords[(t * 3 + k) * 2] = data.getShort(st) / (float) skinWidth;
                model.texCoords[(t * 3 + k) * 2 + 1] = data.getShort(st + 2) / (float) skinHeight;
            }
        }

        model.frames = new Md2Model.Frame[numFrames];
        // All frames share this array; each frame rewrites every entry before the copy reads it.
        float[] position = new float[numVertices * 3];
        for (int f = 0; f < numFrames; f++) {
            int frame = ofsFrames + f * frameSize;
            for (int v = 0; v < numVertices; v++) {
                for (int axis = 0; axis < 3; axis++) {
                    float scale = data.getFloat(frame + axis * 4);
                    float translate = data.getFloat(frame + 12 + axis * 4);
                    // After scale, translate and 16 skipped bytes come 4 bytes per vertex, three
                    // of them axes; packed 200 with scale 0.5 and translate -10 gives 90.
                    int packed = data.get(frame + 40 + v * 4 + axis) & 0xff;
                    position[v * 3 + axis] = packed * scale + translate;
                }
            }
            Md2Model.Frame unrolled = new Md2Model.Frame();
            unrolled.vertices = new float[model.vertexCount * 3];
            for (int i = 0; i < model.vertexCount; i++) {
                // A vertex shared by triangles is duplicated into each corner that uses it.
                System.arraycopy(position, vertexIndex[i] * 3, unrolled.vertices, i * 3, 3);
            }
            model.frames[f] = unrolled;
        }
        return model;
    }
}
