/*
 * Adjusts an image per colour band with a shader: eight vec3 uniforms, one each for red, orange,
 * yellow, green, cyan, blue, purple and magenta, take their values from an HslSettings. onInit
 * looks up the uniform locations, and onInitialized then uploads the current settings. After that,
 * setParams and setHslProperty upload again only when the settings differ. The params field is the
 * single copy that both the setters and the upload read from.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import com.google.gson.Gson;

import app.crop2.HslProperty;

import jp.co.cyberagent.android.gpuimage.entity.HslSettings;
import strings.StringDecoder;

public class HslFilter
    extends GPUImageFilter {

    /**
     * Uniform locations filled by onInit; these eight fields are in the same colour-band order
     * that uploadParams writes.
     */
    private int vec3Location1;
    private int vec3Location2;
    private int vec3Location3;
    private int vec3Location4;
    private int vec3Location5;
    private int vec3Location6;
    private int vec3Location7;
    private int vec3Location8;
    /**
     * The last applied settings; it starts as a new HslSettings so that onInitialized always has
     * something to upload.
     */
    private HslSettings params = new HslSettings();

    public HslFilter(Context context) {
        // The fragment source is fetched through GPUImageNativeLibrary with the given context.
        super(context, StringDecoder.decode("", ""), GPUImageNativeLibrary.a(context, a2_2.HSL_SHADER));
    }

    private void uploadParams() {
        setFloatVec3(vec3Location1, params.getRed());
        setFloatVec3(vec3Location2, params.getOrange());
        setFloatVec3(vec3Location3, params.getYellow());
        setFloatVec3(vec3Location4, params.getGreen());
        setFloatVec3(vec3Location5, params.getCyan());
        setFloatVec3(vec3Location6, params.getBlue());
        setFloatVec3(vec3Location7, params.getPurple());
        setFloatVec3(vec3Location8, params.getMagenta());
    }

    public void setParams(HslSettings newParams) {
        // Skips the upload when nothing changed; copying into params keeps the filter's own
        // instance instead of storing the caller's object.
        if (!params.equals(newParams)) {
            params.copyFrom(newParams);
            uploadParams();
        }
    }

    /** The crop screens' HslProperty carries the same HSLP keys as HslSettings. */
    public void setHslProperty(HslProperty property) {
        // The JSON round trip copies every field whose serialized name matches a HslSettings
        // field, and Gson ignores names that have no counterpart.
        Gson gson = new Gson();
        setParams(gson.fromJson(gson.toJson(property), HslSettings.class));
    }

    @Override
    public void onInit() {
        super.onInit();

          vec3Location1 = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
          vec3Location2 = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
          vec3Location3 = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
          vec3Location4 = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
          vec3Location5 = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
          vec3Location6 = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
          vec3Location7 = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
          vec3Location8 = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored settings so that values set earlier reach the newly linked program.
        uploadParams();
    }

}
