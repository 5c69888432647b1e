package com.nordavan.camera.ui.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Backs EditVideoView's strip. EditVideoView passes its item list to createItems and reads
 * getItemCount.
 */
class EditVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return null;
  }

  f.a.b createItems(List<String> paths) {
    throw null;
  }

  @Override
  public int getItemCount() {
    throw null;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
  }
}
