/*
 * Converts the input to luminance with a weighted dot product and blends it back toward the
 * original colour by opacity, keeping the source alpha; the vertex shader comes from the base
 * filter.
 */
package com.privodex.lib.gl.process;

public class JBGLFilterGrayScale extends JBGLFilter {

    /**
     * At opacity 0 the colour is unchanged and at 1 it is fully gray. Pure red (1,0,0) at opacity
     * 1 becomes (0.2125, 0.2125, 0.2125), and 0.5 gives a halfway blend.
     */
    private static String GRAYSCALE_FRAGMENT_SHADER = " precision highp float;\n" +
                                                      " \n" +
                                                      " varying vec2 inputTextureCoordinate;\n" +
                                                      " \n" +
                                                      " uniform sampler2D inputTexture;\n" +
                                                      " uniform highp float opacity;\n" +
                                                      " \n" +
                                                      " const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                                      " \n" +
                                                      " void main()\n" +
                                                      " {\n" +
                                                      "     lowp vec4 textureColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
                                                      "     float luminance = dot(textureColor.rgb, W);\n" +
                                                      "     \n" +
                                                      "     gl_FragColor = vec4(mix(textureColor.rgb, vec3(luminance), opacity), textureColor.a);\n" +
                                                      " }\n";

    @Override
    protected String fragmentShaderString() {
        return GRAYSCALE_FRAGMENT_SHADER;
    }
}
