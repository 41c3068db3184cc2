/*
 * Stand-in for the libspin wheel library's SpinWheel (com.yashdev.libspin); no package registry
 * serves that library. Draws one coloured, labelled wedge per item with item 0 centred under the
 * pointer at the top; a spin turns clockwise the set number of rounds plus the angle that brings the
 * target wedge under the pointer, then reports the target index once.
 */
package com.yashdev.libspin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.yashdev.libspin.model.SpinItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one rotation angle in degrees, which the spin animator rewrites on every frame and onDraw
 * adds to each wedge's position. A spin starts from the current angle modulo 360 and adds the
 * whole rounds plus the clockwise gap to the target wedge. It lasts 800 ms for each round plus one
 * more, eases out, and calls the listener only when the animation ends.
 */
public class SpinWheel extends View {

    public interface SpinWheelRoundItemSelectedListener {
        void SpinWheelRoundItemSelected(int index);
    }

    private static final long MILLIS_PER_ROUND = 800;

    private final Paint wedgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelBounds = new RectF();
    private final Path pointer = new Path();
    private List<SpinItem> items = new ArrayList<>();
    private int rounds;
    private float rotation;
    private ValueAnimator spin;
    private SpinWheelRoundItemSelectedListener listener;

    public SpinWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setData(List<SpinItem> data) {
        items = data;
        invalidate();
    }

    public void setRound(int round) {
        rounds = round;
    }

    public void setSpinWheelRoundItemSelectedListener(SpinWheelRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a spin that ends with the wedge at index under the pointer; ignored while a spin runs.
     */
    public void startSpinWheelWithTargetIndex(final int index) {
        if (spin != null && spin.isRunning()) {
            return;
        }
        float start = rotation % 360;
        float delta = (360 - index * sweep() - start) % 360;
        if (delta < 0) {
            delta += 360;
        }
        spin = ValueAnimator.ofFloat(start, start + rounds * 360 + delta);
        spin.setDuration(MILLIS_PER_ROUND * (rounds + 1));
        spin.setInterpolator(new DecelerateInterpolator());
        spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spin.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.SpinWheelRoundItemSelected(index);
                }
            }
        });
        spin.start();
    }

    private float sweep() {
        return 360f / items.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float pointerSize = textPaint.getTextSize();
        float radius = Math.min(cx, cy) - pointerSize;
        wheelBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = sweep();
        for (int i = 0; i < items.size(); i++) {
            SpinItem item = items.get(i);
            // Canvas angles run clockwise from 3 o'clock; -90 is the pointer at the top.
            float centre = -90 + i * sweep + rotation;
            wedgePaint.setColor(item.color);
            canvas.drawArc(wheelBounds, centre - sweep / 2, sweep, true, wedgePaint);
            canvas.save();
            canvas.rotate(centre + 90, cx, cy);
            canvas.drawText(item.topText, cx, cy - radius * 0.7f, textPaint);
            canvas.restore();
        }
        pointer.reset();
        pointer.moveTo(cx - pointerSize / 2, cy - radius - pointerSize);
        pointer.lineTo(cx + pointerSize / 2, cy - radius - pointerSize);
        pointer.lineTo(cx, cy - radius + pointerSize / 2);
        pointer.close();
        wedgePaint.setColor(Color.DKGRAY);
        canvas.drawPath(pointer, wedgePaint);
    }
}
