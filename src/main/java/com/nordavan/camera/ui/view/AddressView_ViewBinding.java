/*
 * ButterKnife binding for AddressView. The constructor looks up each child view by id in the
 * source view, assigns the eight view fields, and wires click, spinner-selection and text-change
 * callbacks that forward to the target's handler methods. Each view that gets a listener is also
 * kept in a private field, along with each TextWatcher instance, so unbind can detach exactly what
 * was attached. Construction runs on the UI thread. Unbind may run once; after it the object holds
 * no references to the target or its views, and a second call throws.
 */
package com.nordavan.camera.ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public final class AddressView_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the null check there is what makes a second unbind throw.
   */
  private AddressView target;

  /**
   * The viewX fields keep, as plain View, the source views that carry listeners, so unbind can
   * clear them without another lookup.
   */
  private View viewExpand;

  private View viewCountry;

  private View viewAddress;

  /**
   * Watchers are held by reference because removeTextChangedListener only removes the same
   * instance that was added.
   */
  private TextWatcher addressLine1Watcher;

  private View viewAddressLine1;

  private TextWatcher addressLine2Watcher;

  private View viewAddressLine2;

  private TextWatcher cityWatcher;

  private View viewCity;

  private TextWatcher postalCodeWatcher;

  private View viewPostalCode;

  private TextWatcher stateWatcher;

  private View viewState;

  @UiThread
  public AddressView_ViewBinding(AddressView target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the description string when the id is
    // absent. The typed variants also fail when the view is of another class, so a layout mismatch
    // shows up at bind time rather than later.
    target.addressView = Utils.findRequiredViewAsType(source, R.id.tilAddress, "field 'addressView'", RumbleInputLayout.class);
    View view;
    // The expand button is both a field and a click source, so it is looked up once and that same
    // View is cast, stored and given the listener.
    view = Utils.findRequiredView(source, R.id.imgExpand, "field 'expandBtn' and method 'onExpandCollapseClicked'");
    target.expandBtn = Utils.castView(view, R.id.imgExpand, "field 'expandBtn'", ImageButton.class);
    viewExpand = view;
    // The debouncing listener drops a repeat tap that arrives before the previous one has been
    // handled, so onExpandCollapseClicked won't run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExpandCollapseClicked();
      }
    });
    target.addressLine1View = Utils.findRequiredViewAsType(source, R.id.tilAddressLine1, "field 'addressLine1View'", RumbleInputLayout.class);
    target.addressLine2View = Utils.findRequiredViewAsType(source, R.id.tilAddressLine2, "field 'addressLine2View'", RumbleInputLayout.class);
    target.cityView = Utils.findRequiredViewAsType(source, R.id.tilCity, "field 'cityView'", RumbleInputLayout.class);
    target.postalCodeView = Utils.findRequiredViewAsType(source, R.id.tilPostalCode, "field 'postalCodeView'", RumbleInputLayout.class);
    target.stateView = Utils.findRequiredViewAsType(source, R.id.tilState, "field 'stateView'", RumbleInputLayout.class);
    view = Utils.findRequiredView(source, R.id.spinCountry, "field 'countryView' and method 'onCountrySelected'");
    target.countryView = Utils.castView(view, R.id.spinCountry, "field 'countryView'", Spinner.class);
    // Only selections are forwarded, with the adapter position and row id; clearing the selection
    // is ignored.
    viewCountry = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position,
          long id) {
        target.onCountrySelected(position, id);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        
      }
    });
    // The address edit field gets a click handler only; the target has no field for it.
    view = Utils.findRequiredView(source, R.id.editAddress, "method 'onAddressClicked'");
    viewAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddressClicked();
      }
    });
    View editView;
    // The five edit fields follow one pattern: the watcher forwards only afterTextChanged and
    // passes the live Editable, so the target sees the text after each change.
    editView = Utils.findRequiredView(source, R.id.editAddressLine1, "method 'afterAddressLine1Changed'");
    viewAddressLine1 = editView;
    addressLine1Watcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterAddressLine1Changed(editable);
      }
    };
    ((TextView) editView).addTextChangedListener(addressLine1Watcher);
    editView = Utils.findRequiredView(source, R.id.editAddressLine2, "method 'afterAddressLine2Changed'");
    viewAddressLine2 = editView;
    addressLine2Watcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterAddressLine2Changed(editable);
      }
    };
    ((TextView) editView).addTextChangedListener(addressLine2Watcher);
    editView = Utils.findRequiredView(source, R.id.editCity, "method 'afterCityChanged'");
    viewCity = editView;
    cityWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterCityChanged(editable);
      }
    };
    ((TextView) editView).addTextChangedListener(cityWatcher);
    editView = Utils.findRequiredView(source, R.id.editPostalCode, "method 'afterPostalCodeChanged'");
    viewPostalCode = editView;
    postalCodeWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterPostalCodeChanged(editable);
      }
    };
    ((TextView) editView).addTextChangedListener(postalCodeWatcher);
    editView = Utils.findRequiredView(source, R.id.editState, "method 'afterStateChanged'");
    viewState = editView;
    stateWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterStateChanged(editable);
      }
    };
    ((TextView) editView).addTextChangedListener(stateWatcher);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is nulled, so the remaining lines can still
    // clear its fields.
    AddressView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Target fields are cleared first, then each listener is detached, leaving no path from the
    // source views back to the target.
    target.addressView = null;
    target.expandBtn = null;
    target.addressLine1View = null;
    target.addressLine2View = null;
    target.cityView = null;
    target.postalCodeView = null;
    target.stateView = null;
    target.countryView = null;

    viewExpand.setOnClickListener(null);
    viewExpand = null;
    ((AdapterView<?>) viewCountry).setOnItemSelectedListener(null);
    viewCountry = null;
    viewAddress.setOnClickListener(null);
    viewAddress = null;
    ((TextView) viewAddressLine1).removeTextChangedListener(addressLine1Watcher);
    // The watcher field is nulled only after removeTextChangedListener, which needs that same
    // instance. The casts are needed because the views were stored as plain View.
    addressLine1Watcher = null;
    viewAddressLine1 = null;
    ((TextView) viewAddressLine2).removeTextChangedListener(addressLine2Watcher);
    addressLine2Watcher = null;
    viewAddressLine2 = null;
    ((TextView) viewCity).removeTextChangedListener(cityWatcher);
    cityWatcher = null;
    viewCity = null;
    ((TextView) viewPostalCode).removeTextChangedListener(postalCodeWatcher);
    postalCodeWatcher = null;
    viewPostalCode = null;
    ((TextView) viewState).removeTextChangedListener(stateWatcher);
    stateWatcher = null;
    viewState = null;
  }
}
