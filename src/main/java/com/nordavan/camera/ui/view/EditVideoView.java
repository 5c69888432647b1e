/*
 * A trimming strip for video frames: a horizontal RecyclerView of thumbnails that a short tap
 * expands from 64dp to 128dp, showing accept and remove buttons and two draggable handles that
 * mark a start and end frame index. Dragging a handle moves a separate dragView. On release, the
 * drop point is converted into a whole-item offset and added to that handle's index. Accept
 * collapses the strip and reports the range, remove collapses it and reports rejection, and each
 * expand or collapse reports state 1 or 0. setItems sets the range to cover all frames once
 * decoding finishes.
 */
package com.nordavan.camera.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.nordavan.camera.R;
import com.nordavan.camera.utils.DensityUtils;

import java.util.List;

import timber.log.Timber;

public class EditVideoView extends ConstraintLayout {

  @Nullable
  private AcceptListener acceptListener;
  /**
   * These views are bound from the layout by ButterKnife.bind in the constructor, which is why the
   * fields are not private.
   */
  View startView;
  View endView;
  View dragView;
  /**
   * Width of one thumbnail in pixels, read after each expand animation. It is the step for edge
   * scrolling and the divisor in computeItemOffset.
   */
  private float itemWidth;
  private boolean expanded;
  @Nullable
  private RejectListener rejectListener;
  @Nullable
  private StateListener stateListener;
  /**
   * Frame indices chosen by the handles. setItems sets them to the full range, and after that only
   * commitDrag changes them.
   */
  private int startIndex;
  private int endIndex;
  RecyclerView recyclerView;
  ImageButton removeBtn;
  ImageButton acceptBtn;
  private EditVideoAdapter adapter;
  private LinearLayoutManager layoutManager;
  @Nullable
  private ValueAnimator heightAnimator;

  public EditVideoView(Context context) {
    this(context, null);
  }

