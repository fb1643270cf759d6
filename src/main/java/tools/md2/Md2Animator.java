/*
 * Draws a model one frame at a time. Each frame's vertex buffer and one shared texture-coordinate
 * buffer are copied once into direct, native-order buffers. animate adds the elapsed time and
 * moves currentFrame on by whole frameTime steps inside firstFrame..lastFrame. It then draws
 * through the model's GL, with vertex and texture-coordinate arrays enabled beforehand for the
 * pointers to take effect.
 */
package tools.md2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays a model's frames between a first and a last one: every frameTime of accumulated elapsed
 * time moves on one frame, wrapping back to the first.
 */
public class Md2Animator {

    private final Md2Model model;
    private final float frameTime;
    private final FloatBuffer[] frameBuffers;
    private final FloatBuffer texCoordBuffer;
    private int firstFrame;
    private int lastFrame;
    private int currentFrame;
    private float elapsedSum;

    public Md2Animator(Md2Model model, float frameTime) {
        this.model = model;
        this.frameTime = frameTime;
        frameBuffers = new FloatBuffer[model.frames.length];
        for (int i = 0; i < frameBuffers.length; i++) {
            frameBuffers[i] = floatBuffer(model.frames[i].vertices);
        }
        texCoordBuffer = floatBuffer(model.texCoords);
        setFrameRange(0, model.frames.length - 1);
    }

    public void setFrameRange(int first, int last) {
        firstFrame = first;
        lastFrame = last;
        // A current frame outside the new range restarts at first. One inside it keeps playing
        // from where it is.
        if (currentFrame < first || currentFrame > last) currentFrame = first;
    }

    public void animate(float elapsed) {
        elapsedSum += elapsed;
        if (elapsedSum >= frameTime) {
            // All whole frames at once: subtracting frameTime stops changing a large enough sum.
            long frames = (long) ((double) elapsedSum / frameTime);
            elapsedSum %= frameTime;
            int range = lastFrame - firstFrame + 1;
            // Example: first 2, last 5 (range 4), currentFrame 4, frameTime 0.1, elapsedSum 0.25.
            // frames is 2, elapsedSum becomes about 0.05, and currentFrame is 2 + (2 + 2) % 4 = 2,
            // wrapping to the first frame. Taking frames % range first keeps the sum small.
            currentFrame = firstFrame + (int) ((currentFrame - firstFrame + frames % range) % range);
        }
        GL10 gl = model.gl;
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, frameBuffers[currentFrame]);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, model.vertexCount);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float. The position is reset afterwards so GL reads from the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        ((Buffer) buffer).position(0);
        return buffer;
    }
}
