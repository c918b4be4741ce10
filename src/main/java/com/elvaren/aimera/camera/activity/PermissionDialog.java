/*
 * Shows a two-button permission prompt whose title and styled message are passed to the
 * constructor. They are applied only after onCreate has inflated the layout. bindViews must run
 * first, because setTitle, setMessage and setButtonListeners all write to the views it looks up.
 */
package com.elvaren.aimera.camera.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.ui.RippleClickListener;
import com.elvaren.aimera.camera.ui.RippleRotateImageView;

public class PermissionDialog extends Dialog {

    private String titleText;
    private Spanned messageText;
    private RippleClickListener positiveListener;
    private RippleClickListener negativeListener;

    private TextView titleView;
    private TextView messageView;
    private RippleRotateImageView positiveButton;
    private RippleRotateImageView negativeButton;

    public PermissionDialog(Context context, String titleText, Spanned messageText, RippleClickListener positiveListener, RippleClickListener negativeListener) {
        // Uses the app's transparent dialog style instead of the default dialog frame.
        super(context, R.style.ThemeTransparent);
        this.titleText = titleText;
        this.messageText = messageText;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_permission);

        bindViews();

        setTitle(titleText);
        setMessage(messageText);
        setButtonListeners(positiveListener, negativeListener);
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_msg);

        // The font is loaded from assets each time the dialog is created and applied to both text
        // views.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/AN-Regular.otf");
        titleView.setTypeface(typeface);
        messageView.setTypeface(typeface);

        positiveButton = findViewById(R.id.btn_posi);
        negativeButton = findViewById(R.id.btn_nega);
        // The layout also holds base.PermissionDialog's list and OK button, which this dialog hides.
        findViewById(R.id.ly_permission_dialog_wrapper).setVisibility(View.GONE);
    }

    /**
     * This private overload takes a String, so the call in onCreate resolves here and fills the
     * layout's title view rather than the window title.
     */
    private void setTitle(String title) {
        titleView.setText(title);
    }

    private void setMessage(Spanned message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Must run after onCreate, because the buttons are null until bindViews. When both listeners
     * are given, both buttons are wired. When only the positive one is given, only the positive
     * button is wired. A lone negative listener, or none at all, wires nothing.
     */
    public void setButtonListeners(RippleClickListener positiveListener, RippleClickListener negativeListener) {
        if (positiveListener == null || negativeListener == null) {
            if (positiveListener != null && negativeListener == null) {
                positiveButton.setOnClickRippleListener(positiveListener);
            } else {
                return;
            }
        } else {
            positiveButton.setOnClickRippleListener(positiveListener);
            negativeButton.setOnClickRippleListener(negativeListener);
        }
    }
}
