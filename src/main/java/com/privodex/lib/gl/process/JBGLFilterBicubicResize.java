/*
 * Resizes an image with cubic B-spline filtering. The output takes the size in outputSize when
 * both of its sides are nonzero, otherwise the input's size. On every draw the input texture's
 * pixel size is passed to the shaders, which use it to move coordinates into texel units and back.
 * The fragment shader approximates a 4x4 texel neighbourhood with four bilinear texture fetches,
 * shifting each fetch position between two texels in proportion to their cubic weights.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;

public class JBGLFilterBicubicResize extends JBGLFilter
{

    /**
     * With a 640x480 input, a coordinate of 0.5 across becomes 320 texels, and textureScale is
     * (1/640, 1/480) for converting back.
     */
    public static final String BICUBIC_RESIZE_VERTEX_SHADER =
            " attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinateIn;\n" +
            " \n" +
            " uniform vec2 inputTextureSize;\n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " varying vec2 inputTextureCoordinateBicubic;\n" +
            " varying vec2 textureScale;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     \n" +
            "     textureScale = 1.0 / inputTextureSize;\n" +
            "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
            "     inputTextureCoordinateBicubic = inputTextureCoordinateIn.xy * inputTextureSize;\n" +
            " }\n";

    /**
     * At texel x 10.3: 10.3 - 0.5 = 9.8, so fx = 0.8 and the base is 9.0; cubic(0.8) gives 0.008,
     * 1.696, 3.784, 0.512, which sum to 6, so the weights divided by 6 sum to 1; s.x is about
     * 0.284 and s.y about 0.716, and each pair's fetch is moved off its texel centre by the second
     * weight's share.
     */
    public static final String BICUBIC_RESIZE_FRAGMENT_SHADER =
            " varying highp vec2 inputTextureCoordinate;\n" +
            " varying highp vec2 inputTextureCoordinateBicubic;\n" +
            " varying highp vec2 textureScale;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform highp float opacity;\n" +
            " \n" +
            " highp vec4 cubic(highp float x)\n" +
            " {\n" +
            "     highp float x2 = x * x;\n" +
            "     highp float x3 = x2 * x;\n" +
            "     highp vec4 w;\n" +
            "     w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n" +
            "     w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n" +
            "     w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n" +
            "     w.w =  x3;\n" +
            "     \n" +
            "     return w / 6.0;\n" +
            " }\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     highp float fx = fract(inputTextureCoordinateBicubic.x - 0.5);\n" +
            "     highp float fy = fract(inputTextureCoordinateBicubic.y - 0.5);\n" +
            "     highp vec2 inputTextureCoord = vec2(inputTextureCoordinateBicubic.x - 0.5 - fx,\n" +
            "                                         inputTextureCoordinateBicubic.y - 0.5 - fy);\n" +
            "     \n" +
            "     highp vec4 xcubic = cubic(fx);\n" +
            "     highp vec4 ycubic = cubic(fy);\n" +
            "     \n" +
            "     highp vec4 c = vec4(inputTextureCoord.x - 0.5,\n" +
            "                         inputTextureCoord.x + 1.5,\n" +
            "                         inputTextureCoord.y - 0.5,\n" +
            "                         inputTextureCoord.y + 1.5);\n" +
            "     \n" +
            "     highp vec4 s = vec4(xcubic.x + xcubic.y,\n" +
            "                         xcubic.z + xcubic.w,\n" +
            "                         ycubic.x + ycubic.y,\n" +
            "                         ycubic.z + ycubic.w);\n" +
            "     \n" +
            "     highp vec4 offset = c + vec4(xcubic.y,\n" +
            "                                  xcubic.w,\n" +
            "                                  ycubic.y,\n" +
            "                                  ycubic.w) / s;\n" +
            "     \n" +
            "     highp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * textureScale);\n" +
            "     highp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * textureScale);\n" +
            "     highp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * textureScale);\n" +
            "     highp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * textureScale);\n" +
            "     \n" +
            "     highp float sx = s.x / (s.x + s.y);\n" +
            "     highp float sy = s.z / (s.z + s.w);\n" +
            "     \n" +
            "     gl_FragColor = mix(mix(sample3, sample2, sx),\n" +
            "                        mix(sample1, sample0, sx), sy);\n" +
            " }\n";

    /**
     * A zero width or height keeps the input size.
     */
    public JBSize<Integer> outputSize = new JBSize<Integer>();

    /**
     * Cached location; -1 makes initAttributes look it up.
     */
    protected int inputTextureSizeUniform = -1;

    protected String vertexShaderString() {
        return BICUBIC_RESIZE_VERTEX_SHADER;
    }


    protected String fragmentShaderString() {
        return BICUBIC_RESIZE_FRAGMENT_SHADER;
    }


    /**
     * Runs both from initProgram and on every processing pass; the lookup repeats only while the
     * value is still -1.
     */
    protected void initAttributes() {
        if (inputTextureSizeUniform == -1) {
            inputTextureSizeUniform = GLES20.glGetUniformLocation(programId, "inputTextureSize");
        }
    }


    /**
     * With outputSize 800x600 the result is 800x600; with 0x600 or 0x0 the input size is returned
     * unchanged.
     */
    public JBSize<Integer> outputBufferSizeWithInputBufferSize(JBSize<Integer> inputSize) {
        if ((outputSize.width != 0) && (outputSize.height != 0)) {
            return outputSize;
        }
        else {
            return inputSize;
        }

    }
    /**
     * Runs after the basic options, so the 1.0 written here replaces the opacity the base class
     * uploaded from getOpacity().
     */
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionVertices) {

        if (opacityUniform >= 0) {
            GLES20.glUniform1f(opacityUniform, 1.0f);
        }
        // The size comes from the input buffer because the shaders scale coordinates into the
        // input texture's texels; the sizes are uploaded as floats.
        GLES20.glUniform2f(inputTextureSizeUniform, inputBuffer.size.width, inputBuffer.size.height);
    }
}
