/*
 * Shows a rating prompt at most once, and only after three days have passed since the first
 * recorded construction. The constructor checks SharedPreferences, builds the dialog and wires its
 * listeners. The rating bar swaps the main panel for a feedback panel or a store panel. Each
 * button calls sendFeedbackEmail or openPlayStore, or just dismisses. A low rating, "no thanks" or
 * "rate" sets the ratingCompleted flag, which stops later constructions early.
 */
package com.nordavan.camera.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.nordavan.camera.R;

/**
 * This class is used to show rating dialog.
 * Based on selected rate, It will take to play store from dialog itself or open feedback screen.
 */
public class RatingDialog {
    /**
     * Stays null when the constructor returns early, so callers get an instance with no dialog.
     */
    private Dialog dialog;
    /**
     * The three panels sit in one layout; the rating listener hides mainView and reveals exactly
     * one of the other two.
     */
    private View mainView;
    private View feedbackView;
    private View rateStoreView;

    public RatingDialog(final Activity activity) {

        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean ratingCompleted = prefs.getBoolean("ratingCompleted", false);
        if (ratingCompleted) {
            return;
        }

        final SharedPreferences.Editor prefsEditor = prefs.edit();
        // Zero means no launch has been recorded yet. The first construction stores the current
        // time, so the dialog cannot appear before 259,200,000 ms (3 × 86,400,000) have passed.
        Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            // apply() writes in the background, so the value is already in the in-memory prefs
            // when read next.
            prefsEditor.putLong("date_firstlaunch", dateFirstLaunch).apply();
        }
        // Wait at least 3 days before opening
        if (dateFirstLaunch + 259200000L > System.currentTimeMillis()){
            // Returning here skips building the dialog, so the wait is rechecked on every
            // construction.
            return;
        }

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_dialog);
        dialog.setCancelable(true);

        mainView = dialog.findViewById(R.id.lyt_main_view);
        feedbackView = dialog.findViewById(R.id.lyt_feedback_view);
        rateStoreView = dialog.findViewById(R.id.lyt_rate_playstore_view);

        RatingBar ratingBar = dialog.findViewById(R.id.rtb_rate);
        // Fires on each rating change. For example, 3.0 leads to the feedback panel, while 3.5 or
        // higher leads to the store panel.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            mainView.setVisibility(View.GONE);
            if (rating <= 3) {
                if (prefsEditor != null) {
                    // For bad rate, show feedback dialog only one time
                    prefsEditor.putBoolean("ratingCompleted", true);
                    prefsEditor.apply();
                }
                feedbackView.setVisibility(View.VISIBLE);
            } else {
                rateStoreView.setVisibility(View.VISIBLE);
            }
        });

        Button sendFeedback = dialog.findViewById(R.id.btn_send_feedback);
        sendFeedback.setOnClickListener(view -> {
            sendFeedbackEmail(activity);
            dialog.dismiss();
        });

        Button btnNoThanks = dialog.findViewById(R.id.btn_no_thanks);
        btnNoThanks.setOnClickListener(view -> {
            if (prefsEditor != null) {
                // Declined, never show again
                prefsEditor.putBoolean("ratingCompleted", true);
                prefsEditor.apply();
            }
            dialog.dismiss();
        });

        Button btnRate = dialog.findViewById(R.id.btn_rate);
        btnRate.setOnClickListener(view -> {
            if (prefsEditor != null) {
                // Have to open play store, never show again
                prefsEditor.putBoolean("ratingCompleted", true);
                prefsEditor.apply();
            }
            openPlayStore(activity);
            dialog.dismiss();
        });

        ImageView btnClose = dialog.findViewById(R.id.btn_close);
        // Closing only dismisses and sets no flag, so the prompt shows again on the next
        // construction.
        btnClose.setOnClickListener(view -> dialog.dismiss());

        dialog.show();

        if (dialog.getWindow() != null) {
            // The layout is set after show() so the window spans the full screen width.
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    public void openPlayStore(Context context) {
        // The market: scheme opens a store app. If no activity handles it, the catch retries with
        // the web URL.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public void sendFeedbackEmail(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        // With no mail app installed, nothing is sent, yet the caller still dismisses the dialog.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");
            context.startActivity(emailIntent);
        }
    }
}
