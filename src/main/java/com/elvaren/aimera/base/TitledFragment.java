/*
 * Consent screen whose title comes from the eea_title string resource. create builds it with the
 * listener to run when the user agrees.
 */
package com.elvaren.aimera.base;

import android.view.View;

import com.aicme.camera.R;
import com.elvaren.base.consent.ConsentFragment;

public class TitledFragment extends ConsentFragment {
    public static TitledFragment create(View.OnClickListener onAgreeListener) {
        final TitledFragment fragment = new TitledFragment();
        fragment.setAgreeListener(onAgreeListener);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.eea_title);
    }

    @Override
    protected void onSetup() {

    }
}
