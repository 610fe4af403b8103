/*
 * Keeps a list of items for a RecyclerView and leaves view creation and binding to subclasses
 * through the abstract onCreate and onBind hooks. addData announces each new item on its own, and
 * clearDatas announces a full change. Every bound row gets a click handler that reports the row's
 * current adapter position and item to the registered listener.
 */
package com.pelrenia.star;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<T> mDatas = new ArrayList<>();
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void addData(T data) {
        mDatas.add(data);
        // The new item always lands at the last index, so only that one position is announced.
        notifyItemInserted(mDatas.size() - 1);
    }

    public void clearDatas() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent);

    public abstract void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, T data);

    /**
     * onCreate(parent, viewType) 返回null时使用 onCreate(parent)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = onCreate(parent, viewType);
        return holder != null ? holder : onCreate(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        onBind(viewHolder, position, mDatas.get(position));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read again at click time because the position given at bind time
                // can go stale after inserts or a clear. NO_POSITION means the row is being
                // removed, so the click is dropped.
                int position = viewHolder.getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(viewHolder, position, mDatas.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, int position, Object data);
    }
}
