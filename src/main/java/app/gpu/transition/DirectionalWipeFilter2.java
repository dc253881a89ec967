/*
 * Draws a two-texture GLSL transition in which the current image is pushed off one edge while the
 * next image slides in right behind it, with the edge picked by an integer direction. The
 * constructor stores the direction and looks up its uniform slot in the inherited program.
 * getFragmentShader supplies the shader source for a given id, and setExtraUniforms writes the
 * direction into that slot after the parent's uniforms. The shader reads progress as a uniform,
 * but this class never sets it.
 */
package app.gpu.transition;

import android.content.Context;
import android.opengl.GLES20;

public class DirectionalWipeFilter2 extends TransitionFilter {
    /**
     * Chooses the shader branch: 0 moves the first image toward larger x, 1 toward smaller x, 2
     * toward larger y, and any other value toward smaller y. It is only assigned in the
     * constructor.
     */
    private int direction;
    /**
     * Uniform slot for direction in program. It is -1 if the linked program has no active uniform
     * of that name, and then the glUniform1i call in setExtraUniforms has no effect.
     */
    private int directionLocation;

    public DirectionalWipeFilter2(int direction, Context context, int shaderId) {
        super(context, shaderId);
        this.direction = direction;
        // Comes after super(context, shaderId), so it reads program as the parent constructor left
        // it. Like any GL call, it needs a current GL context on the calling thread.
        this.directionLocation = GLES20.glGetUniformLocation(program, "direction");
    }

    @Override
    String getFragmentShader(int id) {
        // Ids 12, 11, 10 and 9 all return the same source text, and any other id returns an empty
        // string.
        if (12 == id) {
            // Take direction 0 at progress 0.25. A fragment at x = 0.5 is at or past progress, so
            // it shows the first texture at 0.5 - 0.25 = 0.25. A fragment at x = 0.1 lies left of
            // progress, so it shows the second texture at 0.1 - 0.25 + 1 = 0.85. The right edge of
            // the second image therefore meets the left edge of the first. Direction 1 mirrors
            // this with its boundary at 1 - progress and offsets of +progress and +progress - 1.
            return "varying highp vec2 textureCoordinate;\nuniform highp float progress;\nuniform highp int direction;\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\nvoid main()\n{\nif(direction==0){\nif(textureCoordinate.x>=progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x-progress,textureCoordinate.y));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x-progress+1.,textureCoordinate.y));\n}\n}else if(direction==1){\nif(textureCoordinate.x<1.-progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x+progress,textureCoordinate.y));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x+progress-1.,textureCoordinate.y));\n}\n}else if(direction==2){\nif(textureCoordinate.y>=progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x,textureCoordinate.y-progress));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x,textureCoordinate.y-progress+1.));\n}\n}else{\nif(textureCoordinate.y<1.-progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x,textureCoordinate.y+progress));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x,textureCoordinate.y+progress-1.));\n}\n}\n}\n";
        } else if (11 == id) {
            return "varying highp vec2 textureCoordinate;\nuniform highp float progress;\nuniform highp int direction;\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\nvoid main()\n{\nif(direction==0){\nif(textureCoordinate.x>=progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x-progress,textureCoordinate.y));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x-progress+1.,textureCoordinate.y));\n}\n}else if(direction==1){\nif(textureCoordinate.x<1.-progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x+progress,textureCoordinate.y));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x+progress-1.,textureCoordinate.y));\n}\n}else if(direction==2){\nif(textureCoordinate.y>=progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x,textureCoordinate.y-progress));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x,textureCoordinate.y-progress+1.));\n}\n}else{\nif(textureCoordinate.y<1.-progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x,textureCoordinate.y+progress));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x,textureCoordinate.y+progress-1.));\n}\n}\n}\n";
        } else if (10 == id) {
            return "varying highp vec2 textureCoordinate;\nuniform highp float progress;\nuniform highp int direction;\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\nvoid main()\n{\nif(direction==0){\nif(textureCoordinate.x>=progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x-progress,textureCoordinate.y));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x-progress+1.,textureCoordinate.y));\n}\n}else if(direction==1){\nif(textureCoordinate.x<1.-progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x+progress,textureCoordinate.y));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x+progress-1.,textureCoordinate.y));\n}\n}else if(direction==2){\nif(textureCoordinate.y>=progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x,textureCoordinate.y-progress));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x,textureCoordinate.y-progress+1.));\n}\n}else{\nif(textureCoordinate.y<1.-progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x,textureCoordinate.y+progress));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x,textureCoordinate.y+progress-1.));\n}\n}\n}\n";
        } else if (9 != id) {
            return "";
        } else {
            // Same source as the branches above, reached only when id equals 9.
            return "varying highp vec2 textureCoordinate;\nuniform highp float progress;\nuniform highp int direction;\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\nvoid main()\n{\nif(direction==0){\nif(textureCoordinate.x>=progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x-progress,textureCoordinate.y));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x-progress+1.,textureCoordinate.y));\n}\n}else if(direction==1){\nif(textureCoordinate.x<1.-progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x+progress,textureCoordinate.y));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x+progress-1.,textureCoordinate.y));\n}\n}else if(direction==2){\nif(textureCoordinate.y>=progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x,textureCoordinate.y-progress));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x,textureCoordinate.y-progress+1.));\n}\n}else{\nif(textureCoordinate.y<1.-progress){\ngl_FragColor=texture2D(inputImageTexture,vec2(textureCoordinate.x,textureCoordinate.y+progress));\n}else{\ngl_FragColor=texture2D(inputImageTexture2,vec2(textureCoordinate.x,textureCoordinate.y+progress-1.));\n}\n}\n}\n";
        }
    }

    @Override
    protected void setExtraUniforms() {
        super.setExtraUniforms();
        // Set after super.setExtraUniforms(), so the parent's uniforms go in first. The shader
        // compares this int exactly with 0, 1 and 2, so any other value, such as 3 or -1, falls
        // through to the smaller-y branch.
        GLES20.glUniform1i(this.directionLocation, this.direction);
    }
}
