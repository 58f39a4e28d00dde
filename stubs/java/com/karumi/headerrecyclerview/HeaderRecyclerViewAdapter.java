/*
 * Replacement for karumi's HeaderRecyclerView (com.karumi.headerrecyclerview), which no registry
 * serves: a RecyclerView adapter whose first row is an optional header, then the items, then an
 * optional footer.
 */
package com.karumi.headerrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    protected static final int TYPE_HEADER = -2;
    protected static final int TYPE_ITEM = -1;
    protected static final int TYPE_FOOTER = -3;

    private H header;
    private List<T> items = Collections.emptyList();
    private F footer;

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, position);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        this.header = header;
    }

    public F getFooter() {
        return footer;
    }

    public void setFooter(F footer) {
        this.footer = footer;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * The item at an adapter position, which counts the header.
     */
    public T getItem(int position) {
        return items.get(hasHeader() ? position - 1 : position);
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    public boolean isFooterPosition(int position) {
        return hasFooter() && position == getItemCount() - 1;
    }

    protected boolean hasHeader() {
        return header != null;
    }

    protected boolean hasFooter() {
        return footer != null;
    }

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected VH onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected void onBindFooterViewHolder(VH holder, int position) {
    }
}
