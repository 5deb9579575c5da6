// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase, JitPack only): a dimmed overlay over the
// activity with a clear window on the focused view and the given custom view on top. Tapping the
// overlay hides it when closeOnTouch is set; touches on the focused view go through to it when
// enableTouchOnFocusedView is set; hide() removes it and calls the dismiss listener.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import me.toptas.fancyshowcase.listener.DismissListener;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public class FancyShowCaseView extends FrameLayout {
    private static final int FOCUS_PADDING_DP = 8;

    private final Activity activity;
    private View focusedView;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private boolean closeOnTouch = true;
    private boolean enableTouchOnFocusedView;
    private int customViewRes;
    private OnViewInflateListener viewInflateListener;
    private DismissListener dismissListener;

    private final Paint dimPaint = new Paint();
    private final Rect focusRect = new Rect();

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        dimPaint.setColor(Color.argb(0xBB, 0, 0, 0));
    }

    /** Adds the overlay to the activity's window, inflating the custom view into it. */
    public void show() {
        if (getParent() != null) {
            return;
        }
        if (customViewRes != 0) {
            View custom = LayoutInflater.from(activity).inflate(customViewRes, this, false);
            addView(custom);
            if (viewInflateListener != null) {
                viewInflateListener.onViewInflated(custom);
            }
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (enterAnimation != null) {
            startAnimation(enterAnimation);
        }
    }

    /** Removes the overlay, if shown, and tells the dismiss listener. */
    public void hide() {
        if (getParent() == null) {
            return;
        }
        if (exitAnimation != null) {
            startAnimation(exitAnimation);
        }
        ((ViewGroup) getParent()).removeView(this);
        removeAllViews();
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    private boolean updateFocusRect() {
        if (focusedView == null || !focusedView.isShown()) {
            focusRect.setEmpty();
            return false;
        }
        int[] overlay = new int[2];
        int[] focus = new int[2];
        getLocationInWindow(overlay);
        focusedView.getLocationInWindow(focus);
        int pad = (int) (FOCUS_PADDING_DP * getResources().getDisplayMetrics().density);
        int left = focus[0] - overlay[0];
        int top = focus[1] - overlay[1];
        focusRect.set(left - pad, top - pad, left + focusedView.getWidth() + pad,
                top + focusedView.getHeight() + pad);
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (updateFocusRect()) {
            int w = getWidth();
            int h = getHeight();
            canvas.drawRect(0, 0, w, focusRect.top, dimPaint);
            canvas.drawRect(0, focusRect.bottom, w, h, dimPaint);
            canvas.drawRect(0, focusRect.top, focusRect.left, focusRect.bottom, dimPaint);
            canvas.drawRect(focusRect.right, focusRect.top, w, focusRect.bottom, dimPaint);
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch on the focused view is left to the views under the overlay.
        if (enableTouchOnFocusedView && updateFocusRect()
                && focusRect.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closeOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        // Nothing under the overlay gets the touch.
        return true;
    }

    public static class Builder {
        private final FancyShowCaseView view;

        public Builder(Activity activity) {
            view = new FancyShowCaseView(activity);
        }

        public Builder focusOn(View focusedView) {
            view.focusedView = focusedView;
            return this;
        }

        /** The stand-in draws a still focus window, so there is no focus animation to turn off. */
        public Builder disableFocusAnimation() {
            return this;
        }

        public Builder enterAnimation(Animation enterAnimation) {
            view.enterAnimation = enterAnimation;
            return this;
        }

        public Builder exitAnimation(Animation exitAnimation) {
            view.exitAnimation = exitAnimation;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            view.closeOnTouch = closeOnTouch;
            return this;
        }

        public Builder enableTouchOnFocusedView(boolean enableTouchOnFocusedView) {
            view.enableTouchOnFocusedView = enableTouchOnFocusedView;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            view.customViewRes = layoutResource;
            view.viewInflateListener = listener;
            return this;
        }

        public Builder dismissListener(DismissListener listener) {
            view.dismissListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            return view;
        }
    }
}
