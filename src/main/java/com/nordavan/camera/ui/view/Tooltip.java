package com.nordavan.camera.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.nordavan.camera.ui.view.overlay.CircleOverlay;

/**
 * A coach mark over the whole window: a dimming overlay, with a cut-out around the view it points
 * at, and the tooltip's content next to that view (or centred when it points at nothing). A tap on
 * the content, or anywhere when cancelable, removes it and calls the dismiss listener.
 */
public class Tooltip {

    public interface DismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private View contentView;
    @LayoutRes private int layoutRes;
    private DismissListener dismissListener;
    private boolean cancelable = true;
    private View anchor;
    @IdRes private int targetId = View.NO_ID;
    private float overlayAlpha = 200 / 255f;
    private FrameLayout root;

    private Tooltip(Activity activity) {
        this.activity = activity;
    }

    public static Tooltip create(Activity activity) {
        return new Tooltip(activity);
    }

    public static Tooltip with(Activity activity) {
        return create(activity);
    }

    public Tooltip setDismissListener(DismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public Tooltip setListener(DismissListener listener) {
        return setDismissListener(listener);
    }

    public Tooltip setLayout(@LayoutRes int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public Tooltip setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /** Points the tooltip at a view. */
    public Tooltip anchorTo(View anchor) {
        this.anchor = anchor;
        return this;
    }

    /** Points the tooltip at the activity's view with this id. */
    public Tooltip setTarget(@IdRes int targetId) {
        this.targetId = targetId;
        return this;
    }

    /** Darkness of the overlay, 0 (clear) to 1 (black). */
    public Tooltip setOverlayAlpha(float alpha) {
        overlayAlpha = alpha;
        return this;
    }

    public Tooltip build() {
        return this;
    }

    public Tooltip position() {
        return this;
    }

    public void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        root = new FrameLayout(activity);
        OverlayView overlay = new OverlayView(activity);
        overlay.backgroundColor = Color.argb(Math.round(overlayAlpha * 255), 0, 0, 0);
        root.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final View content = contentView != null ? contentView
                : LayoutInflater.from(activity).inflate(layoutRes, root, false);
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        final View target = anchor != null ? anchor
                : targetId != View.NO_ID ? activity.findViewById(targetId) : null;
        // A layout's own gravity and margins are kept; a pointing tooltip is placed in pointAt.
        FrameLayout.LayoutParams params = content.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) content.getLayoutParams()
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (target != null) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else if (params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            params.gravity = Gravity.CENTER;
        }
        root.addView(content, params);

        content.setOnClickListener(v -> dismiss());
        root.setOnClickListener(v -> {
            if (cancelable) {
                dismiss();
            }
        });
        decor.addView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (target != null) {
            root.post(() -> pointAt(target, overlay, content));
        }
    }

    /**
     * Cuts a circle around the target and puts the content below it when the target is in the
     * upper half of the window, above it otherwise.
     */
    private void pointAt(View target, OverlayView overlay, View content) {
        int[] rootPos = new int[2];
        int[] targetPos = new int[2];
        root.getLocationInWindow(rootPos);
        target.getLocationInWindow(targetPos);
        int left = targetPos[0] - rootPos[0];
        int top = targetPos[1] - rootPos[1];
        int radius = Math.max(target.getWidth(), target.getHeight()) / 2;
        CircleOverlay circle = new CircleOverlay(left + target.getWidth() / 2,
                top + target.getHeight() / 2, radius);
        circle.setShadowEnabled(true);
        overlay.addCircle(circle);
        overlay.invalidate();

        int gap = Math.round(radius * 0.2f);
        if (top + target.getHeight() / 2 < root.getHeight() / 2) {
            content.setY(top + target.getHeight() + gap);
        } else {
            content.setY(top - content.getHeight() - gap);
        }
    }

    public void dismiss() {
        if (root == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        root = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
