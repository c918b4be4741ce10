package com.elvaren.base.ui;

import android.view.View;

/**
 * Click callback for views that report clicks without being a View.OnClickListener.
 */
public interface ViewClickListener {
    /**
     * v is the view clicked, so one listener can serve several views.
     */
    void onViewClick(View v);
}
