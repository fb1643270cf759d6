/*
 * Robolectric tests of the mascot: the GL overlay service that some icon kinds start, the MD2
 * loader and animator, the line walker and the renderer. GL calls go to a RecordingGl that keeps
 * them by name. Tests read back what was handed over, such as the vertex pointer buffer or the
 * last glTranslatef x, instead of pixels. The icon_kind preference picks the mascot, and the
 * default kind starts none.
 */
package com.talnoria.Smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import tools.md2.Md2Animator;
import tools.md2.Md2Loader;
import tools.md2.Md2Model;

public class MascotTest extends AppTestBase {

    private Md2Model load(String asset) throws IOException {
        // Each model gets a fresh recorder, whose calls nothing here reads.
        return Md2Loader.load(new RecordingGl().gl, app.getAssets().open(asset));
    }

    /**
     * Draws frames for up to two seconds, long enough for the walker's steps, and returns the
     * model's x on each.
     */
    private static float[] walk(Md2Renderer renderer, RecordingGl recorder) throws InterruptedException {
        // 150 frames with a 12 ms sleep each, plus drawing time, make up the two seconds.
        float[] xs = new float[150];
        for (int i = 0; i < xs.length; i++) {
            renderer.onDrawFrame(recorder.gl);
            List<RecordingGl.Call> moves = recorder.named("glTranslatef");
            // Each frame's last glTranslatef carries the model's x as its first argument.
            xs[i] = (float) moves.get(moves.size() - 1).args[0];
            Thread.sleep(12);
        }
        return xs;
    }

    @Test
    public void theCatWalksOverTheScreenAndHidesWithTheSettings() {
        // Kind 2 is saved before the activity starts, so MainActivity starts glViewService.
        prefs.edit().putInt("icon_kind", 2).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ServiceController<glViewService> mascot = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only the glViewService intent is run; the others are drained without being run.
            if (intent.getComponent().getClassName().equals(glViewService.class.getName())) {
                mascot = Robolectric.buildService(glViewService.class, intent).create().startCommand(0, 1);
            }
        }
        assertNotNull(mascot);
        List<View> windows = overlayWindows();
        assertEquals(1, windows.size());
        assertTrue(windows.get(0) instanceof OverlayGlView);

        // Pausing the settings screen hides the overlay view and resuming shows it again, each
        // within 100 ms.
        controller.pause();
        idleFor(100);
        assertEquals(View.GONE, glViewService.overlayView.getVisibility());
        controller.resume();
        idleFor(100);
        assertEquals(View.VISIBLE, glViewService.overlayView.getVisibility());

