/*
 * RecyclerView adapter that shows a horizontal strip of bitmaps, one fixed-width ImageView per
 * item. createItems decodes image files on the io scheduler into a fresh list, then swaps it in on
 * the main thread and refreshes the whole list. Nothing runs until the returned Completable is
 * subscribed.
 */
package com.nordavan.camera.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavan.camera.utils.DensityUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

class EditVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<Bitmap> items = new ArrayList<>();

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Each cell is a plain ImageView 64dp wide that fills the strip's height, center-cropped; the
    // anonymous ViewHolder adds nothing.
    ImageView imageView = new ImageView(parent.getContext());
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageView.setLayoutParams(new ViewGroup.LayoutParams(
        (int) DensityUtils.dpToPx(parent, 64f), ViewGroup.LayoutParams.MATCH_PARENT));
    return new RecyclerView.ViewHolder(imageView) { };
  }

  /**
   * Decodes the images at the paths off the main thread, then shows them in place of the old
   * items.
   */
  Completable createItems(List<String> paths) {
    // The new list is filled off the main thread and only assigned to items in doOnComplete on the
    // main thread, so the adapter never reads a list while it is being filled.
    // BitmapFactory.decodeFile returns null for a file it cannot decode; that null is stored and
    // later shown as an empty image.
    List<Bitmap> frames = new ArrayList<>();
    return Completable.fromAction(() -> {
      for (String path : paths) {
        frames.add(BitmapFactory.decodeFile(path));
      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnComplete(() -> {
          items = frames;
          notifyDataSetChanged();
        });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ((ImageView) holder.itemView).setImageBitmap(items.get(position));
  }
}
