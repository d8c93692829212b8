// Small working replacement for the showcase library's overlay: a view laid over the activity's
// content that dims the screen except a round spot at the target, and can animate a finger
// moving from one point to another.
package com.espian.showcaseview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;

import com.espian.showcaseview.targets.PointTarget;

public class ShowcaseView extends View {
    private static final float SPOT_RADIUS = 94f;

    private final Paint dimPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fingerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointTarget target;
    private float fingerX = -1, fingerY = -1;

    ShowcaseView(Context context) {
        super(context);
        dimPaint.setColor(Color.argb(170, 0, 0, 0));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        fingerPaint.setColor(Color.argb(200, 255, 255, 255));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setVisibility(GONE);
    }

    /**
     * title and text are ignored here, so no words are drawn; the library's showcase shows them
     * next to the spot.
     */
    public static ShowcaseView insertShowcaseView(PointTarget target, Activity activity, String title, String text) {
        ShowcaseView view = new ShowcaseView(activity);
        view.target = target;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * animate is ignored: the spot jumps to the new target on the next draw, where the library can
     * move it smoothly.
     */
    public void setShowcase(PointTarget target, boolean animate) {
        this.target = target;
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void animateGesture(float startX, float startY, float endX, float endY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.addUpdateListener(a -> {
            float f = (Float) a.getAnimatedValue();
            fingerX = startX + (endX - startX) * f;
            fingerY = startY + (endY - startY) * f;
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        if (target != null) {
            canvas.drawCircle(target.getPoint().x, target.getPoint().y, SPOT_RADIUS, clearPaint);
        }
        if (fingerX >= 0) {
            canvas.drawCircle(fingerX, fingerY, SPOT_RADIUS / 3, fingerPaint);
        }
    }
}
