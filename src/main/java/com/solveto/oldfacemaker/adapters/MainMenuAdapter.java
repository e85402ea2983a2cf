/*
 * Binds each MenuInfo to an inflated item_menu row and wires a click to it. A click records the
 * position, rebinds every row so the selection mark moves, and then reports the position to the
 * listener. The mark shows only while selected mode is on, but the tapped position is recorded
 * either way.
 */
package com.solveto.oldfacemaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solveto.oldfacemaker.R;
import com.solveto.oldfacemaker.controls.MenuInfo;

import java.util.List;

/**
 * A row of menu items, each an icon and a label. In selected mode the last tapped item stays
 * marked, the first one at the start.
 */
public class MainMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<MenuInfo> mMenuInfo;
    private final Context mContext;
    private OnItemClickListener mListener;
    private boolean isSelectedMode;
    /**
     * Starts at 0, so the first row is marked as soon as selected mode turns on.
     */
    private int mSelected;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public MainMenuAdapter(List<MenuInfo> menuInfo, Context context) {
        mMenuInfo = menuInfo;
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setSelectedMode(boolean selectedMode) {
        isSelectedMode = selectedMode;
        // Rebinds all rows so the mark appears or disappears at once.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; the row's
        // views are looked up by id at each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_menu, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MenuInfo info = mMenuInfo.get(position);
        ((ImageView) holder.itemView.findViewById(R.id.menuIcon)).setImageResource(info.drawable);
        ((TextView) holder.itemView.findViewById(R.id.menuName)).setText(info.name);
        holder.itemView.setSelected(isSelectedMode && position == mSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelected = position;
                // A full rebind clears the mark on the previously tapped row, whose position isn't
                // kept anywhere else.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemClick(mSelected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMenuInfo.size();
    }
}
