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
 * each space by lSpacing. API 21 and later use the platform letter spacing.
 */
public class LetterSpacingTextView extends TextView {

    private float lSpacing = 0.1f;
    // No initializer: it keeps the unspaced text that setText stored while the TextView
    // constructor ran.
    private CharSequence oText;

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fields are assigned only after the TextView constructor returns, so spacing is applied
        // again here with the 0.1 default.
        setCustomLetterSpacing(lSpacing);
        invalidate();
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        setCustomLetterSpacing(lSpacing);
        invalidate();
    }

    public LetterSpacingTextView(Context context) {
        // No spacing is applied until setText is called.
        super(context);
    }

    @Override
    public float getLetterSpacing() {
        return this.lSpacing;
    }

    public void setCustomLetterSpacing(float letterSpacing) {
        lSpacing = letterSpacing;

        if (Build.VERSION.SDK_INT < 21) {
            applyLetterSpacing();
        } else {
            super.setLetterSpacing(letterSpacing);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The unspaced text is kept so getText returns it without the inserted spaces.
        oText = text;
        super.setText(text, type);

        setCustomLetterSpacing(lSpacing);
    }

    @Override
    public CharSequence getText() {
        return oText;
    }

    private void applyLetterSpacing() {
        if (oText == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < oText.length(); i++) {
            builder.append("" + oText.charAt(i));
            if (i + 1 < oText.length()) {
                builder.append("\u00A0");
            }
        }

        SpannableString finalText = new SpannableString(builder.toString());

        if (builder.toString().length() > 1) {

            // The odd indices are the spaces: "abc" becomes a, space, b, space, c, with spaces at
            // 1 and 3.
            for (int i = 1; i < builder.toString().length(); i += 2) {
                finalText.setSpan(new ScaleXSpan(lSpacing), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }
}
