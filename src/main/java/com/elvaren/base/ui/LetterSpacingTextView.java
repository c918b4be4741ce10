/*
 * Shows text with letter spacing on every API level, while getText returns the text exactly as
 * set. Each setText stores the caller's text in originalText and then reapplies the current
 * spacing, so the display follows the latest text and spacing.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Below API 21, spacing is emulated by inserting a no-break space between characters and scaling
 * each space by letterSpacing. API 21 and later use the platform letter spacing.
 */
public class LetterSpacingTextView extends TextView {

    /**
     * This default is applied by the two- and three-argument constructors; the one-argument
     * constructor only stores it.
     */
    private float letterSpacing = 0.1f;
    // No initializer: it keeps the unspaced text that setText stored while the TextView
    // constructor ran.
    private CharSequence originalText;

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The TextView constructor can call setText while this field still reads 0, because field
        // initializers run only after super returns, so the default is applied again here.
        setCustomLetterSpacing(letterSpacing);
        invalidate();
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        setCustomLetterSpacing(letterSpacing);
        invalidate();
    }

    /**
     * No spacing is applied here; the stored 0.1 takes effect on the next setText or
     * setCustomLetterSpacing.
     */
    public LetterSpacingTextView(Context context) {
        super(context);
    }

    @Override
    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setCustomLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;

        // Below API 21 the spacing is built into the text; later versions hand it to the platform.
        if (Build.VERSION.SDK_INT < 21) {
            applyLetterSpacing();
        } else {
            super.setLetterSpacing(letterSpacing);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Stored before super.setText because applyLetterSpacing reads it. applyLetterSpacing
        // calls super.setText, not this method, so originalText keeps the unspaced text and there
        // is no recursion.
        originalText = text;
        super.setText(text, type);

        setCustomLetterSpacing(letterSpacing);
    }

    @Override
    public CharSequence getText() {
        // Returns the text as given, without the inserted spaces.
        return originalText;
    }

    private void applyLetterSpacing() {
        if (originalText == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Example: "abc" becomes a, space, b, space, c, which has length 5 with the spaces at odd
        // indices.
        for (int i = 0; i < originalText.length(); i++) {
            builder.append(originalText.charAt(i));
            if (i + 1 < originalText.length()) {
                builder.append("\u00A0");
            }
        }

        SpannableString finalText = new SpannableString(builder.toString());

        if (builder.toString().length() > 1) {

            // Each inserted space at index 1, 3 and so on is scaled horizontally by letterSpacing,
            // so 0.1 makes it a tenth of a normal space wide; a single character gets no span.
            for (int i = 1; i < builder.toString().length(); i += 2) {
                finalText.setSpan(new ScaleXSpan(letterSpacing), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }
}
