/*
 * Adjusts a frame with one shader whose uniforms come from the one-letter setters. Each setter
 * stores its value in a field and, except f, sends it as a uniform. onInit looks up the uniform
 * locations, and onInitialized sends every stored value again, so values set before init reach the
 * program. When the value given to f exceeds 0.0005, onDraw first runs the input through G and H
 * and draws that result instead.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

import app.image.FrameBuffer;
import app.image.QuadBuffers;
import strings.StringDecoder;

public class AdjustFilter extends GPUImageFilter {
    /**
     * h and i keep the packed colours last given to o and j, so onInitialized can upload them
     * again.
     */
    private int h;
    /**
     * J is the value from setFrameTime; only onDraw reads it, divided by 1,000,000, so 2,000,000
     * reaches G as 2.0.
     */
    private float J;
    /**
     * q to F are uniform locations filled in onInit; q receives the output's width-to-height
     * ratio.
     */
    private int q;
    private int r;
    private int s;
    private int t;
    private int u;
    private int v;
    private int w;
    private int x;
    private int y;
    private TimedFilter G;
    private int z;
    private float j;
    private float k;
    private float g;
    private float e;
    private float b;
    private float c;
    private float l;
    private float d;
    private float p;
    private int E;
    private int F;
    private int C;
    private int B;
    private int D;
    private int i;
    private float o;
    private float m;
    private float n;
    private int A;
    private float a;
    private float f;
    private final FilterFrameRenderer I;
    private GrainBlendFilter H;
    public void c(final float values) {
        this.c = values;
        setFloat(t, values);
    }
    public void d(final float values) {
        this.j = values;
        this.setFloat(this.A, values);
    }
    public void e(final float values) {
        this.d = values;
        this.setFloat(this.u, values);
    }

    /**
     * No uniform is set here; n only decides in onDraw whether the G and H passes run, and how
     * strong G is.
     */
    public void f(final float values) {
        this.n = values;
    }

    public void g(final float values) {
        this.m = values;
        this.setFloat(D, values);
    }

    public void h(final float values) {
        this.l = values;
        this.setFloat(C, values);
    }

    public void i(final float values) {
        b = values;
        setFloat(s, values);
    }
    private static final String K = StringDecoder.decode("", "");

    public AdjustFilter(Context context) {
        this(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Only a, b, c, e and l start at 1. Every other stored value starts at 0, and onInitialized
     * uploads it as 0 unless a setter changes it first.
     */
    public AdjustFilter(Context context, String shaderSound, String s) {
        super(context, shaderSound, s);
        I = new FilterFrameRenderer(context);
        this.a = 1f;
        this.b = 1f;
        this.c = 1f;
        this.e = 1f;
        this.l = 1f;
        this.G = new TimedFilter(context);
        this.H = new GrainBlendFilter(context);
    }

    /**
     * The upload is queued with runOnDraw, so it runs at the next draw with the location z found
     * in onInit. The alpha byte is ignored: 0xFF8040 gives 1.0, 0.502 and 0.251.
     */
    public void j(final int color) {
        i = color;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // RGB components of the packed color, scaled to 0..1
                GLES20.glUniform3f(z,
                        ((color >> 16) & 0xFF) / 255.0f,
                        ((color >> 8) & 0xFF) / 255.0f,
                        ((color) & 0xFF) / 255.0f);
            }
        });
    }

    public void k(final float sharpness) {
        g = sharpness;
        setFloat(x, sharpness);
    }

    /**
     * The remainder keeps the sign of the input, so 450 is sent as 1.5708 radians and -90 as
     * -1.5708. p keeps the raw degrees.
     */
    public void l(final float degrees) {
        p = degrees;
        // degrees to radians
        setFloat(F, degrees % 360 * (float) Math.PI / 180);
    }

    public void m(final float ratio) {
        this.e = ratio;
        this.setFloat(this.v, this.e);
    }

    public void n(final float hue) {
        a = hue;
        setFloat(r, hue);
    }

    public void o(final  int color) {
        h = color;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3f(y,
                        ((color >> 16) & 0xFF) / 255.0f,
                        ((color >> 8) & 0xFF) / 255.0f,
                        ((color) & 0xFF) / 255.0f);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.G.destroy();
        this.H.destroy();
        this.I.release();
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {

        // When n is above the threshold, the input goes through G and H first
        // and the result is drawn instead of the original texture.
        FrameBuffer timed = null;

        // Values up to 0.0005 skip both extra passes, and the input texture is drawn directly.
        if (n > 0.0005f) {

            G.setFrameTime(J / 1000000f);
            // The intensity grows linearly from 0.05; n = 0.04 gives 0.04 / 0.04 * 0.5 * 0.63 +
            // 0.05 = 0.365.
            G.setIntensity(n / 0.04f * 0.5f * 0.63f + 0.05f);

            FrameBuffer timedFrame = I.drawToNewFrameBuffer(
                    G,
                    textureId,
                    QuadBuffers.vertexBuffer,
                    QuadBuffers.textureBuffer);
            if (!timedFrame.isValid()) return;

            // H takes G's output as its extra texture and still reads the original texture as its
            // input, so both sources feed the second pass.
            H.setTexture(timedFrame.getTextureId(),
                    false);

            timed = I.drawToNewFrameBuffer(
                    H,
                    textureId,
                    QuadBuffers.vertexBuffer,
                    QuadBuffers.textureBuffer);
            if (!timed.isValid()) return;

            // G's frame buffer is released only after H has read it.
            timedFrame.release();
        }

        // The passes above may leave another frame buffer bound, so the output frame buffer is
        // bound again before the final draw.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBuffer);
        super.onDraw(timed != null ? timed.getTextureId() : textureId, cubeBuffer, textureBuffer);
        // The H result is released only after the final draw has sampled it.
        if (timed != null) timed.release();
    }

    @Override
    public void onInit() {
        super.onInit();

        G.init();
        H.init();

        H.setFlipped(true);
        H.setRotation(Rotation.NORMAL, false, true);

        // These locations exist only after super.onInit has built mGLProgId. Setters called
        // earlier store their value, and onInitialized sends it again.
        q = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        r = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        s = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        t = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        u = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        v = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        w = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        x = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        y = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        z = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        this.A = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        this.B = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        this.C = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        this.D = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        this.E = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
        F = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends every stored value, because setters called before init had no locations yet. o, j
        // and l are called again so that their conversions repeat.
        setFloat(r, a);
        setFloat(s, b);
        setFloat(t, c);
        setFloat(u, d);
        setFloat(v, e);
        setFloat(w, f);
        setFloat(x, g);
        o(h);
        j(i);
        this.setFloat(this.A, this.j);
        this.setFloat(this.B, this.k);
        this.setFloat(this.C, this.l);
        this.setFloat(this.D, this.m);
        this.setFloat(this.E, this.o);

        l(p);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + width + StringDecoder.decode("", "") + height);
        // A zero width or height would make the ratio infinite or NaN, so q keeps its previous
        // value in that case.
        if (width != 0 && height != 0) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + (width / (float) height));
            setFloat(q, width / (float) height);
        }
        // G and H receive the same size as this filter.
        if (this.G != null) {
            this.G.onOutputSizeChanged(width, height);
        }

        if (this.G != null) {
            this.H.onOutputSizeChanged(width, height);
        }
    }

    public void p(float gammaValue) {
        this.f = gammaValue;
        this.setFloat(this.w, gammaValue);
    }

    public void q(float values) {
        this.o = values;
        this.setFloat(this.E, values);
    }

    public void r(float values) {
        this.k = values;
        this.setFloat(this.B, values);
    }

    /**
     * Only stored here; onDraw passes it to G, and only while n exceeds 0.0005.
     */
    public void setFrameTime(float frameTime) {
        this.J = frameTime;
    }
}
