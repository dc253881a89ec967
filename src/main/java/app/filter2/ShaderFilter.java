package app.filter2;

import android.content.Context;

import strings.StringDecoder;

import jp.co.cyberagent.android.gpuimage.k0_2;

public class ShaderFilter extends k0_2 {
	public static final String SHADER_SOURCE = StringDecoder.decode(
			"", "");
	
	public ShaderFilter(Context context) {
		super(context, 
				StringDecoder.decode("", ""), 
				StringDecoder.decode("", ""));
	}
}
