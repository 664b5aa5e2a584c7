/*
 * Blends a second image over the input texture on the GPU. An integer selects one of several blend
 * formulas, and the result is faded against the input by an opacity. The fragment shader does all
 * the per-pixel work. The Java side supplies the shader source and looks up the blendMode uniform
 * location once. On each render it uploads the mode and the combined opacity, after the parent's
 * own render-option step. Mode and opacity are public fields read at render time, so a change
 * applies on the next draw.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.model.JBGLBlendMode;

import java.nio.FloatBuffer;

public class JBGLFilterImageBlend extends JBGLFilterImage {

    /**
     * The two textures are sampled at their own coordinates. Modes 1 to 6 compute newColor, most
     * of them with (1 - alpha) cross terms so a partly transparent pixel keeps some of the other
     * layer. Any other value falls back to the image colour, modes 3 and 4 force alpha to 1.0, and
     * mode 6 keeps the input alpha. The final mix fades from input to newColor by opacity. For
     * screen with both channels at 0.5, newColor is 1 - 0.5 * 0.5 = 0.75, and opacity 0.4 then
     * gives 0.5 + 0.4 * 0.25 = 0.6.
     */
    public static final String IMAGE_BLEND_FRAGMENT_SHADER = "" +
            " varying highp vec2 inputTextureCoordinate;\n" +
            " varying highp vec2 imageTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D imageTexture;\n" +
            " \n" +
            " uniform highp float opacity;\n" +
            " uniform lowp int blendMode;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     lowp vec4 imageColor = texture2D(imageTexture, imageTextureCoordinate);\n" +
            "     lowp vec4 newColor;\n" +
            "     \n" +
            "     //JBNGLBlendModeMultiply = 1,\n" +
            "     if(blendMode == 1){\n" +
            "         newColor = imageColor * inputColor + imageColor * (1.0 - inputColor.a) + inputColor * (1.0 - imageColor.a);\n" +
            "     }\n" +
            "     \n" +
            "     //JBNGLBlendModeScreen = 2,\n" +
            "     else if(blendMode == 2){\n" +
            "         lowp vec4 whiteColor = vec4(1.0);\n" +
            "         newColor = whiteColor - ((whiteColor - inputColor) * (whiteColor - imageColor));\n" +
            "     }\n" +
            "     \n" +
            "     //JBNGLBlendModeColorDodge = 3,\n" +
            "     else if(blendMode == 3){\n" +
            "         lowp vec3 alpha = vec3(inputColor.a * imageColor.a);\n" +
            "         lowp vec3 color = imageColor.rgb * (1.0 - inputColor.a) + inputColor.rgb * (1.0 - imageColor.a);\n" +
            "         \n" +
            "         lowp vec3 blendColor = alpha + color;\n" +
            "         lowp vec3 overlayColor = clamp((imageColor.rgb / clamp(imageColor.a, 0.01, 1.0)) * step(0.0, imageColor.a), 0.0, 0.99);\n" +
            "         \n" +
            "         lowp vec3 blendColor2 = (inputColor.rgb * imageColor.a) / (1.0 - overlayColor) + color;\n" +
            "         lowp vec3 colorChoice = step((imageColor.rgb * inputColor.a + inputColor.rgb * imageColor.a), alpha);\n" +
            "         \n" +
            "         newColor = vec4(mix(blendColor, blendColor2, colorChoice), 1.0);\n" +
            "     }\n" +
            "     \n" +
            "     //JBNGLBlendModeOverlay = 4,\n" +
            "     else if(blendMode == 4){\n" +
            "         mediump float r;\n" +
            "         if (2.0 * inputColor.r < inputColor.a) {\n" +
            "             r = 2.0 * imageColor.r * inputColor.r + imageColor.r * (1.0 - inputColor.a) + inputColor.r * (1.0 - imageColor.a);\n" +
            "         } else {\n" +
            "             r = imageColor.a * inputColor.a - 2.0 * (inputColor.a - inputColor.r) * (imageColor.a - imageColor.r) + imageColor.r * (1.0 - inputColor.a) + inputColor.r * (1.0 - imageColor.a);\n" +
            "         }\n" +
            "         \n" +
            "         mediump float g;\n" +
            "         if (2.0 * inputColor.g < inputColor.a) {\n" +
            "             g = 2.0 * imageColor.g * inputColor.g + imageColor.g * (1.0 - inputColor.a) + inputColor.g * (1.0 - imageColor.a);\n" +
            "         } else {\n" +
            "             g = imageColor.a * inputColor.a - 2.0 * (inputColor.a - inputColor.g) * (imageColor.a - imageColor.g) + imageColor.g * (1.0 - inputColor.a) + inputColor.g * (1.0 - imageColor.a);\n" +
            "         }\n" +
            "         \n" +
            "         mediump float b;\n" +
            "         if (2.0 * inputColor.b < inputColor.a) {\n" +
            "             b = 2.0 * imageColor.b * inputColor.b + imageColor.b * (1.0 - inputColor.a) + inputColor.b * (1.0 - imageColor.a);\n" +
            "         } else {\n" +
            "             b = imageColor.a * inputColor.a - 2.0 * (inputColor.a - inputColor.b) * (imageColor.a - imageColor.b) + imageColor.b * (1.0 - inputColor.a) + inputColor.b * (1.0 - imageColor.a);\n" +
            "         }\n" +
            "         \n" +
            "         newColor = vec4(r, g, b, 1.0);\n" +
            "     }\n" +
            "     \n" +
            "     //JBNGLBlendModeSoftLight = 5,\n" +
            "     else if(blendMode == 5){\n" +
            "         newColor = inputColor * (imageColor.a * (inputColor / inputColor.a) + (2.0 * imageColor * (1.0 - (inputColor / inputColor.a))))\n" +
            "         + imageColor * (1.0 - inputColor.a) + inputColor * (1.0 - imageColor.a);\n" +
            "     }\n" +
            "     \n" +
            "     //JBNGLBlendModeExclusion = 6,\n" +
            "     else if(blendMode == 6){\n" +
            "         //     Dca = (Sca.Da + Dca.Sa - 2.Sca.Dca) + Sca.(1 - Da) + Dca.(1 - Sa)\n" +
            "         newColor = vec4((imageColor.rgb * inputColor.a + inputColor.rgb * imageColor.a - 2.0 * imageColor.rgb * inputColor.rgb) + imageColor.rgb * (1.0 - inputColor.a) + inputColor.rgb * (1.0 - imageColor.a), inputColor.a);\n" +
            "     }\n" +
            "     \n" +
            "     //JBNGLBlendModeNormal = 0,\n" +
            "     else {\n" +
            "         newColor = imageColor;\n" +
            "     }\n" +
            "     \n" +
            "     gl_FragColor = mix(inputColor, newColor, opacity);\n" +
            " }\n" +
            "\n";

    private final static String TAG = "JBGLFilterImageBlend";

    @Override
    protected String fragmentShaderString() {
        return IMAGE_BLEND_FRAGMENT_SHADER;
    }

    /**
     * Cached location of the blendMode uniform; -1 means it has not been looked up yet.
     */
    private int blendModeUniform = -1;
    /**
     * Sent to the shader as blendMode.asInt() on every render; an int outside 1 to 6 takes the
     * plain image colour branch.
     */
    public JBGLBlendMode blendMode = JBGLBlendMode.NORMAL;
    /**
     * Scales the inherited opacity rather than replacing it, so the blend can be faded separately
     * from the filter's own opacity.
     */
    public float blendOpacity = 1.0f;


    @Override
    protected void initAttributes() {
        super.initAttributes();

        // The lookup runs only while the cached value is -1. GL also returns -1 for a name the
        // program does not use; in that case the lookup repeats on the next call, and GL ignores
        // glUniform1i on that location.
        if (this.blendModeUniform == -1) {
            this.blendModeUniform = GLES20.glGetUniformLocation(programId, "blendMode");

        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionVertices) {
        super.processAdditionalRenderOptionsBuffer(inputBuffer, outputBuffer, positionVertices);

        // Uploaded on every render, so a changed blendMode field takes effect on the next draw
        // without reinitialising.
        GLES20.glUniform1i(this.blendModeUniform, this.blendMode.asInt());

        // opacityUniform comes from the parent, and a negative location is skipped. Written after
        // the super call, this is the last opacity value set here: getOpacity() 0.8 with
        // blendOpacity 0.5 uploads 0.4.
        if (opacityUniform >= 0) {
            GLES20.glUniform1f(opacityUniform, this.getOpacity() * blendOpacity);
        }

    }


}
