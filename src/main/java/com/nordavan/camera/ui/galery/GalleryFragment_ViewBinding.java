/*
 * Binds the gallery fragment's app bar, tab layout and view pager from the source view into its
 * fields. Unlike the activity binding, every lookup is optional. unbind nulls all three fields and
 * may succeed only once.
 */
package com.nordavan.camera.ui.galery;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.nordavan.camera.R;

public final class GalleryFragment_ViewBinding implements Unbinder {
   private GalleryFragment target;

   @UiThread
   public GalleryFragment_ViewBinding(GalleryFragment target, View source) {
      this.target = target;
      // With optional lookups, an id absent from the layout leaves its field null instead of
      // throwing, so fragment code must null-check appbar, tabLayout and viewPager.
      target.appbar = Utils.findOptionalViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
      target.tabLayout = Utils.findOptionalViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
      target.viewPager = Utils.findOptionalViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
   }

   @Override
   public void unbind() {
      GalleryFragment target = this.target;
      // A null target means unbind has already run, so a second call throws.
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.appbar = null;
         target.tabLayout = null;
         target.viewPager = null;
      }
   }
}
