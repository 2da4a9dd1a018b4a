/*
 * Fills a RecyclerView with image tiles, one for each path in the given array. Positions 0 and 1
 * are the camera and picker tiles. Each of them shows a grey asset instead of its own image when
 * its intent cannot run or storage permission is missing. Every tile stores 0 or 1 as its view
 * tag, so whoever handles a click can tell a usable tile from a greyed one. Clicks go to a
 * listener held in a static field.
 */
package com.dramerio.dev.saltea.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dramerio.dev.saltea.R;

/**
 * Used to build the example gallery
 */

public class AssetsGalleryAdapter extends RecyclerView.Adapter<AssetsGalleryAdapter.ViewHolder> {
    /**
     * One image path per position; the array length is the item count.
     */
    private String[] mImages;
    private Context mContext;

    public void setOnItemClickListener(OnItemClickListener listener) {
        // The field is static, so the listener set last is used by every instance of this adapter.
        AssetsGalleryAdapter.mListener = listener;
    }

    private static OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public AssetsGalleryAdapter(Context context, String[] images){
        this.mContext = context;
        this.mImages = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View imView = LayoutInflater.from(mContext).inflate(R.layout.assets_gallery_item, parent,
                false);
        return new ViewHolder(imView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (position){
            case 0:
                // The camera tile is usable only when all three hold: storage write permission is
                // granted, the device has a camera, and some app can handle ACTION_IMAGE_CAPTURE.
                PackageManager pm = mContext.getPackageManager();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                int permCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permCheck != PackageManager.PERMISSION_GRANTED
                        || !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                        || intent.resolveActivity(pm) == null){
                    Picasso.with(mContext)
                            .load("file:///android_asset/img_take_pic_grey.png")
                            .fit()
                            .centerCrop()
                            .into(holder.imageView);
                    // Tag 0 marks the tile as unusable; the same view object is passed to
                    // onItemClick.
                    holder.imageView.setTag(0);
                } else {
                    Picasso.with(mContext)
                            .load(mImages[position])
                            .fit()
                            .centerCrop()
                            .into(holder.imageView);
                    // Tag 1 marks a usable tile.
                    holder.imageView.setTag(1);
                }
                break;
            case 1:
                PackageManager pm1 = mContext.getPackageManager();
                int permCheck1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                intent1.setType("image/*");
                if (intent1.resolveActivity(pm1) == null || permCheck1 != PackageManager.PERMISSION_GRANTED){
                    Picasso.with(mContext)
                            .load("file:///android_asset/img_choose_pic_grey.png")
                            .fit()
                            .centerCrop()
                            .into(holder.imageView);
                    holder.imageView.setTag(0);
                } else {
                    Picasso.with(mContext)
                            .load(mImages[position])
                            .fit()
                            .centerCrop()
                            .into(holder.imageView);
                    holder.imageView.setTag(1);
                }
                break;
            default:
                // Every position from 2 on is a plain image from the array and is always tagged
                // usable.
                Picasso.with(mContext)
                        .load(mImages[position])
                        .fit()
                        .centerCrop()
                        .into(holder.imageView);
                holder.imageView.setTag(1);
        }
    }

    @Override
    public int getItemCount() {
        return mImages.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;

        public ViewHolder(final View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.assets_gallery_iv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getAdapterPosition gives NO_POSITION while the row is being removed or
                        // laid out again, and such taps are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onItemClick(itemView, position);
                        }
                    }
                }
            });
        }
    }
}
