/*
 * A dialog on a transparent theme that keeps its title, message and click listeners from the
 * constructor and applies them only in onCreate, once the layout has been inflated. onCreate first
 * calls initViews to look up the title, message and button views, because every setter reads those
 * fields. initViews also applies one font from the app assets to both text views.
 */
package com.elvaren.aimera.camera.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvaren.aimera.camera.R;

public class CustomDialog extends Dialog {

	private TextView titleView, messageView;
	private ImageButton positiveButton, negativeButton;
	private String title, message;
	private Context context;
	private View.OnClickListener positiveListener, negativeListener;
	String subtitle;
	String hint;

	public CustomDialog(Context context, String title, String message,
			String subtitle, String hint, View.OnClickListener positiveListener,
			View.OnClickListener negativeListener) {
		super(context, R.style.ThemeTransparent);
		this.context = context;
		this.title = title;
		this.message = message;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		this.subtitle = subtitle;
		this.hint = hint;
	}
	
	/**
	 * Private overload of Dialog's setTitle; titleView is null until initViews runs, so a call
	 * before onCreate would throw.
	 */
	private void setTitle(String title) {
		titleView.setText(title);
	}
	
	private void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * Wiring happens only when the positive listener is non-null: a negative listener alone is
	 * ignored, and with neither given both buttons are left without click handling.
	 */
	private void setListeners(View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		if (positiveListener != null && negativeListener != null) {
			positiveButton.setOnClickListener(positiveListener);
			negativeButton.setOnClickListener(negativeListener);
		} else if (positiveListener != null && negativeListener == null) {
			positiveButton.setOnClickListener(positiveListener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		
		// Must come before the setters below, which read the view fields it fills.
		initViews();
		
		setTitle(title);
		setMessage(message);
		setListeners(positiveListener, negativeListener);

	}

	private void initViews() {
		titleView = findViewById(R.id.tv_title);
		messageView = findViewById(R.id.tv_msg);
		// Loaded again on each onCreate and shared by the title and message views.
		Typeface anTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/AN-Regular.otf");
		titleView.setTypeface(anTypeface);
		messageView.setTypeface(anTypeface);
		positiveButton = findViewById(R.id.btn_posi);
		negativeButton = findViewById(R.id.btn_nega);
	}
}
