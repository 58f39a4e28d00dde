/*
 * Drags a profile card under the finger by rewriting its FrameLayout margins, and sorts its
 * horizontal position into an ignore, neutral or accept zone. On each event it pushes that zone to
 * the card view so the overlay label redraws. On release it either snaps the card back to the
 * margins saved at the first touch or reports the choice through the callback. It also shows or
 * hides the empty-state layout depending on whether the data controller still has a current or
 * next user.
 */
package com.lorvator.client.functional.networking.connections.random;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvator.client.R;

public class OnTouchViewFloaterListener implements View.OnTouchListener {

    private static final String TAG = OnTouchViewFloaterListener.class.getSimpleName();


    /**
     * Sentinel meaning the card's resting margins have not been captured yet; baseRawX and
     * baseRawY start at this value.
     */
    private final int defaultValue = -235;
    private final ViewGroup noContentLayout;
    private int viewId;
    private final SwipeRandomCardFragment.AcceptIgnoreCallback acceptIgonreCallback;
    private final RandomUserDataController dataGenerator;


    private int baseRawX = defaultValue;
    private int baseRawY = defaultValue;


    private int dx;
    private int dy;

    private int downX;
    private int downY;

    private int parentMarginX;
    private int parentMarginY;


    public OnTouchViewFloaterListener(int viewId, SwipeRandomCardFragment.AcceptIgnoreCallback acceptIgnoreCallback, ViewGroup noContentLayout, RandomUserDataController dataGenerator) {
        super();
        this.viewId = viewId;
        acceptIgonreCallback = acceptIgnoreCallback;
        this.noContentLayout = noContentLayout;
        this.dataGenerator = dataGenerator;
    }

    public void setTouchableViewId(int viewId) {
        this.viewId = viewId;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = false;
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Touches on any other view are not consumed; the matching id can be changed through
        // setTouchableViewId.
        if (view.getId() != viewId)
            return false;
        // The zone is computed from the margins as they stand before this event moves the card, so
        // on ACTION_UP the decision reflects the position left by the last MOVE.
        Boolean isAcceptArea = isAcceptArea(view);

        NetworkingUserCardDrawingView cardView = (NetworkingUserCardDrawingView) view;
        cardView.setAccepted(isAcceptArea);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) motionEvent.getX();
                downY = (int) motionEvent.getY();


                // dx and dy are the offsets between finger and margins; computeParams subtracts
                // them from later raw coordinates so the card keeps its grip point. Example: rawX
                // 500 with leftMargin 20 gives dx 480, and a move to rawX 600 then sets leftMargin
                // to 120.
                dx = (int) (motionEvent.getRawX() - ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin);
                dy = (int) (motionEvent.getRawY() - ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin);
                view.setLayoutParams(params);


                //just keep base default value once (when moving started)
                if (baseRawX == defaultValue && baseRawY == defaultValue) {
                    baseRawX = ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin;
                    baseRawY = ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin;

                    Resources resources = view.getContext().getResources();
                    parentMarginX = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin);
                    parentMarginY = resources.getDimensionPixelSize(R.dimen.activity_vertical_margin);

                }

                break;
            case MotionEvent.ACTION_UP:
                computeParams(view, motionEvent, params);
                // A release in the neutral zone returns the card to its captured resting margins;
                // otherwise the callback receives true for connect or false for ignore.
                if (isAcceptArea == null) {
                    params.leftMargin = baseRawX;
                    params.topMargin = baseRawY;
                    view.setLayoutParams(params);
                } else {

                    acceptIgonreCallback.acceptNetworkUser(isAcceptArea);
                }
                if (dataGenerator.getCurrentUser() == null) {
                    noContentLayout.setVisibility(View.VISIBLE);
                } else {
                    noContentLayout.setVisibility(View.GONE);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                computeParams(view, motionEvent, params);
                // While dragging, the empty-state layout is revealed when no user waits behind the
                // current one.
                if (dataGenerator.getNextUser() == null) {
                    noContentLayout.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps the card back and recomputes the zone from the
                // restored margins, so the overlay matches the card's new position.
                params.leftMargin = baseRawX;
                params.topMargin = baseRawY;
                view.setLayoutParams(params);
                cardView.setAccepted(isAcceptArea(view));
                if (dataGenerator.getCurrentUser() == null) {
                    noContentLayout.setVisibility(View.VISIBLE);
                } else {
                    noContentLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        view.invalidate();
        handled = true;

        return handled;
    }

    /**
     * Treats the parent's horizontal center shifted by the card's leftMargin as the card's center,
     * and splits the parent width into thirds. Example with width 900: leftMargin 0 gives 450,
     * which is neutral (null); -200 gives 250, at or below 300, so false; 200 gives 650, at or
     * above 600, so true.
     */
    private Boolean isAcceptArea(View viewInTouch) {

        FrameLayout parent = (FrameLayout) viewInTouch.getParent();

        int width = parent.getWidth();

        int centerParent = width / 2;
        int acctionAreaWidth = (width / 3);
        int marginIgnoreArea = 0;
        int marginAcceptArea = (width / 3) * 2;


        FrameLayout.LayoutParams viewParams = (FrameLayout.LayoutParams) viewInTouch.getLayoutParams();
        int viewCenterX = centerParent + viewParams.leftMargin;
        return viewCenterX > marginIgnoreArea + acctionAreaWidth && viewCenterX < marginAcceptArea ?
                null : viewCenterX <= marginIgnoreArea + acctionAreaWidth ? false : true;
    }


    private void computeParams(View view, MotionEvent motionEvent, FrameLayout.LayoutParams params) {
        params.leftMargin = (int) ((motionEvent.getRawX()) - dx);
        params.topMargin = (int) (motionEvent.getRawY() - dy);
        view.setLayoutParams(params);

    }
}
