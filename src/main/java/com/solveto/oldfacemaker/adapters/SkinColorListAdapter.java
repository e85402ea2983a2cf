/*
 * Draws every entry of the shared color array as a tinted swatch and reports a tap by its
 * position, which is also that color's index in the array.
 */
package com.solveto.oldfacemaker.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solveto.oldfacemaker.R;
import com.solveto.oldfacemaker.controls.Variables;

/**
 * One swatch per color of Variables.listOfSkinColor.
 */
public class SkinColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    public SkinColorListAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_skincolor, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageView swatch = holder.itemView.findViewById(R.id.colorPlace);
        // SRC_IN keeps the swatch image's shape and alpha but replaces its colors with the entry,
        // so transparent parts stay transparent.
        swatch.setColorFilter(Variables.listOfSkinColor[position], PorterDuff.Mode.SRC_IN);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Without a listener, taps are ignored.
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read on each call, so the item count follows the shared array itself.
        return Variables.listOfSkinColor.length;
    }
}
