/*
 * Stand-in for the ScratchView library (com.anupkumarpanwar.scratchview); no package registry serves
 * that library. A view drawing a silver cover over what lies beneath it: touch strokes erase the
 * cover, and after each stroke the erased share (0..1, counted on a GRID x GRID grid of cells over
 * the view) goes to the reveal listener; reveal() clears the whole cover.
 */
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View {

    public interface IRevealListener {
        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }

    private static final int COVER_COLOR = 0xFFC0C0C0;
    private static final int GRID = 20;
    private static final float STROKE_WIDTH_DP = 30;

    private final Path strokes = new Path();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean[][] erased = new boolean[GRID][GRID];
    private int erasedCells;
    private float lastX;
    private float lastY;
    private boolean revealed;
    private IRevealListener revealListener;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setRevealListener(IRevealListener listener) {
        revealListener = listener;
    }

    public void reveal() {
        if (revealed) {
            return;
        }
        revealed = true;
        invalidate();
        if (revealListener != null) {
            revealListener.onRevealed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (revealed) {
            return;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(COVER_COLOR);
        canvas.drawPath(strokes, erasePaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokes.moveTo(x, y);
                erase(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                strokes.lineTo(x, y);
                erase(lastX, lastY, x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (revealListener != null) {
                    revealListener.onRevealPercentChangedListener(this, (float) erasedCells / (GRID * GRID));
                }
                return true;
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * Marks the cells whose centre lies within half the stroke width of the segment (x0,y0)-(x1,y1).
     * A view not laid out yet has no area, so nothing of it is erased.
     */
    private void erase(float x0, float y0, float x1, float y1) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float cellWidth = (float) getWidth() / GRID;
        float cellHeight = (float) getHeight() / GRID;
        float reach = erasePaint.getStrokeWidth() / 2;
        float dx = x1 - x0;
        float dy = y1 - y0;
        float lengthSquared = dx * dx + dy * dy;
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                if (erased[row][col]) {
                    continue;
                }
                float cx = (col + 0.5f) * cellWidth;
                float cy = (row + 0.5f) * cellHeight;
                float t = lengthSquared == 0 ? 0 : ((cx - x0) * dx + (cy - y0) * dy) / lengthSquared;
                t = Math.max(0, Math.min(1, t));
                float px = x0 + t * dx - cx;
                float py = y0 + t * dy - cy;
                if (px * px + py * py <= reach * reach) {
                    erased[row][col] = true;
                    erasedCells++;
                }
            }
        }
    }
}
