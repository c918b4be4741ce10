package com.elvaren.aimera.camera.ui.animation.effects;

/**
 * The view animations that AnimationBuilder plays.
 */
public enum AnimationType {
	/**
	 * Constant names are CamelCase, so valueOf needs exactly this spelling.
	 */
	FadeIn, FadeOutRight, FadeOutDown, SlideInRight, SlideInLeft, SlideOutLeft, FlipOutX
}
