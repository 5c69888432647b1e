/*
 * Binds the account overview screen. The constructor looks up nine required TextViews in the
 * source view and stores them in the activity's fields. It also routes clicks on the cashOut view
 * to the activity's onCashOutClicked through a debouncing listener. unbind reverses this by
 * nulling every bound field and removing the listener, and it may succeed only once.
 */
package com.nordavan.camera.ui.accountoverview;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public final class AccountOverviewActivity_ViewBinding implements Unbinder {
   private AccountOverviewActivity target;
   /**
    * The cashOut view is kept so unbind can detach its listener after the activity's fields are
    * cleared.
    */
   private View cashOutView;

   @UiThread
   public AccountOverviewActivity_ViewBinding(final AccountOverviewActivity target, View source) {
      this.target = target;
      target.currentBalanceView = Utils.findRequiredViewAsType(source, R.id.txtCurrentBalance, "field 'currentBalanceView'", TextView.class);
      target.youtubeEarningsView = Utils.findRequiredViewAsType(source, R.id.txtYoutubeEarnings, "field 'youtubeEarningsView'", TextView.class);
      target.partnersView = Utils.findRequiredViewAsType(source, R.id.txtPartners, "field 'partnersView'", TextView.class);
      target.rumbleEarningsView = Utils.findRequiredViewAsType(source, R.id.txtRumbleEarnings, "field 'rumbleEarningsView'", TextView.class);
      target.totalEarningsView = Utils.findRequiredViewAsType(source, R.id.txtTotalEarnings, "field 'totalEarningsView'", TextView.class);
      target.videoUploadedView = Utils.findRequiredViewAsType(source, R.id.txtVideoUploaded, "field 'videoUploadedView'", TextView.class);
      target.videoApprovedView = Utils.findRequiredViewAsType(source, R.id.txtVideoApproved, "field 'videoApprovedView'", TextView.class);
      target.approvalPercentageView = Utils.findRequiredViewAsType(source, R.id.txtApprovalPercentage, "field 'approvalPercentageView'", TextView.class);
      target.videoCpmView = Utils.findRequiredViewAsType(source, R.id.txtVideoCPM, "field 'videoCpmView'", TextView.class);
      View view = Utils.findRequiredView(source, R.id.cashOut, "method 'onCashOutClicked'");
      this.cashOutView = view;
      // The debouncing listener drops rapid repeat taps, so a fast double tap does not run
      // onCashOutClicked twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.onCashOutClicked();
         }
      });
   }

   @Override
   public void unbind() {
      AccountOverviewActivity target = this.target;
      // A null target means unbind already ran, so a second call throws instead of clearing fields
      // again.
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Clearing target first is what makes a later call see null and throw.
         this.target = null;
         target.currentBalanceView = null;
         target.youtubeEarningsView = null;
         target.partnersView = null;
         target.rumbleEarningsView = null;
         target.totalEarningsView = null;
         target.videoUploadedView = null;
         target.videoApprovedView = null;
         target.approvalPercentageView = null;
         target.videoCpmView = null;
         // Removing the listener drops its captured reference to the activity, so the view no
         // longer keeps the activity reachable.
         this.cashOutView.setOnClickListener(null);
         this.cashOutView = null;
      }
   }
}
