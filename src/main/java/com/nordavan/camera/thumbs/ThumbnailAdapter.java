/*
 * Shows a list of Bitmaps in a RecyclerView, one row per bitmap, inflated from
 * video_thumb_item_layout. Bitmaps are only appended, through addThumbnail, and each append
 * redraws the whole list. Every new holder resizes its image so that seven fit across the screen
 * after 35 dp on each side. Binding puts the bitmap at that position into the holder's ImageView.
 */
package com.nordavan.camera.thumbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavan.camera.R;
import com.nordavan.camera.utils.DisplayUtils;
import com.nordavan.camera.utils.ScreenSizes;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {

   private LayoutInflater inflater;
   private List<Bitmap> thumbnails = new ArrayList<>();
   private Context context;

   public ThumbnailAdapter(Context context) {
       this.context = context;
       inflater = LayoutInflater.from(context);
   }

    @Override
   public int getItemCount() {
       return thumbnails.size();
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
       // This cast holds because onCreateViewHolder only ever creates ThumbnailHolder.
       ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
       thumbnailHolder.thumbView.setImageBitmap(thumbnails.get(position));
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       return new ThumbnailHolder(inflater.inflate(R.layout.video_thumb_item_layout, parent ,false));
   }

   public void addThumbnail(Bitmap bitmap) {
       thumbnails.add(bitmap);
       // This rebinds every visible row, not just the one that was added.
       notifyDataSetChanged();
   }

   /**
    * Declared non-static so it can read the adapter's context when sizing the image.
    */
   private final class ThumbnailHolder extends RecyclerView.ViewHolder {
       ImageView thumbView;
       ThumbnailHolder(View v) {
           super(v);
           thumbView = v.findViewById(R.id.thumb);

           // The thumb view's parent in the layout must be a LinearLayout, or this cast throws
           // ClassCastException.
           LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)thumbView.getLayoutParams();
           // For example, a 1080 px screen at 3x density gives 35 dp = 105 px, so (1080 - 210) / 7
           // = 124 px after integer division.
           layoutParams.width = (ScreenSizes.getScreenWidth(context) - (DisplayUtils.dpToPx(context,35)*2))/7;

           thumbView.setLayoutParams(layoutParams);
       }

   }
}
