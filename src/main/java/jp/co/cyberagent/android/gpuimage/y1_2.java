package jp.co.cyberagent.android.gpuimage;

public final class y1_2 {

    public static final int a = 2131231079;
    public static final int b = 2131231782;

}
