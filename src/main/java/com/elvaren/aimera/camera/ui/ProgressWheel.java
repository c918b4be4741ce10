/*
 * Circular progress view that draws a rim ring, a bar arc, a filled inner circle and centred
 * multi-line text. Style attributes are read once in the constructor. onAttachedToWindow and
 * onSizeChanged derive the drawing rectangles from size and padding, and onDraw paints from those
 * fields. A Handler drives redraws: each message invalidates, and while spinning is set it
 * advances progress and posts itself again.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.elvaren.aimera.camera.R;

public class ProgressWheel extends View {
	/**
	 * Recomputed in calculateBounds and used there only to derive circleRadius.
	 */
	private int outerRadius = 100;
	private int circleRadius = 80;
	private int barLength = 60;
	private int barWidth = 20;
	private int rimWidth = 20;
	private int textSize = 20;
	/**
	 * Field initialisers run after View's constructor, so super.getPadding* yields the padding
	 * from XML. The super. prefix matters because the overrides below return these same fields.
	 */
	private int topPadding = super.getPaddingTop();
	private int bottomPadding = super.getPaddingBottom();
	private int leftPadding = super.getPaddingLeft();
	private int rightPadding = super.getPaddingRight();
	private int barColor = 0xAA000000;
	private int circleColor = 0x00000000;
	private int rimColor = 0xAADDDDDD;
	private int textColor = 0xFF000000;

	private Paint barPaint = new Paint();
	private Paint circlePaint = new Paint();
	private Paint rimPaint = new Paint();
	private Paint textPaint = new Paint();

	private RectF outerRect = new RectF();
	private RectF arcRect = new RectF();

	/**
	 * Degrees added to progress on each handler tick while spinning.
	 */
	private int spinSpeed = 2;
	/**
	 * Milliseconds between ticks. 0 queues the next tick at once.
	 */
	private int delayMillis = 0;
	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the view.
	 */
	private Handler spinHandler = new Handler() {
		/**
		 * This is the code that will spin the circle
		 */
		@Override
		public void handleMessage(Message msg) {
			invalidate();
			if (spinning) {
				progress += spinSpeed;
				// With speed 2, 358 becomes 360 and is kept, while 360 becomes 362 and resets to
				// 0.
				if (progress > 360) {
					progress = 0;
				}
				spinHandler.sendEmptyMessageDelayed(0, delayMillis);
			}
		};
	};

	/**
	 * Angle in degrees. It is the sweep of the bar when not spinning and the bar's start offset
	 * when spinning.
	 */
	int progress = 0;
	boolean spinning = false;
	private String text = "";
	private String[] textLines = new String[0];

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressWheel);
		readAttributes(attributes);
		attributes.recycle();

	}

	/**
	 * Paints are only built here, and bounds here and on each size change, so later setter calls
	 * for colours, widths or padding take effect only then.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// getWidth may still be 0 at attach time. onSizeChanged recomputes the bounds once a real
		// size is known.
		calculateBounds();
		initPaints();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		calculateBounds();
	}

	private void initPaints() {
		// Bar paint
		barPaint.setColor(barColor);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Style.STROKE);
		barPaint.setStrokeWidth(barWidth);

		// Rim paint
		rimPaint.setColor(rimColor);
		rimPaint.setAntiAlias(true);
		rimPaint.setStyle(Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);

		// Circle paint
		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Style.FILL);

		// Text paint
		textPaint.setColor(textColor);
		textPaint.setStrokeWidth(10);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setStyle(Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
	}

	private void calculateBounds() {
		// These calls resolve to the overrides below, which return the stored fields, so values
		// given to setPadding* are kept here rather than replaced by View padding.
		topPadding = getPaddingTop();
		bottomPadding = getPaddingBottom();
		leftPadding = getPaddingLeft();
		rightPadding = getPaddingRight();

		// The laid-out size, so MATCH_PARENT and WRAP_CONTENT work as well as exact sizes.
		int width = getWidth();
		int height = getHeight();

		outerRect = new RectF(leftPadding, topPadding, width - rightPadding, height
				- bottomPadding);
		// Insetting by barWidth keeps the bar stroke, which is centred on the arc path, inside
		// outerRect.
		arcRect = new RectF(leftPadding + barWidth, topPadding + barWidth, width
				- rightPadding - barWidth, height - bottomPadding - barWidth);

		// For width 200, right padding 0 and barWidth 20: outerRadius is 90 and circleRadius is
		// 71.
		outerRadius = (width - rightPadding - barWidth) / 2;
		circleRadius = outerRadius - barWidth + 1;
	}

	/**
	 * spinSpeed is read as a dimension and truncated.
	 */
	private void readAttributes(TypedArray attributes) {
		barWidth = (int) attributes.getDimension(R.styleable.ProgressWheel_barWidth, barWidth);
		rimWidth = (int) attributes.getDimension(R.styleable.ProgressWheel_rimWidth, rimWidth);
		spinSpeed = (int) attributes.getDimension(R.styleable.ProgressWheel_spinSpeed, spinSpeed);

		delayMillis = attributes.getInteger(R.styleable.ProgressWheel_delayMillis, delayMillis);
		// A negative delay from XML is clamped to 0. setDelayMillis does not clamp.
		if (delayMillis < 0) {
			delayMillis = 0;
		}

		barColor = attributes.getColor(R.styleable.ProgressWheel_barColor, barColor);

		barLength = (int) attributes.getDimension(R.styleable.ProgressWheel_barLength, barLength);

		textSize = (int) attributes.getDimension(R.styleable.ProgressWheel_wheelTextSize, textSize);
		textColor = attributes.getColor(R.styleable.ProgressWheel_wheelTextColor, textColor);

		// getString returns null when the attribute is absent, and setText turns that into an
		// empty string.
		setText(attributes.getString(R.styleable.ProgressWheel_wheelText));

		rimColor = attributes.getColor(R.styleable.ProgressWheel_rimColor, rimColor);

		circleColor = attributes.getColor(R.styleable.ProgressWheel_circleColor, circleColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Start 360 with sweep 360 draws the full rim ring.
		canvas.drawArc(arcRect, 360, 360, false, rimPaint);
		// An angle of -90 is the top of the circle. While spinning, a fixed arc of barLength
		// degrees starts progress degrees past the top. Otherwise the arc grows clockwise from the
		// top, so progress 90 draws a quarter.
		if (spinning) {
			// Draw the spinning bar
			canvas.drawArc(arcRect, progress - 90, barLength, false, barPaint);
		} else {
			// Draw the progress bar
			canvas.drawArc(arcRect, -90, progress, false, barPaint);
		}
		// arcRect.left equals leftPadding plus barWidth, so this is arcRect's centre x (and
		// likewise for y).
		canvas.drawCircle(arcRect.width() / 2.0f + barWidth + leftPadding,
				arcRect.height() / 2.0f + barWidth + topPadding, circleRadius, circlePaint);
		// Lines go textSize apart, the block centred on the view's middle.
		int row = 0;
		for (String line : textLines) {
			float width = textPaint.measureText(line) / 2.0f;
			// With 3 lines and textSize 20, the offsets are -20, 0 and +20. Subtracting
			// (ascent+descent)/2 shifts the baseline so the glyphs centre on each offset point.
			canvas.drawText(line, getWidth() / 2 - width, getHeight() / 2 + textSize * (row++ - (textLines.length - 1) / 2.0f)
					- (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}

	/**
	 * Set the progress to a specific value
	 */
	public void setProgress(int progress) {
		// Clears spinning first so the handler only invalidates once and does not reschedule
		// itself.
		spinning = false;
		this.progress = progress;
		spinHandler.sendEmptyMessage(0);
	}

	/**
	 * Set the text in the progress bar Doesn't invalidate the view
	 *
	 * @param text
	 *            the text to show ('\n' constitutes a new line)
	 */
	public void setText(String text) {
		this.text = text != null ? text : "";
		// split drops trailing empty strings, so "a\n" gives one line. An empty text gives a
		// single empty line.
		textLines = this.text.split("\n");
	}

	public int getCircleRadius() {
		return circleRadius;
	}

	public void setCircleRadius(int circleRadius) {
		// calculateBounds overwrites this on the next attach or size change.
		this.circleRadius = circleRadius;
	}

	public int getBarLength() {
		return barLength;
	}

	public void setBarLength(int barLength) {
		this.barLength = barLength;
	}

	public int getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * These return the padding the view was built with, or the value a setter gave, not the view's
	 * live padding.
	 */
	@Override
	public int getPaddingTop() {
		return topPadding;
	}

	public void setPaddingTop(int paddingTop) {
		this.topPadding = paddingTop;
	}

	@Override
	public int getPaddingBottom() {
		return bottomPadding;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.bottomPadding = paddingBottom;
	}

	@Override
	public int getPaddingLeft() {
		return leftPadding;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.leftPadding = paddingLeft;
	}

	@Override
	public int getPaddingRight() {
		return rightPadding;
	}

	public void setPaddingRight(int paddingRight) {
		this.rightPadding = paddingRight;
	}

	public int getBarColor() {
		return barColor;
	}

	public void setBarColor(int barColor) {
		this.barColor = barColor;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public int getRimColor() {
		return rimColor;
	}

	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
	}

	public Shader getRimShader() {
		return rimPaint.getShader();
	}

	public void setRimShader(Shader shader) {
		// Applied to the live paint and never reset by initPaints, so it shows on the next draw.
		this.rimPaint.setShader(shader);
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getSpinSpeed() {
		return spinSpeed;
	}

	public void setSpinSpeed(int spinSpeed) {
		// Read on the next handler tick.
		this.spinSpeed = spinSpeed;
	}

	public int getRimWidth() {
		return rimWidth;
	}

	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
	}

	public int getDelayMillis() {
		return delayMillis;
	}

	public void setDelayMillis(int delayMillis) {
		this.delayMillis = delayMillis;
	}
}
