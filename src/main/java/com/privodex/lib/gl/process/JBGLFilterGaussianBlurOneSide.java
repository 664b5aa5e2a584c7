/*
 * Builds a one-direction Gaussian blur filter whose GLSL is generated from a radius and a sigma.
 * Both generators compute the same normalized weights and merge each pair of neighbouring taps
 * into one linearly interpolated sample. The vertex shader precomputes up to 7 such pairs as
 * varyings, and the fragment shader adds dependent reads for any pairs past that cap. The
 * direction comes from widthSpacing and heightSpacing, which are divided by the input size on each
 * render and uploaded as texelWidth and texelHeight, so a zero spacing on one axis confines the
 * blur to the other.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;

import java.nio.FloatBuffer;

public class JBGLFilterGaussianBlurOneSide extends JBGLFilter {

    private static final String TAG = "GaussianBlurOneSide";

    // Generate optimized blur vertex shader string based on the blur radius and sigma values
    public static String gaussianOneSideVertexShaderString(int blurRadius, float gaussianSigma) {

        // A radius below 1 yields a plain pass-through that writes inputTextureCoordinate instead
        // of blurCoordinates, matching the pass-through fragment shader at the same threshold.
        if(blurRadius < 1) {
            return(" attribute vec4 position;\n attribute vec4 inputTextureCoordinateIn;\n \n varying vec2 inputTextureCoordinate;\n \n void main()\n {\n     gl_Position = position;\n     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n }\n");
        }

        // First, generate the normal Gaussian weights for a given sigma
        double[] standardGaussianWeights = new double[ blurRadius + 2 ];
        // The kernel is symmetric, so the centre weight is counted once and every other weight
        // twice, once for each side.
        double sumOfWeights = 0.0;
        int currentGaussianWeightIndex;

        // The array has radius + 2 slots and only indices 0..radius are filled, so the last slot
        // stays 0; for an odd radius such as 3, the final pair reads index 4 and gets a zero
        // partner.
        for (currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++) {

            standardGaussianWeights[currentGaussianWeightIndex] = (1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(gaussianSigma, 2.0))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(gaussianSigma, 2.0)));

            if (currentGaussianWeightIndex == 0) {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            } else {
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }

        // Next, normalize these weights to prevent the clipping of the Gaussian curve at the end of the discrete samples from reducing luminance
        for (currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++) {
            // After this step, w0 + 2·(w1 + … + wradius) equals 1, so the blur keeps overall
            // brightness.
            standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
        }

        // From these weights we calculate the offsets to read interpolated values from
        int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);
        // The pair count is ceil(radius / 2), capped at 7: radius 4 gives 2 and radius 20 gives 7,
        // so the varying array holds at most 15 coordinates.
        double[] optimizedGaussianOffsets = new double[numberOfOptimizedOffsets];

        int currentOptimizedOffset;
        for (currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {

            double firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
            double secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];

            double optimizedWeight = firstWeight + secondWeight;

            // The offset is the weight-averaged distance of the two taps, so one bilinear fetch
            // there blends both taps. For radius 4 and sigma 2, pair 0 lands at about 1.41 and
            // pair 1 at about 3.29 texels; normalization cancels out of the ratio.
            optimizedGaussianOffsets[currentOptimizedOffset] = ((currentOptimizedOffset * 2 + 1) * firstWeight + (currentOptimizedOffset * 2 + 2) * secondWeight) / optimizedWeight;
        }

        // Slot 0 holds the centre, odd slots hold forward offsets and even slots hold backward
        // offsets, which gives 2n + 1 entries for n pairs.
        String shaderString =

                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinateIn;\n" +
                "\n" +
                "uniform float texelWidth;\n" +
                "uniform float texelHeight;\n" +
                "\n" +
                "varying vec2 blurCoordinates[" + (numberOfOptimizedOffsets * 2 + 1) + "];\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    \n" +
                "    vec2 singleStepOffset = vec2(texelWidth, texelHeight);\n";

        // Inner offset loop
        shaderString = shaderString + "blurCoordinates[0] = inputTextureCoordinateIn.xy;\n";
        // Pair k is written to slots 2k+1 (plus) and 2k+2 (minus). The fragment generator reads
        // the same slots, so the two layouts must stay in step.
        for (currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            shaderString = shaderString +

                    "blurCoordinates[" + (currentOptimizedOffset * 2 + 1) + "] = inputTextureCoordinateIn.xy + singleStepOffset * " + optimizedGaussianOffsets[currentOptimizedOffset] + ";\n" +
                    "blurCoordinates[" + (currentOptimizedOffset * 2 + 2) + "] = inputTextureCoordinateIn.xy - singleStepOffset * " + optimizedGaussianOffsets[currentOptimizedOffset] + ";\n";
        }

        shaderString = shaderString + "}\n";
        return shaderString;
    };

    /**
     * Recomputes exactly the weights and capped pair count of the vertex generator, so the varying
     * array sizes and slot meanings agree between the two shaders; a change to the weight math
     * must be made in both.
     */
    public static String gaussianOneSideFragmentShaderString(int blurRadius, float gaussianSigma) {

        // The pass-through samples the input once at the coordinate given by the pass-through
        // vertex shader.
        if(blurRadius < 1) {
            return(" varying highp vec2 inputTextureCoordinate;\n \n uniform sampler2D inputTexture;\n \n void main()\n {\n     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n }\n");
        }

        // First, generate the normal Gaussian weights for a given sigma
        double[] standardGaussianWeights = new double[ blurRadius + 2 ];
        double sumOfWeights = 0.0;
        int currentGaussianWeightIndex;

        for (currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++) {

            standardGaussianWeights[currentGaussianWeightIndex] = (1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(gaussianSigma, 2.0))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(gaussianSigma, 2.0)));

            if (currentGaussianWeightIndex == 0) {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            } else {
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }

        // Next, normalize these weights to prevent the clipping of the Gaussian curve at the end of the discrete samples from reducing luminance
        for (currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++) {
            standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
        }

        // From these weights we calculate the offsets to read interpolated values from
        int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);
        // This uncapped count is compared with the capped one. For radius 20 it is 10 against 7,
        // so 3 pairs are sampled in the fragment shader instead.
        int trueNumberOfOptimizedOffsets = blurRadius / 2 + (blurRadius % 2);

        String shaderString =

                "uniform sampler2D inputTexture;\n" +
                "uniform highp float texelWidth;\n" +
                "uniform highp float texelHeight;\n" +
                "\n" +
                "varying highp vec2 blurCoordinates[" + (numberOfOptimizedOffsets * 2 + 1) + "];\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 sum = vec4(0.0);\n";

        // Inner texture loop
        shaderString = shaderString + "sum += texture2D(inputTexture, blurCoordinates[0]) * " + standardGaussianWeights[0] + ";\n";

        // Both sides of a pair get the pair's combined weight, because the single fetch stands in
        // for two taps of the symmetric kernel.
        for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++) {
            double firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
            double secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
            double optimizedWeight = firstWeight + secondWeight;

            shaderString = shaderString + "sum += texture2D(inputTexture, blurCoordinates[" + (currentBlurCoordinateIndex * 2 + 1) + "]) * " + optimizedWeight + ";\n";
            shaderString = shaderString + "sum += texture2D(inputTexture, blurCoordinates[" + (currentBlurCoordinateIndex * 2 + 2) + "]) * " + optimizedWeight + ";\n";
        }

        // If the number of required samples exceeds the amount we can pass in via varyings, we have to do dependent texture reads in the fragment shader
        if (trueNumberOfOptimizedOffsets > numberOfOptimizedOffsets) {

            // The vertex shader's local singleStepOffset is not visible here, so it is rebuilt
            // from the same uniforms.
            shaderString = shaderString + "highp vec2 singleStepOffset = vec2(texelWidth, texelHeight);\n";

            // Offsets are derived as in the vertex generator but applied to the centre coordinate
            // at run time, one dependent read per side.
            for (int currentOverlowTextureRead = numberOfOptimizedOffsets; currentOverlowTextureRead < trueNumberOfOptimizedOffsets; currentOverlowTextureRead++) {

                double firstWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 1];
                double secondWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 2];

                double optimizedWeight = firstWeight + secondWeight;
                double optimizedOffset = ((currentOverlowTextureRead * 2 + 1) * firstWeight + (currentOverlowTextureRead * 2 + 2) * secondWeight) / optimizedWeight;

                shaderString = shaderString +

                        "sum += texture2D(inputTexture, blurCoordinates[0] + singleStepOffset * " + optimizedOffset + ") * " + optimizedWeight + ";\n" +
                        "sum += texture2D(inputTexture, blurCoordinates[0] - singleStepOffset * " + optimizedOffset + ") * " + optimizedWeight + ";\n";
            }
        }

        // No final scaling is needed, because the normalized weights, including the overflow
        // pairs, already add up to 1.
        shaderString = shaderString + "gl_FragColor = sum;\n" +
                "}\n";
        return shaderString;
    };

    /**
     * These are the values used by the no-argument constructor; radius 4 with sigma 2 produces two
     * interpolated pairs per side.
     */
    private int blurRadius = 4;
    private float blurSigma = 2.f;

    /**
     * A value of -1 means the location has not been looked up yet; initAttributes fills it in
     * once.
     */
    protected int texelWidthUniform = -1;
    protected int texelHeightUniform = -1;

    protected float texelWidth;
    protected float texelHeight;

    /**
     * The spacing is measured in texels along each axis. Both are 0 by default, which collapses
     * every offset onto the centre until a spacing is set.
     */
    protected float widthSpacing = 0;
    protected float heightSpacing = 0;

    public JBGLFilterGaussianBlurOneSide() {
        super(false);

        // Default init
        initProgram();
    }

    /**
     * Radius and sigma must be assigned before initProgram, because the shader getters read them
     * to generate the source.
     */
    public JBGLFilterGaussianBlurOneSide(int blurRadius, float blurSigma) {
        super(false);

        this.blurRadius = blurRadius;
        this.blurSigma = blurSigma;

        // Default init
        initProgram();
    }

    public float getWidthSpacing() {
        return widthSpacing;
    }

    public void setWidthSpacing(float widthSpacing) {
        this.widthSpacing = widthSpacing;
    }

    public float getHeightSpacing() {
        return heightSpacing;
    }

    public void setHeightSpacing(float heightSpacing) {
        this.heightSpacing = heightSpacing;
    }

    @Override
    protected String vertexShaderString() {
        return JBGLFilterGaussianBlurOneSide.gaussianOneSideVertexShaderString(blurRadius, blurSigma);
    }

    @Override
    protected String fragmentShaderString() {
        return JBGLFilterGaussianBlurOneSide.gaussianOneSideFragmentShaderString(blurRadius, blurSigma);
    }

    @Override
    protected void initAttributes() {
        // The lookup is done only while the cached location is still -1.
        if(texelWidthUniform == -1) {
            texelWidthUniform = GLES20.glGetUniformLocation(programId, "texelWidth");
        }
        if(texelHeightUniform == -1) {
            texelHeightUniform = GLES20.glGetUniformLocation(programId, "texelHeight");
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionVertices) {

        // The spacing is turned into texture-coordinate units by the input size; widthSpacing 1 on
        // a 720-pixel-wide input gives 1/720. It is recomputed on every render, so size changes
        // are picked up.
        texelWidth = (widthSpacing / inputBuffer.size.width);
        texelHeight = heightSpacing / inputBuffer.size.height;

        GLES20.glUniform1f(texelWidthUniform, texelWidth);
        GLES20.glUniform1f(texelHeightUniform, texelHeight);
    }
}
