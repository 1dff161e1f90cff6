package com.renrira.ssms.scroll;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of a paged list plus a loading footer, which is a null item at the end. When the last row
 * shows, scrolled to or laid out, the footer is added and the listener asked for more; the caller then
 * removes the footer (removeItem(null)) and appends the page (addItems).
 */
public abstract class AbstractRecyclerViewFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_FOOTER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    protected final Context context;
    private List<T> dataSet;
    private boolean loading;
    private int askedAt; // the row count when more was last asked for

    public AbstractRecyclerViewFooterAdapter(Context context, RecyclerView recyclerView, List<T> dataSet, OnLoadMoreListener onLoadMoreListener) {
        this.context = context;
        this.dataSet = dataSet;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                // A scroll down to the last row asks for more, once until the next page; so does a
                // layout (dy 0) that shows the last row of rows not yet asked past, such as a first
                // page that fits the screen.
                if (loading || dy < 0 || (dy == 0 && getItemCount() <= askedAt) || layoutManager == null
                        || layoutManager.findLastVisibleItemPosition() < getItemCount() - 1) {
                    return;
                }
                loading = true;
                askedAt = getItemCount();
                // Items may not change inside a scroll callback, so the footer is added after it.
                view.post(() -> {
                    AbstractRecyclerViewFooterAdapter.this.dataSet.add(null);
                    notifyItemInserted(getItemCount() - 1);
                    onLoadMoreListener.onLoadMore();
                });
            }
        });
    }

    public abstract RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindBasicItemView(RecyclerView.ViewHolder holder, int position);

    public T getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == null ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            return onCreateBasicItemViewHolder(parent, viewType);
        }
        ProgressBar progressBar = new ProgressBar(parent.getContext());
        progressBar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(progressBar) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItem(position) != null) {
            onBindBasicItemView(holder, position);
        }
    }

    public void addItems(List<T> items) {
        int start = dataSet.size();
        dataSet.addAll(items);
        notifyItemRangeInserted(start, items.size());
        loading = false;
    }

    /**
     * removeItem(null) takes the loading footer away; the next scroll to the end may load again.
     */
    public void removeItem(T item) {
        int index = dataSet.indexOf(item);
        if (index >= 0) {
            dataSet.remove(index);
            notifyItemRemoved(index);
        }
        if (item == null) {
            loading = false;
        }
    }

    public void resetItems(List<T> items) {
        dataSet = items;
        loading = false;
        askedAt = 0;
        notifyDataSetChanged();
    }
}
