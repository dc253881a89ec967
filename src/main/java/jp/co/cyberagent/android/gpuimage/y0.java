package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class y0 extends k0_2 {

    private int a;

    public y0(Context context) {
        super(context,
                StringDecoder.decode("",
                ""),
                StringDecoder.decode("",
                ""));
    }

    public void a(float[] f) {
        setFloatVec2(a, f);
    }

    @Override
    public void onInit() {
        super.onInit();
        a = GLES20.glGetUniformLocation(mGLProgId,
                StringDecoder.decode("", ""));
    }

    public static final String b = StringDecoder.decode("",
            "");

}
