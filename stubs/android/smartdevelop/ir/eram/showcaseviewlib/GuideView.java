/*
 * Stand-in for the showcase-view library's GuideView (smartdevelop.ir.eram.showcaseviewlib); no
 * package registry serves that library. show() lays a translucent overlay over the activity's decor
 * view, leaving the target view uncovered, with a box holding the title and content text beside the
 * target; with DismissType.anywhere a tap on the overlay removes it.
 */
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;

public class GuideView extends FrameLayout {

    private static final int OVERLAY_COLOR = 0xB3000000;

    private final View target;
    private final LinearLayout box;
    private final Paint overlayPaint = new Paint();
    private final Path overlay = new Path();
    private final Rect targetBounds = new Rect();
    private final int margin;

    private GuideView(Builder builder) {
        super(builder.context);
        target = builder.targetView;
        margin = (int) (16 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        overlayPaint.setColor(OVERLAY_COLOR);
        overlay.setFillType(Path.FillType.EVEN_ODD);

        box = new LinearLayout(builder.context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(margin, margin / 2, margin, margin / 2);
        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setTextSize(builder.titleTextSize);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        TextView content = new TextView(builder.context);
        content.setText(builder.contentText);
        content.setTextSize(builder.contentTextSize);
        content.setTextColor(Color.DKGRAY);
        box.addView(title);
        box.addView(content);
        LayoutParams boxParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL);
        boxParams.setMargins(margin, 0, margin, 0);
        addView(box, boxParams);

        // Only DismissType.anywhere gets a tap handler in this stub, so with any other dismiss
        // type, or none, the overlay stays until something else removes it; the library also
        // reacts to its other types, dismissing on a tap outside the message box for outside and
        // on a tap inside the target for targetView.
        if (builder.dismissType == DismissType.anywhere) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    public void show() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
    }

    /** Puts the target's bounds, relative to this overlay, into targetBounds. */
    private void locateTarget() {
        int[] own = new int[2];
        int[] at = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(at);
        int left = at[0] - own[0];
        int top = at[1] - own[1];
        targetBounds.set(left, top, left + target.getWidth(), top + target.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        locateTarget();
        // The box goes below a target in the upper half and above one in the lower half.
        int boxTop = targetBounds.centerY() < getHeight() / 2
                ? targetBounds.bottom + margin
                : targetBounds.top - margin - box.getMeasuredHeight();
        box.layout(box.getLeft(), boxTop, box.getRight(), boxTop + box.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        locateTarget();
        overlay.reset();
        overlay.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        overlay.addRect(targetBounds.left, targetBounds.top, targetBounds.right, targetBounds.bottom,
                Path.Direction.CW);
        canvas.drawPath(overlay, overlayPaint);
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String contentText;
        private View targetView;
        private DismissType dismissType;
        private int contentTextSize;
        private int titleTextSize;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            titleTextSize = size;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
