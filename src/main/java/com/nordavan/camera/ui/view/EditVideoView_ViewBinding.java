/*
 * ButterKnife binding for EditVideoView. It looks up the strip, the two handles, the drag view and
 * two buttons by id, assigns the target's fields, and forwards touch and click events to the
 * target's handlers. Touch listeners return the handler's result, so the target decides whether
 * each event is consumed. The views that carry listeners are kept so unbind can detach them, and
 * unbind may run only once.
 */
package com.nordavan.camera.ui.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public class EditVideoView_ViewBinding implements Unbinder {
  private EditVideoView target;

  private View viewRecycler;

  private View viewStart;

  private View viewEnd;

  private View viewRemove;

  private View viewAccept;

  /**
   * The lint suppression covers touch listeners that never call performClick.
   */
  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public EditVideoView_ViewBinding(EditVideoView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.recyclerView, "field 'recyclerView' and method 'onRecyclerTouch'");
    target.recyclerView = Utils.castView(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    viewRecycler = view;
    // When onRecyclerTouch returns true for a tap, the RecyclerView does not also handle that
    // release.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onRecyclerTouch(event);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoStart, "field 'startView' and method 'onVideoStartTouch'");
    target.startView = view;
    viewStart = view;
    // The touched view v is passed on so the shared drag code can tell which handle moved by
    // comparing it with startView.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onVideoStartTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoEnd, "field 'endView' and method 'onVideoEndTouch'");
    target.endView = view;
    viewEnd = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onVideoEndTouch(v, event);
      }
    });
    // dragView needs no listener, so it is not kept for unbind.
    target.dragView = Utils.findRequiredView(source, R.id.dragView, "field 'dragView'");
    view = Utils.findRequiredView(source, R.id.btnRemove, "field 'removeBtn' and method 'onRemoveClicked'");
    target.removeBtn = Utils.castView(view, R.id.btnRemove, "field 'removeBtn'", ImageButton.class);
    viewRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAccept, "field 'acceptBtn' and method 'onAcceptClicked'");
    target.acceptBtn = Utils.castView(view, R.id.btnAccept, "field 'acceptBtn'", ImageButton.class);
    viewAccept = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAcceptClicked();
      }
    });
  }

  /**
   * The class is not final, so a subclass that overrides unbind must call this one to clear these
   * bindings.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Target fields are nulled before listeners are removed; a second call finds target null and
    // throws.
    EditVideoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.startView = null;
    target.endView = null;
    target.dragView = null;
    target.removeBtn = null;
    target.acceptBtn = null;

    viewRecycler.setOnTouchListener(null);
    viewRecycler = null;
    viewStart.setOnTouchListener(null);
    viewStart = null;
    viewEnd.setOnTouchListener(null);
    viewEnd = null;
    viewRemove.setOnClickListener(null);
    viewRemove = null;
    viewAccept.setOnClickListener(null);
    viewAccept = null;
  }
}
