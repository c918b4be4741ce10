/*
 * An overlay that draws a centered square outline with an "X" zoom label, but only while zoomMode
 * is 10. The square's half-size comes from the zoom level: setMaxRectSize derives zoomStep from
 * maxZoom, and setZoomLevel turns a level into rectSize. Order matters: maxZoom must be set before
 * setMaxRectSize, and setMaxRectSize before setZoomLevel, or zoomStep is still 0. None of the
 * setters calls invalidate, so changes appear only on the next draw.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ZoomView extends View {
	private Paint rectPaint, textPaint;
	private int centerX, centerY;
	/**
	 * Starts at 11, so nothing is drawn until it is set to 10.
	 */
	private int zoomMode = 11;
	/**
	 * Half the side of the square, in pixels.
	 */
	private int rectSize = 100;
	private int maxRectSize = 300;
	private int zoomStep;
	private int maxZoom = 10;
	private int zoomLevel = 0;
	private int bottomPadding;

	float displayZoom = 0;

	public ZoomView(Context context) {
		super(context);
		initPaints();
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public void initPaints() {
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStrokeCap(Paint.Cap.ROUND);
		rectPaint.setStrokeJoin(Paint.Join.ROUND);
		rectPaint.setColor(Color.parseColor("#fafafa")); // rectangle color
		rectPaint.setStyle(Paint.Style.STROKE);
		rectPaint.setStrokeWidth(3);
		// Measurement has not happened yet here, so these are 0; onDraw recomputes the center
		// before use.
		centerX = getMeasuredWidth();
		centerY = getMeasuredHeight();

		// text draw
		textPaint = new Paint();
		textPaint.setTextSize(30);
		textPaint.setColor(Color.parseColor("#fafafa"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		

	}

	@Override
	public void onDraw(Canvas canvas) {

		// draw rectangle
		centerX = getMeasuredWidth()/2 ;
		centerY =  getMeasuredHeight()/2 ;
		if (zoomMode == 10) {
			// The square is 2 × rectSize wide and is raised by bottomPadding.
			canvas.drawRect(centerX - rectSize, centerY - rectSize - bottomPadding,
							centerX+ rectSize,centerY+ rectSize - bottomPadding, rectPaint);
			// Level 5 gives 0.5, shown as "X 1.5", 30 px below the square's lower edge.
			displayZoom = (float) zoomLevel / 10;
			canvas.drawText("X "+ (1+ displayZoom), centerX, centerY + rectSize + 30 - bottomPadding, textPaint);
		}

	}

	public int getZoomMode() {
		return zoomMode;
	}

	public void setZoomMode(int setting) {
		zoomMode = setting;
	}

	public int getRectSize() {
		return rectSize;
	}

	public void setRectSize(int size) {
		rectSize = size;		
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int level) {
		zoomLevel = level;	
		Log.e("TAG", " zoomLevel : " + level);
		// With setMaxRectSize(1000) and maxZoom 10, zoomStep is 35, so level 4 gives rectSize 240.
		rectSize = 100 + zoomLevel * zoomStep;
	}

	public int getMaxRectSize() {
		return maxRectSize;
	}

	public void setMaxRectSize(int size) {
		// Integer math: 1000 gives 400, then zoomStep = (400 - 50) / 10 = 35.
		maxRectSize = (size / 2) - 100;
		zoomStep = (maxRectSize - 50) / maxZoom;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(int zoom) {
		// zoomStep is not recomputed here; the new value takes effect only at the next
		// setMaxRectSize.
		maxZoom = zoom;
	}

	public int getBottomPadding() {
		return bottomPadding;
	}
	
	public void setBottomPadding(int padding) {
		// Stored halved; onDraw subtracts it from every y coordinate of the square and label.
		bottomPadding = padding / 2;
	}

}