        // A touch on the settings list sends the cat there and saves the point.
        View list = controller.get().findViewById(android.R.id.list);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 60, 0));
        assertEquals(40, prefs.getInt("p_last_x", 0));
        assertEquals(60, prefs.getInt("p_last_y", 0));
        mascot.destroy();
        // Destroying the service removes its GL window.
        assertTrue(overlayWindows().isEmpty());
    }

    @Test
    public void withTheDefaultKindNoMascotStarts() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Every started service must be the filter, so glViewService never starts.
            assertEquals(AppStickerService.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void bothModelsLoadWithTheirWalkFrames() throws IOException {
        Md2Model cat = load("walk3.dat");
        // The cat has 30 frames of 12 triangles, unrolled to 36 vertices.
        assertEquals(30, cat.frames.length);
        assertEquals(12 * 3, cat.vertexCount);
        assertEquals(cat.vertexCount * 3, cat.frames[0].vertices.length);
        assertEquals(cat.vertexCount * 2, cat.texCoords.length);
        Md2Model dog = load("run.dat");
        assertEquals(16, dog.frames.length);
        assertEquals(12 * 3, dog.vertexCount);
    }

    @Test(expected = IOException.class)
    public void aFileThatIsNoModelIsRefused() throws IOException {
        // A hundred zero bytes pass the 68-byte length check but fail the ident.
        Md2Loader.load(new RecordingGl().gl, new ByteArrayInputStream(new byte[100]));
    }

    @Test
    public void theAnimatorStepsThroughItsRangeAndWraps() throws IOException, InterruptedException {
        RecordingGl recorder = new RecordingGl();
        Md2Model model = Md2Loader.load(recorder.gl, app.getAssets().open("walk3.dat"));
        Md2Animator animator = new Md2Animator(model, 0.2f);
        animator.setFrameRange(2, 4);
        int[] expected = {2, 3, 4, 2};
        for (int frame : expected) {
            // The first animate gets 0 so frame 2 shows; each later 0.2 moves one frame, and after
            // 4 it wraps to 2. calls is empty only before the first draw.
            animator.animate(frame == 2 && recorder.calls.isEmpty() ? 0f : 0.2f);
            List<RecordingGl.Call> pointers = recorder.named("glVertexPointer");
            FloatBuffer drawn = (FloatBuffer) pointers.get(pointers.size() - 1).args[3];
            // Buffer equality compares the remaining contents, so the drawn buffer must hold that
            // frame exactly.
            assertEquals(FloatBuffer.wrap(model.frames[frame].vertices), drawn);
        }
        // A first frame after days of uptime, as the renderer's first onDrawFrame hands it. It runs
        // on a thread of its own with a time limit: Robolectric's @Test timeout only interrupts the
        // test's thread, which a busy loop never notices.
        Thread firstFrame = new Thread(() -> animator.animate(2e7f));
        // Made a daemon so a hang cannot keep the JVM alive afterwards.
        firstFrame.setDaemon(true);
        firstFrame.start();
        firstFrame.join(10000);
        assertFalse(firstFrame.isAlive());
        List<RecordingGl.Call> pointers = recorder.named("glVertexPointer");
        FloatBuffer drawn = (FloatBuffer) pointers.get(pointers.size() - 1).args[3];
        // After such a jump, any frame from 2 to 4 is accepted.
        boolean inRange = false;
        for (int frame = 2; frame <= 4; frame++) {
            inRange |= FloatBuffer.wrap(model.frames[frame].vertices).equals(drawn);
        }
        assertTrue(inRange);
        List<RecordingGl.Call> draws = recorder.named("glDrawArrays");
        // The first draw of the test gives the primitive and the vertex count.
        assertEquals(GL10.GL_TRIANGLES, draws.get(0).args[0]);
        assertEquals(model.vertexCount, draws.get(0).args[2]);
    }

    @Test
    public void aWalkerOnlyPreparedStaysWhereItIs() {
        LineWalker walker = new LineWalker(3, 4);
        walker.setTarget(10, 10);
        // prepare and advance each take the walker itself; a single advance after prepare leaves
        // it at (3, 4).
        walker.prepare(walker);
        walker.advance(walker);
        assertEquals(3, walker.x);
        assertEquals(4, walker.y);
    }

    @Test
    public void theRendererDrawsTheModelAndWalksToTheTouchFacingIt() throws InterruptedException {
        prefs.edit().putInt("icon_kind", 1).commit();
        RecordingGl recorder = new RecordingGl();
        Md2Renderer renderer = new Md2Renderer(app, 0, 0);
        // Surface calls come in GL's order, created and then changed, before the first
        // onDrawFrame.
        renderer.onSurfaceCreated(recorder.gl, null);
        renderer.onSurfaceChanged(recorder.gl, 320, 470);
        // One texture upload happens during setup.
        assertEquals(1, recorder.named("glTexImage2D").size());
        renderer.onDrawFrame(recorder.gl);
        RecordingGl.Call draw = recorder.named("glDrawArrays").get(0);
        assertEquals(GL10.GL_TRIANGLES, draw.args[0]);
        // 36 is the 12-triangle model unrolled.
        assertEquals(36, draw.args[2]);

        // What OverlayGlView.updateTouchPoint does for a touch at the right edge.
        renderer.targetX = 10;
        renderer.targetY = 0;
        // updateHeading is called after setting the target so the walk uses it.
        renderer.updateHeading();
        float[] xs = walk(renderer, recorder);
        // x grows during the walk and ends exactly on the target 10.
        assertTrue(xs[5] < xs[60]);
        assertEquals(10f, xs[xs.length - 1], 0f);
        List<RecordingGl.Call> turns = recorder.named("glRotatef");
        // Facing +x: 90 degrees about the y axis.
        assertEquals(90f, (float) turns.get(turns.size() - 1).args[0], 1e-3f);
    }
}
