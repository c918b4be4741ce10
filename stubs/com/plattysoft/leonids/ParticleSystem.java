package com.plattysoft.leonids;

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
 * Stand-in for the Leonids particle library (com.plattysoft.leonids; not served here), for
 * decoration only. emit(View, int) emits the drawable from the centre of that view into the parent
 * layout at the given rate, up to the maximum at a time. Each particle
 * is drawn still, where a random moment of its flight would put it (a speed in dp per ms and angle
 * of the set ranges, the set acceleration, scale and rotation, faded near the end of its life), and
 * is removed when its time to live is over; stopEmitting() stops emitting and cancel() clears the
 * particles.
 */
public class ParticleSystem {
    private final ViewGroup parent;
    private final int drawableResId;
    private final int maxParticles;
    private final long timeToLive;
    private final float density;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> particles = new ArrayList<>();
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
    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int angleMin, int angleMax) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.angleMin = Math.min(angleMin, angleMax);
        this.angleMax = Math.max(angleMin, angleMax);
        return this;
    }

    /** The fade-out at the end of each particle's life, in ms. */
    public ParticleSystem setFadeOut(long fadeOutMillis) {
        fadeOut = fadeOutMillis;
        return this;
    }

    public ParticleSystem setScaleRange(float scaleMin, float scaleMax) {
        this.scaleMin = scaleMin;
        this.scaleMax = scaleMax;
        return this;
    }

    /** Rotation speed in degrees per second. */
    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    /** Acceleration in dp per ms squared, at the given angle in degrees. */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    public void emit(final View emitter, int particlesPerSecond) {
        final long interval = 1000 / Math.max(1, particlesPerSecond);
        emitting = new Runnable() {
            @Override
            public void run() {
                if (particles.size() < maxParticles) {
                    emitParticle(emitter);
                }
                handler.postDelayed(this, interval);
            }
        };
        handler.post(emitting);
    }

    /** Stops emitting; the particles already out stay until their time is over. */
    public void stopEmitting() {
        handler.removeCallbacks(emitting);
    }

    /** Removes every particle. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        for (View particle : particles) {
            parent.removeView(particle);
        }
        particles.clear();
    }

    private void emitParticle(View emitter) {
        int[] from = new int[2];
        int[] origin = new int[2];
        emitter.getLocationInWindow(from);
        parent.getLocationInWindow(origin);
        final ImageView particle = new ImageView(parent.getContext());
        particle.setImageResource(drawableResId);
        particle.measure(0, 0);
        // One random moment stands for the whole flight; Leonids instead animates each particle
        // from the emitter over its time to live.
        float t = random.nextFloat() * timeToLive;
        float speed = (speedMin + random.nextFloat() * (speedMax - speedMin)) * density;
        double angle = Math.toRadians(angleMin + random.nextInt(angleMax - angleMin + 1));
        double accelerationRadians = Math.toRadians(accelerationAngle);
        float travelled = acceleration * density * t * t / 2;
        particle.setTranslationX(from[0] - origin[0] + (emitter.getWidth() - particle.getMeasuredWidth()) / 2f
                + (float) (speed * t * Math.cos(angle) + travelled * Math.cos(accelerationRadians)));
        particle.setTranslationY(from[1] - origin[1] + (emitter.getHeight() - particle.getMeasuredHeight()) / 2f
                + (float) (speed * t * Math.sin(angle) + travelled * Math.sin(accelerationRadians)));
        float scale = scaleMin + random.nextFloat() * (scaleMax - scaleMin);
        particle.setScaleX(scale);
        particle.setScaleY(scale);
        particle.setRotation(rotationSpeed * t / 1000);
        particle.setAlpha(fadeOut > 0 ? Math.min(1f, (timeToLive - t) / fadeOut) : 1f);
        parent.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        particles.add(particle);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                particles.remove(particle);
                parent.removeView(particle);
            }
        }, timeToLive);
    }
}
