package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the Leonids particle library (com.plattysoft.leonids, called by its obfuscated
 * names; not served here), for decoration only. a(View, int) emits the drawable from the centre of
 * that view into the parent layout, each particle an ImageView that moves at a random speed (dp
 * per ms) and angle of the set ranges under the set acceleration, turns, is scaled, fades out at
 * the end of its life and is then removed; a() stops emitting and b() clears the particles.
 */
public class ParticleSystem {
    private final ViewGroup parent;
    private final int drawableResId;
    private final int maxParticles;
    private final long timeToLive;
    private final float density;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ValueAnimator> running = new ArrayList<>();
    private float speedMin;
    private float speedMax;
    private int angleMin;
    private int angleMax;
    private long fadeOut;
    private float scaleMin = 1f;
    private float scaleMax = 1f;
    private float rotationSpeed;
    private float acceleration;
    private int accelerationAngle;
    private Runnable emitting;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive, int parentViewId) {
        this.parent = (ViewGroup) activity.findViewById(parentViewId);
        this.maxParticles = maxParticles;
        this.drawableResId = drawableResId;
        this.timeToLive = timeToLive;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    /** Speed range in dp per ms and angle range in degrees (0 is right, 90 down). */
    public ParticleSystem a(float speedMin, float speedMax, int angleMin, int angleMax) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.angleMin = angleMin;
        this.angleMax = angleMax;
        return this;
    }

    /** The fade-out at the end of each particle's life, in ms. */
    public ParticleSystem a(long fadeOutMillis) {
        fadeOut = fadeOutMillis;
        return this;
    }

    public ParticleSystem a(float scaleMin, float scaleMax) {
        this.scaleMin = scaleMin;
        this.scaleMax = scaleMax;
        return this;
    }

    /** Rotation speed in degrees per second. */
    public ParticleSystem b(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    /** Acceleration in dp per ms squared, at the given angle in degrees. */
    public ParticleSystem a(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    public void a(final View emitter, int particlesPerSecond) {
        final long interval = 1000 / Math.max(1, particlesPerSecond);
        emitting = new Runnable() {
            @Override
            public void run() {
                if (running.size() < maxParticles) {
                    emit(emitter);
                }
                handler.postDelayed(this, interval);
            }
        };
        handler.post(emitting);
    }

    /** Stops emitting; the particles already out live on. */
    public void a() {
        handler.removeCallbacks(emitting);
    }

    /** Removes every particle. */
    public void b() {
        for (ValueAnimator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
    }

    private void emit(View emitter) {
        int[] from = new int[2];
        int[] origin = new int[2];
        emitter.getLocationInWindow(from);
        parent.getLocationInWindow(origin);
        final ImageView particle = new ImageView(parent.getContext());
        particle.setImageResource(drawableResId);
        parent.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        particle.measure(0, 0);
        final float x0 = from[0] - origin[0] + emitter.getWidth() / 2f - particle.getMeasuredWidth() / 2f;
        final float y0 = from[1] - origin[1] + emitter.getHeight() / 2f - particle.getMeasuredHeight() / 2f;
        float speed = (speedMin + random.nextFloat() * (speedMax - speedMin)) * density;
        double angle = Math.toRadians(angleMin + random.nextInt(angleMax - angleMin + 1));
        final float vx = (float) (speed * Math.cos(angle));
        final float vy = (float) (speed * Math.sin(angle));
        final float ax = (float) (acceleration * density * Math.cos(Math.toRadians(accelerationAngle)));
        final float ay = (float) (acceleration * density * Math.sin(Math.toRadians(accelerationAngle)));
        float scale = scaleMin + random.nextFloat() * (scaleMax - scaleMin);
        particle.setScaleX(scale);
        particle.setScaleY(scale);

        final ValueAnimator life = ValueAnimator.ofFloat(0f, timeToLive);
        life.setDuration(timeToLive);
        life.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                particle.setTranslationX(x0 + vx * t + ax * t * t / 2);
                particle.setTranslationY(y0 + vy * t + ay * t * t / 2);
                particle.setRotation(rotationSpeed * t / 1000);
                float left = timeToLive - t;
                particle.setAlpha(fadeOut > 0 && left < fadeOut ? left / fadeOut : 1f);
            }
        });
        life.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(life);
                parent.removeView(particle);
            }
        });
        running.add(life);
        life.start();
    }
}
