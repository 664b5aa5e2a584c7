/*
 * Draws a horizontal row of page-indicator dots, one per page, with the current page's dot fully
 * opaque white and the others faint white. The constructor stores page count, radius and spacing,
 * then precomputes each dot's centre x into roundList, which both onMeasure and onDraw read.
 * setCurrentPage only stores the index, and the highlight moves on the next draw pass.
 */
package com.privodex.rookie.intro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

public class IntroIndicatorView extends View {

	private static final String TAG = "IndicatorView";
	
	protected int totalPage = 0;
	protected int currentPage = 0;
	private int radius = 0;
	private int spacing = 0;

	private Paint currentPagePaint;
	private Paint otherPagePaint;
	
	/**
	 * Centre x of dot i at index i, filled once in the constructor, so it holds one entry per page
	 * as counted at construction.
	 */
	ArrayList<Integer> roundList;
	
	public IntroIndicatorView(Context context, int totalPage, int radius, int spacing) {
		super(context);
		
		this.totalPage = totalPage;
		this.radius = radius;
		this.spacing = spacing;
		
		initPaint();
		initArrayList();
	}

	private void initPaint() {

		currentPagePaint = new Paint();
		currentPagePaint.setAntiAlias(true);
		currentPagePaint.setColor(Color.WHITE);
		currentPagePaint.setAlpha(255);

		otherPagePaint = new Paint();
		otherPagePaint.setAntiAlias(true);
		otherPagePaint.setColor(Color.WHITE);
		// 51 of 255 is about 20% opacity, so inactive dots show as faint white.
		otherPagePaint.setAlpha(51);
	}
	
	private void initArrayList() {
		
		roundList = new ArrayList<Integer>();		
		
		// center x of each indicator dot
		for (int i=0; i<this.totalPage; i++) {
			// Dot i starts after i full diameters plus i gaps; with radius 10 and spacing 20 the
			// centres are 10, 50 and 90.
			roundList.add((i*2+1)*radius+(spacing*i));
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		// Natural width ends at the last dot's right edge, e.g. 90 + 10 = 100 for three dots;
		// totalPage must be at least 1, since an empty list makes get(-1) throw.
		int width = roundList.get(roundList.size()-1) + radius;
		int height = radius*2;
		
		// Only EXACTLY replaces the natural size; AT_MOST and UNSPECIFIED keep it.
		switch (widthMode) {
			case MeasureSpec.EXACTLY:
				width = MeasureSpec.getSize(widthMeasureSpec);
				break;
		}
		
		switch (heightMode) {
			case MeasureSpec.EXACTLY:
				height = MeasureSpec.getSize(heightMeasureSpec);
				break;
		}
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		for (int i=0; i<this.totalPage; i++) {
			if (i == this.currentPage) {
				// Every dot is centred at y = radius, so the dots fill the top 2*radius pixels
				// even when an EXACTLY height is larger.
				canvas.drawCircle(roundList.get(i), radius, radius, currentPagePaint);
			} else {
				canvas.drawCircle(roundList.get(i), radius, radius, otherPagePaint);
			}
		}
	}

	/**
	 * An index outside 0 to totalPage-1 leaves every dot faint.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
