/*
 * Renders an animated MD2 character that walks toward a touch target, using OpenGL ES 1.x
 * fixed-function calls. onSurfaceCreated sets GL state, then loads the model, texture and
 * per-frame vertex buffers chosen by iconKind. onDrawFrame advances a frame counter, steps the
 * LineWalker in motion, places and turns the model, and passes elapsed time to the animator.
 * updateHeading turns the gap between targetX/targetY and the walker's position into a yaw angle
 * and a new walker target. For that, onDrawFrame copies the walker position into
 * lastTouchX/lastTouchY on every frame.
 */
package com.talnoria.Smart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import androidx.preference.PreferenceManager;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Md2Renderer implements GLSurfaceView.Renderer {
    public int targetX, targetY;
    public boolean touching;
    private LineWalker motion;
    private int gridHalfSize = 15;
    private float yawAngle, posX, posY, posZ, touchAngle, deltaX, deltaY;
    long lastFrameNanos;
    float animSpeed;
    private tools.Texture texture;
    private int frameHeight;
    private int frameWidth;
    private tools.md2.Md2Model model;
    private tools.md2.Md2Animator animator;
    private Context context;
    private int animFrame = 3; // Анимация
    private long lastTickTime, lastAnimTime, frameTime; // Для анимации и жизни
    private int frameTick = 0; // Для анимации
    private int frameCount;
    private float vertexData[], texCoordData[]; // Данные
    private float frameVertexData[][], currentVertexData[];
    private FloatBuffer groundVertices, groundTexCoords, shadowVertices, shadowTexCoords;
    private FloatBuffer gridVertices;  // Буфер сетки
    private FloatBuffer axisVertices;
    private FloatBuffer[] frameVertexBuffers; // Вершины каждого кадра модели
    private FloatBuffer texCoordBuffer; // Текстурные координаты модели
    private Bitmap bitmap;
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    private int viewWidth, viewHeight;
    private float[] axisCoords = {0f, 0f, 0f, 4f, 0f, 0f, 0f, 0f, 0f, 0f, 4f, 0f, 0f, 0f, 0f, 0f, 0f, 4f};
    private float[] gridCoords = {-15f, 0f, 0f, 15f, 0f, 0f, 0f, 0f, -15f, 0f, 0f, 15f};
    private float[] quadCoords = {-1f, 1f, 0f, -1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, -1f, 0f, 1f, 1f, 0f};
    private float[] quadTexCoords = {0f, 0f, 0f, 1f, 1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};
    /**
     * Selects both the assets and the cycle length: 1 picks run.dat with dog.png and a 16-frame
     * cycle, and any other value picks walk3.dat with cat.png and 30 frames. Only the
     * three-argument constructor reads it, from the icon_kind preference.
     */
    private int iconKind = 3;

    // ==============================================================
    /** Радиан → градус */
    private float radToDeg(float radian) {
        return radian * (180f / 3.1415926f);
    }

    /** Градус → радиан */
    private float degToRad(float degree) {
        return degree * (3.1415926f / 180f);
    }

    public Md2Renderer(Context c) {
        this.context = c;
        motion = new LineWalker();
        motion.x = 0;
        motion.y = 0;
        motion.begin(motion);
    }

    // ==============================================================
    /** Получение угла, движения, и другие чудеса */
    public void updateHeading() {
        // Measures the step from the walker's last drawn position to the target. The early return
        // when both deltas are zero avoids acos(0/0), which is NaN.
        deltaX = targetX - lastTouchX;
        deltaY = targetY - lastTouchY;
        if (deltaX == 0f && deltaY == 0f) return;

        double normalX = 1f * deltaY;
        double magnitude = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // acos(deltaY / length) gives the angle from +Y in the range 0..π, and the sign of deltaX
        // picks the side, so yaw spans -180..180 degrees. Example: deltaX 3, deltaY 4 gives length
        // 5 and acos(0.8) ≈ 0.6435 rad ≈ 36.87°; deltaX -3 gives -36.87°; deltaX 0, deltaY -4
        // gives 180°.
        touchAngle = (float) Math.acos(normalX / magnitude);

        yawAngle = deltaX < 0f ? -radToDeg(touchAngle) : radToDeg(touchAngle);
        motion.setTarget(targetX, targetY);
        motion.begin(motion);

        lastTouchX = targetX;
        lastTouchY = targetY;
    }

    // ==============================================================
    /** Нарисовать сетку */
    private void drawGrid(GL10 gl) {
        // Draws 31 lines per direction (i runs from -15 to 15 inclusive) by reusing one segment
        // each: vertices 0–1 are shifted along Z and vertices 2–3 along X. Each line resets the
        // modelview with glLoadIdentity, so any transform set before this call is discarded.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.gridVertices);
        gl.glColor4f(0.5f, 0.5f, 0.5f, 1.0f);
        gl.glNormal3f(0.0f, 0.0f, 1.0f);
        // Все строки относительно горизонтальной оси (1)
        for (int i = -gridHalfSize; i <= gridHalfSize; i++) {
            gl.glLoadIdentity();
            gl.glTranslatef(0, 0, i);
            gl.glDrawArrays(GL10.GL_LINES, 0, 2);
        }
        // Все строки относительно вертикальной оси (2)
        for (int i = -gridHalfSize; i <= gridHalfSize; i++) {
            gl.glLoadIdentity();
            gl.glTranslatef(i, 0, 0);
            gl.glDrawArrays(GL10.GL_LINES, 2, 2);
        }
        // White is restored so later draws are not tinted grey, since glColor scales texture
        // colour under GL_MODULATE, the default texture environment.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    // ==============================================================
    /** Нарисовать тень на полу из текстуры */
    private void drawShadow(GL10 gl, int frame) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, groundTexCoords);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, groundVertices);
        gl.glNormal3f(0.0f, 0.0f, -1.0f);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    private void drawTextured(final GL10 gl, final FloatBuffer vertices, final FloatBuffer uvs) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // The vertex count comes from model.vertexCount, so both buffers must hold at least that
        // many vertices: 3 floats each in vertices and 2 floats each in uvs.
        texture.bind();
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvs);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, this.model.vertexCount);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    // ==============================================================
    /** Нарисуем красные, зеленые и синие линии. X, Y, Z оси, соответственно */
    private void drawAxes(GL10 gl) {
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, axisVertices);
        gl.glNormal3f(0.0f, 0.0f, 1.0f);

        // Красные Х линии 2 вершины, рисуем линии.
        gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
        gl.glDrawArrays(GL10.GL_LINES, 0, 2);

        // Зеленые Y линии 2 вершины, объединяя вершины
        gl.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
        gl.glDrawArrays(GL10.GL_LINES, 2, 2);

        // Синии Z линии 2 вершины, объединяя вершины
        gl.glColor4f(0.0f, 0.0f, 1.0f, 1.0f);
        gl.glDrawArrays(GL10.GL_LINES, 4, 2);

        // Вернем цвета обратно
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    // ==============================================================
    /** Для трансформации floats в bytes, а потом в FloatBuffer */
    private FloatBuffer floatBuffer(float[] v) {
        // Direct, native-order storage is what GL client-array calls read from. The position is
        // rewound to 0 after put so that a draw starts at the first float. Example: a 6-float
        // array takes 24 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(v.length * 4); // Размер float в bytes - 4
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(v);
        ((Buffer) floatBuffer).position(0);
        return floatBuffer;
    }

    private static float bytesToFloat(byte[] val) {
        // Builds a little-endian float from the first four bytes, with val[0] as the lowest byte.
        // Example: {0x00, 0x00, 0x80, 0x3F} gives bits 0x3F800000, which is 1.0f. An array shorter
        // than four bytes throws ArrayIndexOutOfBoundsException.
        int bits = 0;
        int i = 0;
        for (int shifter = 0; shifter < 4 * 8; shifter += 8) {
            long value = val[i] & 0xffL;
            bits |= (value << shifter);
            i++;
        }
        return Float.intBitsToFloat(bits);
    }

    // ==============================================================
    /** Для загрузки буферов модели */
    private void loadModelBuffers() {
        // Буфер вершин для каждого кадра
        frameVertexBuffers = new FloatBuffer[model.frames.length];
        // Makes one direct buffer per MD2 frame and one shared UV buffer. model must already have
        // been set by loadTextures, otherwise model.frames throws NullPointerException.
        for (int i = 0; i < model.frames.length; i++) {
            frameVertexBuffers[i] = floatBuffer(model.frames[i].vertices);
        }
        texCoordBuffer = floatBuffer(model.texCoords);
        lastTickTime = System.currentTimeMillis();
    }

    // ==============================================================
    /** Для загрузки текстур и моделей */
    private void loadTextures(GL10 gl) {
        String fileName = "walk3.dat", fileNameTex = "cat.png";
        if (iconKind == 1) {
            fileName = "run.dat";
            fileNameTex = "dog.png";
        }
        // Загрузить модель
        try {
            InputStream mdlStream = context.getAssets().open(fileName);
            // The model and animator are created before the texture. Any exception here is printed
            // and swallowed, which leaves the remaining fields null on a first load; onDrawFrame
            // then throws when it uses them.
            model = tools.md2.Md2Loader.load(gl, mdlStream);
            animator = new tools.md2.Md2Animator(model, 0.2f);
            mdlStream.close();

            // Загружаем текстуру
            InputStream texStream = context.getAssets().open(fileNameTex);
            // Сделать битмап
            bitmap = BitmapFactory.decodeStream(texStream);
            // Сделать текстуру
            texture = new tools.Texture(gl, bitmap,
                    tools.Texture.TextureFilter.Linear, tools.Texture.TextureFilter.Linear,
                    tools.Texture.WrapMode.ClampToEdge, tools.Texture.WrapMode.ClampToEdge);
            texStream.close();
            // The bitmap is recycled once the Texture has been built, so it cannot be drawn or
            // reused afterwards.
            bitmap.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Md2Renderer(Context c, int x, int y) {
        this.context = c;
        // The walker starts at (x, y) with its target set to that same point, so it has no
        // distance to cover until updateHeading sets a new target. iconKind defaults to 3 when
        // icon_kind is missing.
        iconKind = PreferenceManager.getDefaultSharedPreferences(c).getInt("icon_kind", 3);
        motion = new LineWalker();
        motion.x = x;
        motion.y = y;
        motion.setTarget(x, y);
        motion.begin(motion);
    }
    // ==============================================================
    /** Отрисовать каждый кадр */
    @Override
    public void onDrawFrame(GL10 gl) {
        frameTime = System.currentTimeMillis();
        // Обновим фрейм анимации
        if (frameTime - lastTickTime > 2) {
            // animFrame advances when more than 2 ms have passed, so in practice once per frame.
            // It wraps after 15 for iconKind 1 (16 frames) and after 29 otherwise (30 frames).
            animFrame++; if (iconKind == 1) { if (animFrame > 15) animFrame = 0; } else { if (animFrame > 29) animFrame = 0; }; lastTickTime = frameTime;
        }
        // Анимация
        if (frameTime - lastAnimTime > 10) {
            // frameTick counts ticks at least 11 ms apart, because the test is > 10 on whole
            // milliseconds. On every fourth tick the walker either idles after prepare on a fixed
            // pose (frame 9 for iconKind 1, 8 otherwise) or steps with advance and shows
            // animFrame. lastAnimTime starts at 0, so the first frame ticks at once.
            frameTick++;
            if (frameTick > 3) {
                if (!motion.active) { // Стоим на месте
                    motion.prepare(motion);
                    if (iconKind == 1) {
                        animator.setFrameRange(9, 9);
                    } else {
                        animator.setFrameRange(8, 8);
                    }
                } else { // Двигаемся
                    motion.advance(motion);
                    animator.setFrameRange(animFrame, animFrame);
                }
                frameTick = 0;
            }
            lastAnimTime = frameTime;
        }
        // The walker's 2D y becomes world Z, on the ground plane seen by the camera above.
        // lastTouchX/Y follow the walker so that updateHeading measures from here.
        posZ = motion.y; posX = motion.x; lastTouchX = posX; lastTouchY = posZ;
        // Очистить поверхность для рисования
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        GLU.gluLookAt(gl, 0, +35.0f, 0.1f, // Обзор с 3ей точки, чуть приближенный с "верхней"
                0.0f, 0.0f, 0.0f, // Центр "обзора", соответствует центру всей 3D вселенной
                0.0f, 1.0f, 0.0f); // (0,1,0) по вертикали хорошо
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Yaw is applied to the model first, then a tilt about -X of posZ + 60 degrees (60° at
        // posZ 0, 70° at posZ 10), then the move to the walker's spot.
        gl.glTranslatef(posX, posY, posZ);
        gl.glRotatef(posZ + 60f, -1f, 0f, 0f);
        gl.glRotatef(yawAngle, 0, 1, 0);
        // Просчитаем скорость анимации в зависимости от времени
        long currentNanoTime = System.nanoTime();
        // The first frame has no earlier one and counts as no time passed.
        if (lastFrameNanos == 0) lastFrameNanos = currentNanoTime;
        // Elapsed nanoseconds are scaled into animSpeed. Example: a 16,700,000 ns frame gives
        // 0.0557 with the 300,000,000 divisor, and 0.0321 with 520,000,000 for iconKind 1.
        if (iconKind == 1) { animSpeed = (currentNanoTime - lastFrameNanos) / 520000000f; } else { animSpeed = (currentNanoTime - lastFrameNanos) / 300000000f; }
        lastFrameNanos = currentNanoTime;

        gl.glEnable(GL10.GL_TEXTURE_2D); // Включим текстуру
        texture.bind(); // Текстура
        animator.animate(animSpeed); // Модель
    }

    // ==============================================================
    /** Вызывается, когда размеры GL поверхности меняются */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Установка обзорного окна для всего вида
        gl.glViewport(0, 0, width, height);
        // Установка матрицы проекции
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // Сброс матрицы проекции
        gl.glLoadIdentity();
        // Перспективная проекция
        GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 1.0f, 100f);
    }

    // ==============================================================
    /** Вызывается, когда надо настроить поверхность OpenGL */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GL state is set first, and loading comes last because Md2Loader and Texture receive this
        // GL context. loadModelBuffers must follow loadTextures since it reads the loaded model.
        // Both run again whenever the surface is recreated.
        gl.glDisable(GL10.GL_DITHER);
        // Установка цвета фона
        gl.glClearColor(0, 0, 0, 0);
        // Включение 3D наполнения
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        // Включение массива вертексов
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Включение массива текстурных коорданиант
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Указание порядка вертекса (текстуры)
        gl.glFrontFace(GL10.GL_CW);
        // Включаем 2-х мерную текстуру
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Установка параметров отображения текстуры
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Загрузка наших текстур и моделей
        loadTextures(gl); // Загрузка
        loadModelBuffers(); // Буферы кадров
    }
}
