// Stand-in for easyadapter's MultiItemTypeAdapter (com.lxj:easyadapter is served on JitPack only,
// not here), with the members the app's click handler reads: the header views, which come before
// the data rows, and the item click listener, given a data position.
package com.lxj.easyadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiItemTypeAdapter extends RecyclerView.Adapter<ViewHolder> {
    public final List<View> headerViews = new ArrayList<>();
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
