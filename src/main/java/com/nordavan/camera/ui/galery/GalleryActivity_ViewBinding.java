/*
 * Binds the gallery activity's toolbar, view pager and tab layout from the source view into its
 * fields. Each view must exist under its id with the expected type. unbind nulls all three fields
 * and may succeed only once.
 */
package com.nordavan.camera.ui.galery;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.nordavan.camera.R;

public final class GalleryActivity_ViewBinding implements Unbinder {
   private GalleryActivity target;

   @UiThread
   public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
      this.target = target;
      // Any missing id or wrong view type makes the constructor throw, so all three fields are
      // non-null afterwards.
      target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
      target.viewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'viewPager'", ViewPager.class);
      target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
   }

   @Override
   public void unbind() {
      GalleryActivity target = this.target;
      // A null target means unbind has already run, so a second call throws.
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.toolbar = null;
         target.viewPager = null;
         target.tabLayout = null;
      }
   }
}
