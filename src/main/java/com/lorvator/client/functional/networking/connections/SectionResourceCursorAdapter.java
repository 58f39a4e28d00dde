package com.lorvator.client.functional.networking.connections;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.lorvator.client.view.alphabeticlist.SectionIndexerImpl;

/**
 * A cursor adapter that hands view creation and binding to a CustomViewBinder. It can also rebuild
 * a section index before it announces data changes.
 */
public class SectionResourceCursorAdapter extends ResourceCursorAdapter {

    private CustomViewBinder mViewBinder;
    private SectionIndexer mSectionIndexer;

    public SectionResourceCursorAdapter(Context context, Cursor c, CustomViewBinder cvb) {
        // The row layout comes from the binder. Passing false means the adapter does not requery
        // automatically.
        super(context, cvb.getLayoutItemId(), c, false);
        this.mViewBinder = cvb;
        //due to the fact that CustomViewBinder needs this cursorAdapter we need to pass it
        this.mViewBinder.setCursorAdapter(this);
    }
    
    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        mSectionIndexer = sectionIndexer;
    }


    /**
     * Due to the fact, that the Initial customViewBinder and this Adapter reference each other, we must pass the current
     * Adapter to the customViewBinder
     */
    public void setAdapterToBinder() {
        mViewBinder.setCursorAdapter(this);
    }

    /**
     * The new binder is not linked back to this adapter. Call setAdapterToBinder afterwards.
     */
    public void setViewBinder(CustomViewBinder viewBinder) {
        this.mViewBinder = viewBinder;
    }

    // newView and bindView are delegated to the view binder
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mViewBinder.newView(context, cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        mViewBinder.bindView(view, context, cursor);
    }

    @Override
    public void notifyDataSetChanged() {
        // update the section indexer before notifying about the new data
        if (mSectionIndexer instanceof SectionIndexerImpl) {
            SectionIndexerImpl indexer = (SectionIndexerImpl)mSectionIndexer;
            indexer.updateIndexer();
        }
        super.notifyDataSetChanged();
    }

}
