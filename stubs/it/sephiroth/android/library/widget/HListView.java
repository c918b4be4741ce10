package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the HListView of the it.sephiroth HListView library, which no registry serves: the
 * horizontal list that layouts name; its work is in AbsHListView.
 */
public class HListView extends AbsHListView {

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
