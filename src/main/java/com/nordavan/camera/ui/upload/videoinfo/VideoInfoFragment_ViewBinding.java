/*
 * Connects the video details form to the fragment. Four views forward debounced clicks, two text
 * fields also report focus changes, and six text fields report each finished edit through a
 * TextWatcher. Every view and watcher is held in a field here so that unbind can remove exactly
 * the listeners it added and then drop the references. Each lookup is required, so source must
 * contain all ten ids. After unbind, target is null and a further call throws.
 */
package com.nordavan.camera.ui.upload.videoinfo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public final class VideoInfoFragment_ViewBinding implements Unbinder {
  /**
   * This fragment receives every forwarded event. unbind sets it to null, which marks this binding
   * as spent.
   */
  private VideoInfoFragment target;

  private View uploadButton;

  private View uploadThumbnailView;

  private View changeThumbnailView;

  private View expandCollapseButton;

  private View videoNameView;

  /**
   * Each watcher field holds the exact instance added to its view, and unbind needs that instance
   * to remove it.
   */
  private TextWatcher videoNameWatcher;

  private View videoDescView;

  private TextWatcher videoDescWatcher;

  private View tagsView;

  private TextWatcher tagsWatcher;

  private View recordedByView;

  private TextWatcher recordedByWatcher;

  private View locationView;

  private TextWatcher locationWatcher;

  private View dateRecordedView;

  private TextWatcher dateRecordedWatcher;

  @UiThread
  public VideoInfoFragment_ViewBinding(final VideoInfoFragment target, View source) {
    this.target = target;

    View view;
    // If an id is missing from source, each lookup fails with an error naming the listed handler
    // instead of returning null.
    view = Utils.findRequiredView(source, R.id.btnUpload, "method 'onUploadClicked'");
    uploadButton = view;
    // Clicks are debounced: further clicks on any debounced view are ignored until a re-enable
    // post runs on the main thread, so a double tap calls onUploadClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadClicked();
      }
    });
    // The uploadThumbnail view forwards to onGalleryClicked, not to a handler named after the
    // view, which matters when tracing that tap.
    view = Utils.findRequiredView(source, R.id.uploadThumbnail, "method 'onGalleryClicked'");
    uploadThumbnailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGalleryClicked();
      }
    });
    // The change-thumbnail view gets the same debounced click wiring and forwards to
    // onChangeThumbnailClicked.
    view = Utils.findRequiredView(source, R.id.changeThumbnail, "method 'onChangeThumbnailClicked'");
    changeThumbnailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeThumbnailClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExpandColapse, "method 'onExpandCollapseClicked'");
    expandCollapseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExpandCollapseClicked();
      }
    });
    // This one view gets two listeners, a focus listener and a text watcher, which is why the
    // error text names both handlers.
    view = Utils.findRequiredView(source, R.id.editVideoName, "method 'onVideoNameFocusChanged' and method 'afterVideoTitleChanged'");
    videoNameView = view;
    // This fires both when the field gains focus and when it loses it, and hasFocus tells the
    // fragment which case it is.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onVideoNameFocusChanged(hasFocus);
      }
    });
    // Only afterTextChanged forwards anything, handing over the live Editable after each change,
    // including text set from code.
    videoNameWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.afterVideoTitleChanged(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(videoNameWatcher);
    // This uses the same two-listener setup as the video name: focus changes go to
    // onVideoDescriptionFocusChanged and edits go to afterDescriptionChanged.
    view = Utils.findRequiredView(source, R.id.editVideoDesc, "method 'onVideoDescriptionFocusChanged' and method 'afterDescriptionChanged'");
    videoDescView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onVideoDescriptionFocusChanged(hasFocus);
      }
    });
    videoDescWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.afterDescriptionChanged(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(videoDescWatcher);
    // From here on the text fields get a watcher only, with no focus listener, so unbind removes
    // just the watcher for them.
    view = Utils.findRequiredView(source, R.id.editTags, "method 'afterTagsChanged'");
    tagsView = view;
    tagsWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.afterTagsChanged(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(tagsWatcher);
    view = Utils.findRequiredView(source, R.id.editRecordedBy, "method 'afterRecordedByChanged'");
    recordedByView = view;
    recordedByWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.afterRecordedByChanged(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(recordedByWatcher);
    // The editVideoLocation field reports its edits through afterRecordedAtChanged.
    view = Utils.findRequiredView(source, R.id.editVideoLocation, "method 'afterRecordedAtChanged'");
    locationView = view;
    locationWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.afterRecordedAtChanged(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(locationWatcher);
    // The date field is bound as plain text here, so whatever is typed or set reaches
    // afterDateRecordedChanged unparsed.
    view = Utils.findRequiredView(source, R.id.editDateRecorded, "method 'afterDateRecordedChanged'");
    dateRecordedView = view;
    dateRecordedWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.afterDateRecordedChanged(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(dateRecordedWatcher);
  }

  @Override
  public void unbind() {
    // target is nulled first, so a repeated unbind throws instead of calling methods on fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed before the fields are cleared, so views that outlive the binding stop
    // calling into the fragment.
    uploadButton.setOnClickListener(null);
    uploadButton = null;
    uploadThumbnailView.setOnClickListener(null);
    uploadThumbnailView = null;
    changeThumbnailView.setOnClickListener(null);
    changeThumbnailView = null;
    expandCollapseButton.setOnClickListener(null);
    expandCollapseButton = null;
    // The two focus-tracked fields need both listeners removed: the focus listener here, then the
    // watcher by its stored instance.
    videoNameView.setOnFocusChangeListener(null);
    ((TextView) videoNameView).removeTextChangedListener(videoNameWatcher);
    videoNameWatcher = null;
    videoNameView = null;
    videoDescView.setOnFocusChangeListener(null);
    ((TextView) videoDescView).removeTextChangedListener(videoDescWatcher);
    videoDescWatcher = null;
    videoDescView = null;
    ((TextView) tagsView).removeTextChangedListener(tagsWatcher);
    // Watchers are nulled only after removal, because removal needs the stored instance.
    tagsWatcher = null;
    tagsView = null;
    ((TextView) recordedByView).removeTextChangedListener(recordedByWatcher);
    recordedByWatcher = null;
    recordedByView = null;
    ((TextView) locationView).removeTextChangedListener(locationWatcher);
    locationWatcher = null;
    locationView = null;
    ((TextView) dateRecordedView).removeTextChangedListener(dateRecordedWatcher);
    dateRecordedWatcher = null;
    dateRecordedView = null;
  }
}
