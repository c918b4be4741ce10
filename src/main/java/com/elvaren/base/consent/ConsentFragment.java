/*
 * Shows a consent screen as a fragment over the activity. onCreateView inflates the layout, binds
 * its views in initViews, adds two title and hint pairs from string resources to the content area,
 * and then calls the subclass hook onSetup. The root view fades in once after its first layout
 * pass, and dismissFragment fades it out before removing the fragment. Taps on the agree button go
 * to the listener passed to setAgreeListener, and the learn-more text opens the privacy policy
 * address in a viewing activity.
 */
package com.elvaren.base.consent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvaren.base.R;
import com.elvaren.base.display.DisplayHelper;
import com.elvaren.base.permission.PermissionFragment;

public abstract class ConsentFragment extends PermissionFragment {
    protected View rootView;
    private View backgroundView;
    protected View mainBackground;
    protected ImageView cautionIcon;
    protected LinearLayout contentLayout;
    protected TextView titleView;
    protected TextView agreeButton;
    protected TextView learnMoreButton;
    /**
     * Applied to the background view in initViews as an ARGB color int.
     */
    private int backgroundColor = Integer.MAX_VALUE;
    /**
     * A clickable background consumes taps, so they do not reach the views behind the consent
     * screen.
     */
    private boolean clickable = true;
    private String privacyPolicyUrl = "https://www.company.example/app/privacy-policy";

    protected DisplayHelper displayHelper;
    /**
     * Read at click time, so it can be set before or after the view exists; while it is null the
     * agree button does nothing.
     */
    private View.OnClickListener agreeListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The listener removes itself on its first call, so the fade-in runs once; if it stayed,
        // every later layout pass would reset alpha to 0 and replay the fade.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                fadeIn();
            }
        });

        // Must run before addTitle and addHint, which use the displayHelper and contentLayout it
        // assigns.
        initViews();

        addTitle(getString(R.string.eu_1_title));
        addHint(getString(R.string.eu_1_content));
        addTitle(getString(R.string.eu_2_title));
        addHint(getString(R.string.eu_2_content));

        // Runs last, so subclasses see bound views with the four content rows already added.
        onSetup();

        return rootView;
    }

    private void fadeIn() {
        rootView.setAlpha(0.f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rootView, View.ALPHA, 0.f, 1.f);
        alpha.setDuration(300);
        alpha.start();
    }

    /**
     * Every id looked up here must exist in the layout from getLayoutId; an override must still
     * assign displayHelper and contentLayout, which addTitle and addHint use.
     */
    protected void initViews() {
        backgroundView = rootView.findViewById(R.id.bg);
        backgroundView.setBackgroundColor(backgroundColor);
        backgroundView.setClickable(clickable);

        mainBackground = rootView.findViewById(R.id.view_main_background);
        cautionIcon = rootView.findViewById(R.id.iv_caution);
        contentLayout = rootView.findViewById(R.id.layout_content);
        titleView = rootView.findViewById(R.id.tv_title);
        agreeButton = rootView.findViewById(R.id.btn_agree);
        learnMoreButton = rootView.findViewById(R.id.tv_learn_more);

        displayHelper = DisplayHelper.getInstance(getActivity());

        titleView.setText(getTitle());
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeListener != null) {
                    agreeListener.onClick(v);
                }
            }
        });
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, so the tap is ignored then.
                if (getActivity() != null) {
                    // ACTION_VIEW lets the system pick an app for the address; startActivity
                    // throws ActivityNotFoundException when no app can open it.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));
                }
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.euro_consent_fragment;
    }

    /**
     * Adds one title row to contentLayout with a 6 dp top margin scaled by DisplayHelper; when
     * contentLayout is null, the row is built but never added.
     */
    protected void addTitle(String title) {
        TextView textView = new TextView(getActivity(), null, R.style.Alert_Title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = displayHelper.convertDpToPx(6);
        textView.setLayoutParams(params);
        // setTextAppearance(int) exists from API 23; older versions need the overload that takes a
        // Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.Alert_Title);
        } else {
            textView.setTextAppearance(getActivity(), R.style.Alert_Title);
        }
        textView.setText(title);
        if (contentLayout != null) {
            contentLayout.addView(textView);
        }
    }

    protected void addHint(String hint) {
        TextView textView = new TextView(getActivity(), null, R.style.Alert_Hint);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = displayHelper.convertDpToPx(6);
        textView.setLayoutParams(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.Alert_Hint);
        } else {
            textView.setTextAppearance(getActivity(), R.style.Alert_Hint);
        }
        textView.setText(hint);
        if (contentLayout != null) {
            contentLayout.addView(textView);
        }
    }

    public void setAgreeListener(View.OnClickListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    @Override
    public void dismissFragment() {
        // The fragment is removed only when the 300 ms fade ends, so it stays in place while it
        // fades.
        fadeOut(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // getActivity can be null if the fragment was detached during the fade, and the
                // catch covers that case; commitAllowingStateLoss avoids the exception for a
                // commit made after the activity saved its state.
                try {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(ConsentFragment.this)
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fadeOut(AnimatorListenerAdapter listenerAdapter) {
        rootView.setAlpha(0.f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rootView, View.ALPHA, 1.f, 0.f);
        alpha.setDuration(300);
        alpha.addListener(listenerAdapter);
        alpha.start();
    }

    /**
     * Called at the end of onCreateView, after the standard content rows have been added.
     */
    protected abstract void onSetup();
    /**
     * Called from initViews to fill the title view.
     */
    protected abstract String getTitle();
}
