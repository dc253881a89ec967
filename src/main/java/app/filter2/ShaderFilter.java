/*
 * Single-input GPUImage filter whose behavior comes entirely from the two shader source strings
 * passed to the parent constructor.
 */
package app.filter2;

import android.content.Context;

import strings.StringDecoder;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ShaderFilter extends GPUImageFilter {
	public static final String SHADER_SOURCE = StringDecoder.decode(
			"", "");
	
	public ShaderFilter(Context context) {
		super(context, 
				StringDecoder.decode("", ""), 
				StringDecoder.decode("", ""));
	}
}
