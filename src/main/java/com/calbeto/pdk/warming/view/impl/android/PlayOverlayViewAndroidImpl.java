/*
 * An ImageView overlay that covers a parent ViewGroup, draws a centred play button and turns taps
 * into OverlayButtonValue change events. The constructor only records the parent and hides the
 * view. The first show() attaches it at full size and installs the click listener, which fires
 * through the shared handler trait. show() and hide() change visibility at once on the main thread
 * or post the change to the parent otherwise. onDraw builds the button drawable on its first draw
 * after attachment and reuses it afterwards.
 */
package com.calbeto.pdk.warming.view.impl.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbeto.event.HasValueChangeHandlers;
import com.calbeto.event.HasValueChangeHandlersTrait;
import com.calbeto.event.ValueChangeEvent;
import com.calbeto.pdk.warming.view.api.shared.HasOverlayButtonValueChangeHandler;
import com.calbeto.pdk.warming.view.api.shared.OverlayButtonValue;
import com.calbeto.pdk.warming.view.api.shared.PlayOverlayView;

import javax.inject.Inject;
import javax.inject.Named;

public class PlayOverlayViewAndroidImpl
        extends ImageView
        implements PlayOverlayView,HasOverlayButtonValueChangeHandler
{
    private ViewGroup parentView;
    /**
     * Set once by addToParent so the view is added to the parent only once; onDraw paints nothing
     * until it is true.
     */
    private Boolean isAddedToParent;
    private BitmapDrawable overlay;
    /**
     * Holds the registered handlers; the click listener fires into it and
     * getOverlayButtonValueChangeHandler hands the same instance out.
     */
    private final HasValueChangeHandlers<OverlayButtonValue> hasOverlayButtonValueChangeHandlersTrait = new HasValueChangeHandlersTrait<OverlayButtonValue>();
    
    @Inject
    public PlayOverlayViewAndroidImpl(@Named("playerView") ViewGroup parentView)
    {
        super(parentView.getContext());
        this.parentView = parentView;
        this.isAddedToParent = false;
        // The view is not in any hierarchy yet; it is attached only on the first show().
        setVisibility(View.INVISIBLE);
    }

    public void show()
    {
        // View changes must happen on the UI thread, so a caller on another thread has the work
        // posted to the parent's queue and it takes effect after show() returns.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            doShow();
        } 
        else
        {
            parentView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    doShow();
                }
            });
        }
    }
    
    /**
     * Must run on the main thread; adds the view on the first call only, then makes it visible.
     */
    void doShow()
    {
        if(!isAddedToParent)
        {
            addToParent();
        }
        setVisibility(View.VISIBLE);
    }
    
    public void hide()
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            setVisibility(View.INVISIBLE);
        } 
        else
        {
            parentView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    setVisibility(View.INVISIBLE);
                }
            });
        }
    }
    
    private void addToParent()
    {
        // The flag is set before addView, so onDraw sees it as soon as the view is first drawn.
        isAddedToParent = true;
        // MATCH_PARENT makes the overlay cover the whole parent, so a tap anywhere on it reaches
        // the click listener.
        parentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Each tap sends a new event carrying a fresh OverlayButtonValue to every
                // registered handler.
                hasOverlayButtonValueChangeHandlersTrait.fireEvent(new ValueChangeEvent<OverlayButtonValue>(new OverlayButtonValue()));
            }
        });
        
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        if (isAddedToParent)
        {
            if (overlay == null)
            {
                // Prefer an app-supplied "play_button" drawable, otherwise generate one
                
                Context context = parentView.getContext();
                // getIdentifier returns 0 when the app has no drawable with this name, which
                // selects the generated bitmap.
                int resId = context.getResources().getIdentifier("play_button", "drawable", context.getPackageName());
                
                if (resId == 0)
                {
                    Bitmap bitmap = getPlayOverlayBitmap();
                    overlay = new BitmapDrawable(context.getResources(), bitmap);
                }
                else
                {
                    // The resource has to be a bitmap image for this cast to succeed.
                    overlay = (BitmapDrawable) context.getResources().getDrawable(resId);    
                }
            }
            
            int bitmapWidth = overlay.getIntrinsicWidth();
            int bitmapHeight = overlay.getIntrinsicHeight();
            
            int width = getWidth();
            int height = getHeight();
            
            // Centres the drawable: a 1080-wide view and a 200-wide drawable give 540 - 100 = 440.
            int centeredX = (int) (width * 0.5 - bitmapWidth * 0.5);    
            int centeredY = (int) (height * 0.5 - bitmapHeight * 0.5);
            
            overlay.setBounds(centeredX, centeredY, centeredX + bitmapWidth, centeredY + bitmapHeight);
            overlay.draw(canvas);
        }
    }
    
    /**
     * Programmatically generates a Bitmap for the Play Button Overlay. If width or height
     * are not yet set returns null.
     * 
     * @return a Bitmap
     */
    private Bitmap getPlayOverlayBitmap()
    {
        int width = getWidth();
        int height = getHeight();
        // The smaller side wins, so a 1080x1920 view starts from 1080 before the cap below.
        int buttonSize = (width > height) ? height : width; // Always make it a square

        Bitmap bitmap = null;
        
        if (buttonSize != 0)
        {
            // Sizes above 200 drop to a fixed 200, while sizes from 1 to 200 are kept; a
            // 1080x1920 view gives 200, a 300x500 view gives 200.
            if (buttonSize > 200)
            {
                // Cap the overlay image size
                buttonSize = 200;
            }

            bitmap = Bitmap.createBitmap(buttonSize, buttonSize, Bitmap.Config.ARGB_8888);
            
            // Draw the filled play triangle
            Canvas overlay = new Canvas(bitmap);
            Paint inside = new Paint(Paint.ANTI_ALIAS_FLAG);
            inside.setColor(Color.WHITE);
            inside.setStyle(Paint.Style.FILL_AND_STROKE);
            
            Path path = new Path();
            // With buttonSize 200 the triangle runs through (64,45), (64,155) and (164,100),
            // pointing right.
            path.moveTo((float) (0.32 * buttonSize), (float) (0.225 * buttonSize));
            path.lineTo((float) (0.32 * buttonSize), (float) (0.775 * buttonSize));
            path.lineTo((float) (0.82 * buttonSize), (float) (0.5 * buttonSize));
            path.lineTo((float) (0.32 * buttonSize), (float) (0.225 * buttonSize));
            path.close();
            overlay.drawPath(path, inside);
            
            // Draw a white ring around the triangle
            Path polyPath = new Path();
            Paint circle = new Paint();
            circle.setColor(Color.WHITE);
            // At size 200 the stroke is 24 and the radius 86, so the ring's outer edge reaches 98
            // from the centre and stays 2 pixels inside the bitmap.
            circle.setStrokeWidth((float) (0.12 * buttonSize)); // thickness of the ring
            circle.setStyle(Paint.Style.STROKE);
            polyPath.addCircle((float) (0.5 * buttonSize), (float) (0.5 * buttonSize), 0.43F * buttonSize, Path.Direction.CW);
            overlay.drawPath(polyPath, circle);
        }
        
        return bitmap;
    }
    
    @Override
    public void refresh()
    {
    }

    @Override
    public HasValueChangeHandlers<OverlayButtonValue> getOverlayButtonValueChangeHandler()
    {
        // Always returns the same trait, so handlers added through it receive every later tap.
        return hasOverlayButtonValueChangeHandlersTrait;
    }
}
