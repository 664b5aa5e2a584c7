/*
 * Base step of an image-processing chain that owns optional cache and swap frame buffers and
 * passes results on through a JBGLImageFrameBufferInputOutput.
 * processInputOutputBufferWithInputOutputBuffer prepares the buffers, sized by
 * outputBufferSizeWithInputBufferSize. processWithInputOutputBuffer then swaps input and output
 * and can free this step's buffers. useCacheBuffer and useSwapBuffer, false here, decide which
 * buffers a subclass keeps between runs. release frees them at most once and is also reached from
 * finalize.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;

import java.util.HashMap;

public class JBGLProcess {
	
	private final String TAG = "JBGLProcess";
	
	public String name;
	public String keyName;
	public HashMap<String, Object> info;
	public boolean skip;
	
	
	/* ======================== ======================== ======================== */
	/* Property */
	/* ======================== ======================== ======================== */
	
	private float opacity;
	private JBOrientation orientation = JBOrientation.DEGREE_0;
	private JBFlip flip = JBFlip.NONE;

	
	/* ======================== ======================== ======================== */
	/* Internal */
	/* ======================== ======================== ======================== */
	
    protected JBGLImageFrameBuffer cacheBuffer, swapBuffer;
    protected boolean released;
	
	
	/* ======================== ======================== ======================== */
	/* Initialize */
	/* ======================== ======================== ======================== */

	public JBGLProcess() {

	}
	
	/**
	 * Copies name, key and opacity from another process; info becomes the same map object, not a
	 * copy, while orientation, flip, skip and buffers are left as they are.
	 */
	public void initWithProcess(JBGLProcess process) {

		name = process.name;
		keyName = process.keyName;
		opacity = process.getOpacity();
		info = process.info;
	}
    
	/* ======================== ======================== ======================== */
	/* Release and Destroy */
	/* ======================== ======================== ======================== */
	
	protected void finalize() throws Throwable {
        // Goes through release so the released flag prevents a second destroy if release already
        // ran.
        release();
        super.finalize();
    }
	
	
	/**
     * 프로세스 해제.
     * 한 번만 버퍼를 파괴한다.
     */
    public void release() {

        // Only release calls are deduplicated; destroy itself has no guard.
        if(released == false){

            released = true;

            // Destroy
            this.destroy();
        }

    }
    
    /**
     * 버퍼 파괴.
     * 버퍼를 그래픽 카드로 완전히 파괴한다.
     */
    public void destroy() {

        // Frees only the buffer kinds this process reports using; a cache or swap buffer made
        // through the explicit-flag overload while these report false stays until
        // releaseCacheBuffer or releaseSwapBuffer.
        if(useCacheBuffer() == true){
        	releaseCacheBuffer();
        }

        if(useSwapBuffer() == true){
        	releaseSwapBuffer();
        }
    }

	public void releaseCacheBuffer() {
		// Nulling after destroy makes repeated calls no-ops and lets the next buffer preparation
		// allocate a new one; releaseSwapBuffer follows the same rule.
		if(cacheBuffer != null){
			cacheBuffer.destroy();
			cacheBuffer = null;
		}
	}

	public void releaseSwapBuffer() {
		if(swapBuffer != null){
			swapBuffer.destroy();
			swapBuffer = null;
		}
	}
	
	
	/* ======================== ======================== ======================== */
	/* Property Accessors */
	/* ======================== ======================== ======================== */
	
	// Opacity
	
	public float getOpacity() {
		return opacity;
	}
	
	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}
	
	
	// Orientation
	
	public JBOrientation getOrientation() {
		return orientation;
	}
	
	public void setOrientation(JBOrientation orientation) {
		this.orientation = orientation;
	}

	
	// Flip
	
	public JBFlip getFlip() {
		return flip;
	}
	
	public void setFlip(JBFlip flip) {
		this.flip = flip;
	}
	
	
	/* ======================== ======================== ======================== */
	/* Calculate */
	/* ======================== ======================== ======================== */
	
	/**
     * 입력으로 들어오는 이미지의 사이즈와 출력되는 이미지의 사이즈에서 차이가 있을 경우 정의 한다.
     * @param inputBufferSize   입력 버퍼의 사이즈를 입력 한다.
     * @return  output 버퍼의 사이즈를 리턴 한다.
     */
    public JBSize<Integer> outputBufferSizeWithInputBufferSize(JBSize<Integer> inputBufferSize){
        // Returns the same size by default; subclasses that resize return another size, which
        // drives the buffer allocation in processInputOutputBufferWithInputOutputBuffer.
        return inputBufferSize;
    }

    /**
     * 입력과 출력의 버퍼 사이즈가 같은 경우 true를, 다른 경우 false
     * @param inputBufferSize
     * @return
     */
    public boolean isEqualBufferSizeWithInputBufferSize(JBSize<Integer> inputBufferSize) {
        return inputBufferSize.equals(outputBufferSizeWithInputBufferSize(inputBufferSize));
    }



    /* ======================== ======================== ======================== */
    /* Buffer Accessor */
    /* ======================== ======================== ======================== */

    public JBGLImageFrameBuffer cacheBuffer() {
        return cacheBuffer;
    }

    public JBGLImageFrameBuffer swapBuffer() {
        return swapBuffer;
    }

    /* ======================== ======================== ======================== */
	/* Frame Buffer Process */
	/* ======================== ======================== ======================== */

    /**
     * cacheBuffer -> outputBuffer > swapBuffer
     * @param inputOutputBuffer
     * @param useCacheBuffer
     * @param useSwapBuffer
     * @return
     */
    public JBGLImageFrameBufferInputOutput processInputOutputBufferWithInputOutputBuffer(
    		JBGLImageFrameBufferInputOutput inputOutputBuffer,
    		boolean useCacheBuffer, boolean useSwapBuffer) {

        // 아웃풋 버퍼 생성.
		JBSize<Integer> outputBufferSize = this.outputBufferSizeWithInputBufferSize(inputOutputBuffer.inputBuffer.size);
        if(useCacheBuffer == false){
			// An existing output of the right size is reused. Otherwise an unmanaged one is
			// destroyed before replacement, and a managed one, such as another process's cache or
			// swap buffer, is only dropped from the holder. E.g. a 320x240 unmanaged output
			// meeting a 640x480 target is destroyed and a new 640x480 buffer is created.
			if(inputOutputBuffer.outputBuffer == null || inputOutputBuffer.outputBuffer.size.equals(outputBufferSize) == false) {
				if (inputOutputBuffer.outputBuffer != null && inputOutputBuffer.outputBuffer.isManaged() == false) {
					inputOutputBuffer.outputBuffer.destroy();
				}
				JBGLImageFrameBuffer imageFrameBuffer = new JBGLImageFrameBuffer(outputBufferSize);
				inputOutputBuffer.outputBuffer = imageFrameBuffer;
				inputOutputBuffer.outputBuffer.setTag(getClass().getName() + "=processInputOutput");
			}
        }else{
			// The cache buffer is created lazily and rebuilt only when the size changes. It is
			// marked managed so a later step's non-cache path does not destroy it, and it becomes
			// the output directly.
			if(cacheBuffer == null) {
				cacheBuffer = new JBGLImageFrameBuffer(outputBufferSize);
				cacheBuffer.setTag(getClass().getName() + "=cacheBuffer");
				cacheBuffer.setManaged(true);
			}else if(outputBufferSize.equals(cacheBuffer.size) == false){
				cacheBuffer.destroy();
				cacheBuffer = new JBGLImageFrameBuffer(outputBufferSize);
				cacheBuffer.setTag(getClass().getName() + "=cacheBuffer");
				cacheBuffer.setManaged(true);
			}
			inputOutputBuffer.outputBuffer = cacheBuffer;
        }

        // 스왑 버퍼 생성.
        if( useSwapBuffer == true ) {
			// Follows the same lazy, size-keyed rule as the cache buffer; when no swap buffer is
			// requested, the holder's swapBuffer is left untouched.
			if(swapBuffer == null) {
				// 스왑버퍼 생성.
				swapBuffer = new JBGLImageFrameBuffer(outputBufferSize);
				swapBuffer.setTag(getClass().getName() + "=swapBuffer");
				swapBuffer.setManaged(true);
			}else if(outputBufferSize.equals(swapBuffer.size) == false) {
				swapBuffer.destroy();
				swapBuffer = new JBGLImageFrameBuffer(outputBufferSize);
				swapBuffer.setTag(getClass().getName() + "=swapBuffer");
				swapBuffer.setManaged(true);
			}
        	inputOutputBuffer.swapBuffer = swapBuffer;
        }

        return inputOutputBuffer;

    }

	/**
	 * 기본 캐시/스왑 버퍼 사용 여부로 버퍼를 준비한다.
	 * @param inputOutputBuffer
	 * @return
	 */
	public JBGLImageFrameBufferInputOutput processInputOutputBufferWithInputOutputBuffer(
			JBGLImageFrameBufferInputOutput inputOutputBuffer) {

		return processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer, useCacheBuffer(), useSwapBuffer());
	}
	
	/* ======================== ======================== ======================== */
	/* Process */
	/* ======================== ======================== ======================== */
	
	/**
     * 입출력 버퍼를 스왑하고, destroy가 true이면 버퍼를 파괴한다.
     * @param inputOutputBuffer
     * @param destroy
     * @return
     */
    public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(JBGLImageFrameBufferInputOutput inputOutputBuffer,
    		boolean destroy) {

    	// Swaps first so the result becomes the next input; destroying afterwards frees this
    	// process's own buffers, except a cache buffer holding the result, which is handed over unmanaged.
    	inputOutputBuffer.swapBuffers();

		if(destroy) {
			if(cacheBuffer != null && inputOutputBuffer.inputBuffer == cacheBuffer) {
				cacheBuffer.setManaged(false);
				cacheBuffer = null;
			}
			this.destroy();
		}
    	
		return inputOutputBuffer;
    }
	
	/* ======================== ======================== ======================== */
	/* ETC */
	/* ======================== ======================== ======================== */

    public void clear(){}

	/* ======================== ======================== ======================== */
    /* Parent Class Override */
    /* ======================== ======================== ======================== */

    public boolean useCacheBuffer() {
        // With both defaults false, the base process allocates an output only when the size
        // changes and keeps no buffers of its own; subclasses override these to keep buffers.
        return false;
    }

    public boolean useSwapBuffer() {
        return false;
    }

}
