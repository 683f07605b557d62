// Stand-in for Leonids' ParticleSystem: particles drawn from one bitmap over the activity's
// content, each living timeToLive ms. Units: px, ms, degrees (0 = right, 90 = down); speeds in
// px/ms, acceleration in px/ms², rotation speed in degrees/s.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final Bitmap bitmap;
    private final long timeToLive;
    private final Random random = new Random();
    /** Each: start x, start y, speed x, speed y, birth time. */
    private final ArrayList<double[]> particles = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    private float speedMin;
    private float speedMax;
    private int angleMin;
    private int angleMax;
    private float rotationSpeed;
    private float acceleration;
    private int accelerationAngle;
    private int emitterX;
    private int emitterY;
    private int particlesPerSecond;
    private long emitStart;
    private long emitEnd;
    private long emitted;
    private View view;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        // This stub decodes the resource straight into one bitmap with BitmapFactory, unlike
        // Leonids, which loads it as a Drawable and also plays an AnimationDrawable frame by
        // frame. Here an animation list or other non-bitmap drawable decodes to null, and drawing
        // then fails on that null bitmap.
        this(activity, maxParticles, BitmapFactory.decodeResource(activity.getResources(), drawableResId), timeToLive);
    }

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.bitmap = bitmap;
        this.timeToLive = timeToLive;
    }

    /** Directions from minAngle clockwise to maxAngle (270 to 0 is up to right). */
    public void setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        angleMin = minAngle;
        angleMax = maxAngle < minAngle ? maxAngle + 360 : maxAngle;
    }

    public void setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
    }

    public void setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        accelerationAngle = angle;
    }

    /** Emits from (emitterX, emitterY) for emittingTime ms, at most maxParticles alive at once. */
    public void emit(int emitterX, int emitterY, int particlesPerSecond, int emittingTime) {
        this.emitterX = emitterX;
        this.emitterY = emitterY;
        this.particlesPerSecond = particlesPerSecond;
        emitStart = SystemClock.uptimeMillis();
        emitEnd = emitStart + emittingTime;
        emitted = 0;
        if (view == null) {
            view = new View(activity) {
                @Override
                protected void onDraw(Canvas canvas) {
                    drawParticles(canvas);
                }
            };
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.postDelayed(this::step, 16);
        }
    }

    /** No new particles; those alive finish their time. */
    public void stopEmitting() {
        emitEnd = Math.min(emitEnd, SystemClock.uptimeMillis());
    }

    /** Removes every particle at once. */
    public void cancel() {
        stopEmitting();
        particles.clear();
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }

    private void step() {
        if (view == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long due = (Math.min(now, emitEnd) - emitStart) * particlesPerSecond / 1000;
        for (; emitted < due; emitted++) {
            if (particles.size() < maxParticles) {
                double speed = speedMin + random.nextDouble() * (speedMax - speedMin);
                double angle = Math.toRadians(angleMin + random.nextDouble() * (angleMax - angleMin));
                particles.add(new double[] {emitterX, emitterY, speed * Math.cos(angle), speed * Math.sin(angle), now});
            }
        }
        Iterator<double[]> it = particles.iterator();
        while (it.hasNext()) {
            if (now - it.next()[4] > timeToLive) {
                it.remove();
            }
        }
        if (particles.isEmpty() && now >= emitEnd) {
            cancel();
            return;
        }
        view.invalidate();
        view.postDelayed(this::step, 16);
    }

    private void drawParticles(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        double ax = acceleration * Math.cos(Math.toRadians(accelerationAngle));
        double ay = acceleration * Math.sin(Math.toRadians(accelerationAngle));
        for (double[] p : particles) {
            double t = now - p[4];
            matrix.setRotate((float) (rotationSpeed * t / 1000), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            matrix.postTranslate((float) (p[0] + p[2] * t + ax * t * t / 2 - bitmap.getWidth() / 2f),
                    (float) (p[1] + p[3] * t + ay * t * t / 2 - bitmap.getHeight() / 2f));
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }
}
