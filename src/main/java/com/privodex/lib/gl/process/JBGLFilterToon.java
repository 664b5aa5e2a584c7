package com.privodex.lib.gl.process;

/**
 * Sets toon before the superclass builds its program, since the superclass reads the flag while
 * initializing; setting it afterwards would have no effect.
 */
public class JBGLFilterToon extends JBGLFilterSketch {

	/* ======================== ======================== ======================== */
	/* Init */
	/* ======================== ======================== ======================== */

    @Override
	protected void initProgram() {

        // 툰 모드 사용
        toon = true;

		// 슈퍼 클래스의 프로그램 초기화
		super.initProgram();

	}

}
