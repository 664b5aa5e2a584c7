/*
 * Defines the lookup shader. lookup() turns blue into a fractional tile index, samples the two
 * neighbouring tiles at the red and green position, and blends them by the fraction. main() then
 * mixes that result with the input colour by opacity and keeps alpha. The shared LOOKUP source is
 * reused by subclasses that add their own main.
 */
package com.privodex.lib.gl.process;

/**
 * Colour lookup: each colour is replaced by its entry in the lookup texture, a 512x512 image of
 * 8x8 tiles (blue picks the tile, red and green the texel), then mixed in by the opacity.
 */
public class JBGLFilterLookup extends JBGLFilterImage {

    /**
     * tile() finds the column and row of a tile in the 8x8 grid, adds half a texel, and scales red
     * and green by one tile minus a texel, so colours 0 and 1 land on the first and last texel
     * centres. For example, blue 0.5 gives 31.5, which mixes tile 31 (column 7, row 3) and tile 32
     * equally.
     */
    protected static final String LOOKUP =
            " varying highp vec2 inputTextureCoordinate;\n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D imageTexture;\n" +
            " uniform highp float opacity;\n" +
            " highp vec2 tile(highp float index, highp vec4 color)\n" +
            " {\n" +
            "     highp float row = floor(index / 8.0);\n" +
            "     return vec2(index - row * 8.0, row) * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
            " }\n" +
            " lowp vec3 lookup(highp vec4 color)\n" +
            " {\n" +
            "     highp float blue = color.b * 63.0;\n" +
            "     lowp vec4 low = texture2D(imageTexture, tile(floor(blue), color));\n" +
            "     lowp vec4 high = texture2D(imageTexture, tile(ceil(blue), color));\n" +
            "     return mix(low.rgb, high.rgb, fract(blue));\n" +
            " }\n";

    /**
     * Opacity 0 returns the input unchanged, and opacity 1 the pure lookup colour.
     */
    private static final String LOOKUP_FRAGMENT_SHADER = LOOKUP +
            " void main()\n" +
            " {\n" +
            "     highp vec4 color = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     gl_FragColor = vec4(mix(color.rgb, lookup(color), opacity), color.a);\n" +
            " }\n";

    @Override
    protected String vertexShaderString() {
        return DEFAULT_VERTEX_SHADER;
    }

    @Override
    protected String fragmentShaderString() {
        return LOOKUP_FRAGMENT_SHADER;
    }

}
