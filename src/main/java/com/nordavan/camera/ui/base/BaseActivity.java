/*
 * Base for activities that lock to portrait, inflate the layout id each subclass returns, then
 * bind views with ButterKnife, which needs the content view already set. appComponent casts the
 * application to RumbleApp to reach its dependency graph.
 */
package com.nordavan.camera.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.nordavan.camera.RumbleApp;
import com.nordavan.camera.di.AppComponent;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
    }

    protected abstract int getLayoutId();

    protected AppComponent appComponent() {
        return ((RumbleApp) getApplication()).getAppComponent();
    }
}
