/*
 * Blends the input image into an original image only where the original's pixels are bright enough
 * and fall in a hue band around red, and upscales the input with bicubic sampling when the two
 * sizes differ. The fragment shader reads the original through originalTexture, converts it to hue
 * and value, and fades in inputTexture by a hue/value ramp times opacity. initProgram looks up the
 * extra uniforms on the GL thread. outputBufferSizeWithInputBufferSize sizes the output to the
 * original buffer. Before each draw, processAdditionalRenderOptionsBuffer supplies the input size,
 * the resize flag and the original texture on unit 3. setOriginalBuffer must be called before
 * sizing or rendering.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class JBGLFilterSmoothingResizeSkinMask extends JBGLFilter {
	
	@SuppressWarnings("unused")
	private static final String TAG = "ResizeSkinMask";

	/**
	 * Passes positions through and emits texture coordinates twice: normalized for plain sampling,
	 * and in texel units (times inputTextureSize) for bicubic sampling, plus the texel size
	 * 1/inputTextureSize; e.g. with a 640x480 input, coordinate (0.5, 0.5) becomes (320, 240) and
	 * textureScale is (1/640, 1/480).
	 */
	public static final String SMOOTHING_SKIN_MASK_VERTEX_SHADER =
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
	 * A pixel keeps its original color when its value is at most 0.2, when its hue lies strictly
	 * between 0.17 and 0.88, or when opacity is 0. Otherwise the input is mixed in with weight
	 * opacity times hv2opacity, which ramps value from 0.2 to 0.3 and hue from 0.88 to 0.91 (hue
	 * 0.895 gives half weight). rgb2hv is the usual branchless RGB-to-HSV step returning hue and
	 * value in 0..1, with e keeping the division finite for gray pixels. When resizing, cubic
	 * gives the four B-spline weights (1/6, 4/6, 1/6, 0 at x = 0), and four fetches placed between
	 * texel pairs stand in for a 4x4 bicubic footprint.
	 */
	public static final String SMOOTHING_SKIN_MASK_FRAGMENT_SHADER =
				" varying highp vec2 inputTextureCoordinate;\n" +
				" varying highp vec2 inputTextureCoordinateBicubic;\n" +
				" varying highp vec2 textureScale;\n" +
				" \n" +
				" uniform sampler2D inputTexture;\n" +
				" uniform sampler2D originalTexture;\n" +
				" uniform highp float opacity;\n" +
				" uniform lowp int resizable;\n" +
				" \n" +
				" lowp vec2 rgb2hv(lowp vec3 c)\n" +
				" {\n" +
				"     lowp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
				"     highp vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n" +
				"     highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n" +
				"     \n" +
				"     highp float d = q.x - min(q.w, q.y);\n" +
				"     highp float e = 1.0e-10;\n" +
				"     lowp vec2 hv = vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);\n" +
				"     \n" +
				"     return hv;\n" +
				" }\n" +
				" \n" +
				" lowp float hv2opacity(lowp vec2 hv){\n" +
				"     if(hv.y < 0.2)\n" +
				"         return 0.0;\n" +
				"     else{\n" +
				"         lowp float op = 1.0;\n" +
				"         if(hv.y < 0.3)\n" +
				"             op = (hv.y - 0.2) / 0.1;\n" +
				"         \n" +
				"         if(hv.x >= 0.91 || hv.x <= 0.17)\n" +
				"             return op;\n" +
				"         else if(hv.x >= 0.88)\n" +
				"             return op * (hv.x - 0.88) / 0.03;\n" +
				"         else if(hv.x <= 0.2)\n" +
				"             return op * (0.2 - hv.x) / 0.03;\n" +
				"         else\n" +
				"             return 0.0;\n" +
				"     }\n" +
				" }\n" +
				" \n" +
				" lowp float rgb2opacity(lowp vec3 c){\n" +
				"     lowp float length = length(c);\n" +
				"     if(length < 0.2 || c.x < c.y || c.x < c.z)\n" +
				"         return 0.0;\n" +
				"     else {\n" +
				"         if(length < 0.3)\n" +
				"             return (0.3 - length) / 0.1;\n" +
				"         else\n" +
				"             return 1.0;\n" +
				"     }\n" +
				" }\n" +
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
				"     lowp vec4 inputColor = texture2D(originalTexture, inputTextureCoordinate);\n" +
				"     lowp vec2 hv = rgb2hv(inputColor.rgb);\n" +
				"     \n" +
				"     if(hv.y <= 0.2 || (hv.x < 0.88 && hv.x > 0.17) || opacity == 0.0) {\n" +
				"         gl_FragColor = inputColor;\n" +
				"     }\n" +
				"     else {\n" +
				"         lowp float op = opacity * hv2opacity(hv);\n" +
				"         if(resizable != 0) {\n" +
				"             highp float fx = fract(inputTextureCoordinateBicubic.x - 0.5);\n" +
				"             highp float fy = fract(inputTextureCoordinateBicubic.y - 0.5);\n" +
				"             highp vec2 inputTextureCoord = vec2(inputTextureCoordinateBicubic.x - 0.5 - fx,\n" +
				"                                                 inputTextureCoordinateBicubic.y - 0.5 - fy);\n" +
				"             \n" +
				"             highp vec4 xcubic = cubic(fx);\n" +
				"             highp vec4 ycubic = cubic(fy);\n" +
				"             \n" +
				"             highp vec4 c = vec4(inputTextureCoord.x - 0.5,\n" +
				"                                 inputTextureCoord.x + 1.5,\n" +
				"                                 inputTextureCoord.y - 0.5,\n" +
				"                                 inputTextureCoord.y + 1.5);\n" +
				"             \n" +
				"             highp vec4 s = vec4(xcubic.x + xcubic.y,\n" +
				"                                 xcubic.z + xcubic.w,\n" +
				"                                 ycubic.x + ycubic.y,\n" +
				"                                 ycubic.z + ycubic.w);\n" +
				"             \n" +
				"             highp vec4 offset = c + vec4(xcubic.y,\n" +
				"                                          xcubic.w,\n" +
				"                                          ycubic.y,\n" +
				"                                          ycubic.w) / s;\n" +
				"             \n" +
				"             highp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * textureScale);\n" +
				"             highp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * textureScale);\n" +
				"             highp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * textureScale);\n" +
				"             highp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * textureScale);\n" +
				"             \n" +
				"             highp float sx = s.x / (s.x + s.y);\n" +
				"             highp float sy = s.z / (s.z + s.w);\n" +
				"             \n" +
				"             lowp vec4 targetColor = mix(mix(sample3, sample2, sx),\n" +
				"                                         mix(sample1, sample0, sx), sy);\n" +
				"             gl_FragColor = mix(inputColor, targetColor, op);\n" +
				"         }\n" +
				"         else {\n" +
				"             lowp vec4 targetColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
				"             gl_FragColor = mix(inputColor, targetColor, op);\n" +
				"         }\n" +
				"     }\n" +
				" }\n";

	/**
	 * Filled in by the runnable queued in initProgram; these keep their defaults until that
	 * runnable has run on the GL thread.
	 */
	protected int inputTextureSizeUniform;
	protected int originalTextureUniform;
	protected int resizableUniform;
	/**
	 * 0 when input and output sizes match and 1 otherwise; recomputed on every render and mirrored
	 * into the resizable uniform.
	 */
	private int resizable = 0;

	/**
	 * Supplies the pixels for the skin test and the output size; both sizing and rendering
	 * dereference it, so it must be set first.
	 */
	private JBGLImageFrameBuffer originalBuffer;

	public JBGLImageFrameBuffer getOriginalBuffer() {
		return originalBuffer;
	}

	public void setOriginalBuffer(JBGLImageFrameBuffer originalBuffer) {
		this.originalBuffer = originalBuffer;
	}

	public JBGLFilterSmoothingResizeSkinMask() {
		
	}

	/* ======================== ======================== ======================== */
	/* Override */
	/* ======================== ======================== ======================== */

	@Override
	protected String vertexShaderString() {
		return SMOOTHING_SKIN_MASK_VERTEX_SHADER;
	}

	@Override
	protected String fragmentShaderString() {
		return SMOOTHING_SKIN_MASK_FRAGMENT_SHADER;
	}


	@Override
	protected void initProgram() {
		super.initProgram();

		// The lookups need programId from super.initProgram and a current context, so they run on
		// the GL thread between bindContext and unbindContext; initProgram returns before they
		// finish.
		JBGLManager.getManager().runAsyncOnGLThread(new Runnable() {
			public void run() {

				JBGLManager.getManager().bindContext();

				// 셰이더의 유니폼 위치 알아오기.
				inputTextureSizeUniform = GLES20.glGetUniformLocation(programId, "inputTextureSize");
				originalTextureUniform = GLES20.glGetUniformLocation(programId, "originalTexture");
				resizableUniform = GLES20.glGetUniformLocation(programId, "resizable");

				JBGLManager.getManager().unbindContext();

			}
		});
	}

	@Override
	public JBSize<Integer> outputBufferSizeWithInputBufferSize(JBSize<Integer> inputBufferSize) {
		// A zero-sized original falls back to the input size; otherwise the output matches the
		// original, e.g. a 320x240 input with a 1280x960 original yields 1280x960, which makes the
		// shader upscale.
		return originalBuffer.size.equals(JBSize.getIntZeroSize()) == false ? originalBuffer.size : inputBufferSize;
	}
	
	@Override
	public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionVertices) {

		// 이미지 사이즈
		GLES20.glUniform2f(inputTextureSizeUniform, inputBuffer.size.width, inputBuffer.size.height);
		// The input size is used because textureScale and the texel coordinates index
		// inputTexture; any mismatch, e.g. 320x240 into 1280x960, switches the shader to bicubic
		// sampling.
		resizable = inputBuffer.size.equals(outputBuffer.size) == true ? 0 : 1;
		GLES20.glUniform1i(resizableUniform, resizable);

		// Original Texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		IntBuffer i = IntBuffer.allocate(1);
		// Reads the texture already bound on unit 3 so an unchanged binding is not rebound; the
		// sampler uniform below then points originalTexture at unit 3.
		GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, i);
		if(i.get() != originalBuffer.getTextureId())
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalBuffer.getTextureId());
		
		GLES20.glUniform1i(originalTextureUniform, 3);

	}

}