  public EditVideoView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.edit_video_view, this);
    ButterKnife.bind(this);
    layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new EditVideoAdapter();
    recyclerView.setAdapter(adapter);
  }

  // A short tap on the collapsed strip expands it.
  boolean onRecyclerTouch(MotionEvent event) {
    // ACTION_UP within 200ms of the down event counts as a tap. Returning false in every other
    // case leaves scrolling to the RecyclerView.
    if (event.getAction() == MotionEvent.ACTION_UP
        && event.getEventTime() - event.getDownTime() < 200L
        && !expanded) {
      expand();
      return true;
    }
    return false;
  }

  void onRemoveClicked() {
    collapse();

    if (rejectListener != null) {
      rejectListener.onRejected();
    }
  }

  void onAcceptClicked() {
    collapse();

    if (acceptListener != null) {
      // The end index is clamped to the last item, so 12 with 10 items reports 9; the start index
      // is passed as is.
      acceptListener.onAccepted(startIndex, Math.min(endIndex, adapter.getItemCount() - 1));
    }
  }

  boolean onVideoStartTouch(View view, MotionEvent event) {
    return handleDrag(view, event);
  }

  boolean onVideoEndTouch(View view, MotionEvent event) {
    return handleDrag(view, event);
  }

  public void setAcceptListener(@Nullable AcceptListener acceptListener) {
    this.acceptListener = acceptListener;
  }

  public void setItems(@Nullable List<String> list) {
    // Indices are reset only after decoding completes: with 10 paths they become 0 and 9, and with
    // none 0 and -1. Failures are logged and leave the old range in place.
    adapter.createItems(list).subscribe(() -> {
      startIndex = 0;
      endIndex = adapter.getItemCount() - 1;
    }, Timber::e);
  }

  public void setRejectListener(@Nullable RejectListener rejectListener) {
    this.rejectListener = rejectListener;
  }

  public void setStateListener(@Nullable StateListener stateListener) {
    this.stateListener = stateListener;
  }

  // Drags a start/end handle; near the edges the list scrolls by one item.
  private boolean handleDrag(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // On down, the real handle hides and dragView takes its place, so the handle's own x stays
        // at its pre-drag spot for commitDrag to measure from.
        view.setVisibility(View.INVISIBLE);
        dragView.setVisibility(View.VISIBLE);
        dragView.setX(view.getX());
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        commitDrag(view, event);

        view.setVisibility(View.VISIBLE);
        dragView.setVisibility(View.INVISIBLE);
        return true;
      case MotionEvent.ACTION_MOVE:
        dragView.setX(event.getRawX());

        // Each move event within one item width of either edge scrolls by one item, so holding a
        // finger near an edge keeps scrolling.
        if (event.getRawX() < itemWidth) {
          recyclerView.scrollBy((int) -itemWidth, 0);
        } else if (recyclerView.getWidth() - event.getRawX() < itemWidth) {
          recyclerView.scrollBy((int) itemWidth, 0);
        }
        return true;
    }
    return false;
  }

  private void notifyStateChanged() {
    if (stateListener != null) {
      stateListener.onStateChanged(expanded ? 1 : 0);
    }
  }

  private void commitDrag(View view, MotionEvent event) {
    // The offset is measured from where the handle sat before the drag, and the index is not
    // bounded here. positionHandle leaves the handle in place if no laid-out item matches.
    int offset = computeItemOffset(view.getX(), event.getRawX());

    if (view == startView) {
      startIndex += offset;
      positionHandle(startView, startIndex, true);
    } else {
      endIndex += offset;
      positionHandle(endView, endIndex, false);
    }
  }

  /**
   * Positive when the finger ends right of the handle, as the items run left to right. With
   * itemWidth 100, an offset of 250 gives 2 (remainder 50 is not over half), and 260 gives 3. -260
   * gives -3. Fractions are truncated first.
   */
  private int computeItemOffset(float viewX, float touchX) {
    float handleOffset = touchX - viewX;
    int indexOffset = (int) handleOffset / (int) itemWidth;
    if (Math.abs((int) handleOffset % (int) itemWidth) > itemWidth / 2) {
      indexOffset += (handleOffset > 0f) ? 1 : -1;
    }
    return indexOffset;
  }

  private void collapse() {
    // Buttons and handles hide at once rather than after the shrink animation finishes.
    animateRecyclerHeight((int) DensityUtils.dpToPx(recyclerView, 64f)).start();
    removeBtn.setVisibility(View.GONE);
    acceptBtn.setVisibility(View.GONE);
    startView.setVisibility(View.GONE);
    endView.setVisibility(View.GONE);
    expanded = false;
    notifyStateChanged();
  }

  private void expand() {
    // Handles are placed and itemWidth is read only when the grow animation ends, after the items
    // have been laid out at the new height.
    ValueAnimator valueAnimator = animateRecyclerHeight((int) DensityUtils.dpToPx(recyclerView, 128f));
    valueAnimator.addListener(new AnimatorEndListener() {
      @Override
      public void onAnimationEnd(Animator animation) {
        positionHandle(startView, startIndex, true);
        positionHandle(endView, endIndex, false);
        View firstItem = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
        if (firstItem != null) {
          itemWidth = firstItem.getWidth();
        }
      }
    });
    valueAnimator.start();

    removeBtn.setVisibility(View.VISIBLE);
    acceptBtn.setVisibility(View.VISIBLE);
    expanded = true;
    notifyStateChanged();
  }

  private void positionHandle(View handle, int index, boolean trailEdge) {
    // findViewByPosition returns null for items not currently laid out, such as ones scrolled off
    // screen. In that case the handle keeps its position and visibility.
    View targetView = layoutManager.findViewByPosition(index);
    if (targetView != null) {
      handle.setVisibility(View.VISIBLE);
      // The start handle sits on the right edge of its item, and the end handle on the left edge
      // of its item.
      handle.setX(targetView.getX() + (trailEdge ? targetView.getWidth() : 0));
    }
  }

  /**
   * Animates from the current measured height over 1000ms, cancelling a height animation still
   * running. Each frame rewrites layoutParams.height, which triggers a new layout.
   */
  private ValueAnimator animateRecyclerHeight(int height) {
    if (heightAnimator != null) {
      heightAnimator.cancel();
    }
    // Stored in heightAnimator so the next call can cancel it; the caller must still call start.
    ValueAnimator recyclerHeightAnimator = heightAnimator = ValueAnimator
        .ofInt(recyclerView.getMeasuredHeight(), height);
    recyclerHeightAnimator
        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int value = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            layoutParams.height = value;
            recyclerView.setLayoutParams(layoutParams);
          }
        });
    recyclerHeightAnimator.setDuration(1000);
    return recyclerHeightAnimator;
  }

  public interface AcceptListener {
    void onAccepted(int startIndex, int endIndex);
  }

  public interface RejectListener {
    void onRejected();
  }

  public interface StateListener {
    void onStateChanged(@IntRange(from = 0, to = 1) int state);
  }
}
