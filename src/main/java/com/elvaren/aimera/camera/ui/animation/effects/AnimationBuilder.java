/*
 * Holds the settings of one animation and turns them, on start, into an AnimatorSet of
 * ObjectAnimators on the view's alpha, translation or rotationX. The builder keeps its settings,
 * so the same animation can be started on several views. It defaults to one second, no delay and
 * no listener.
 */
package com.elvaren.aimera.camera.ui.animation.effects;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Plays one AnimationType on a view: create(type).duration(ms).delay(ms).listener(l).start(view).
 * The view's alpha, translation and rotation are reset first, so each animation starts from the
 * view's own place whatever the one before left.
 */
public class AnimationBuilder {

	private final AnimationType type;
	private long duration = 1000;
	private long delay;
	private Animator.AnimatorListener listener;

	private AnimationBuilder(AnimationType type) {
		this.type = type;
	}

	public static AnimationBuilder create(AnimationType type) {
		return new AnimationBuilder(type);
	}

	public AnimationBuilder duration(long ms) {
		duration = ms;
		return this;
	}

	public AnimationBuilder delay(long ms) {
		delay = ms;
		return this;
	}

	public AnimationBuilder listener(Animator.AnimatorListener l) {
		listener = l;
		return this;
	}

	// The settings screen's names for the same steps.
	public AnimationBuilder setDuration(long ms) { return duration(ms); }
	public AnimationBuilder setListener(Animator.AnimatorListener l) { return listener(l); }
	public Animator play(View view) { return start(view); }

	public Animator start(View view) {
		view.setAlpha(1f);
		view.setTranslationX(0f);
		view.setTranslationY(0f);
		view.setRotationX(0f);
		// The width is used by SlideInRight: a view with left edge 50 in a 400-wide parent starts
		// shifted 350 px right, just past the parent's edge.
		int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : view.getRight();
		AnimatorSet set = new AnimatorSet();
		switch (type) {
			case FadeIn:
				set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
				break;
			case FadeOutRight:
				set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
						ObjectAnimator.ofFloat(view, "translationX", 0f, view.getWidth() / 4f));
				break;
			case FadeOutDown:
				set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
						ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight() / 4f));
				break;
			case SlideInRight:
				set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
						ObjectAnimator.ofFloat(view, "translationX", parentWidth - view.getLeft(), 0f));
				break;
			case SlideInLeft:
				set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
						ObjectAnimator.ofFloat(view, "translationX", -view.getRight(), 0f));
				break;
			case SlideOutLeft:
				set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
						ObjectAnimator.ofFloat(view, "translationX", 0f, -view.getRight()));
				break;
			case FlipOutX:
				set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
						ObjectAnimator.ofFloat(view, "rotationX", 0f, 90f));
				break;
		}
		// A duration set on the AnimatorSet overrides those of its children, so every animator in
		// the set runs for the same time.
		set.setDuration(duration);
		set.setStartDelay(delay);
		if (listener != null) {
			set.addListener(listener);
		}
		set.start();
		// The started set is returned so that the caller can cancel it or add listeners later.
		return set;
	}
}
