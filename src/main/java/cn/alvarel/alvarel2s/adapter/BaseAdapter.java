package cn.alvarel.alvarel2s.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list of rows from one item layout. Subclasses give the layout (getItemLayout or getLayoutId),
 * bind a row (bindItem or onBindView) and take taps in onItemClick.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public int getItemLayout(int viewType) {
        return getLayoutId(viewType);
    }

    public int getLayoutId(int viewType) {
        return 0;
    }

    public void bindItem(BaseViewHolder holder, int position) {
        onBindView(holder, position);
    }

    public void onBindView(BaseViewHolder holder, int position) {
    }

    /** Rows mark their group's first entry themselves. */
    public boolean isHeaderEnabled() {
        return false;
    }

    public boolean isItemClickable() {
        return true;
    }

    public abstract void onItemClick(View view, int position);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(viewType), parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        if (isItemClickable()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, holder.getAdapterPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder, position);
    }
}
