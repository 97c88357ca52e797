/*
 * Shows a bar of map menu buttons over a translucent dark rounded background, with three small
 * light dots at its left edge. The constructor creates each button, adds it as a child view, and
 * then calls layout() to spread the buttons across the bar from left to right. Drawing is done in
 * onDraw, which sizes the background from the view's current dimensions. setTopoButtonListener
 * passes one listener on to every button.
 */
package nl.teltevex.topogps.main.screen.addons.menu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.mapaddons.TopoButton;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.misc.PointsPixels;
import nl.teltevex.topogps.tools.functional.FList;

public class MenuBackground extends FixedLayout{
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    private final FList<TopoButton> buttons = new FList<>();
    private final PointsPixels pointsPixels;
    /**
     * Both radii are converted from points to pixels once, in the constructor, using the density
     * passed in.
     */
    private float roundedRadius;
    private float circleRadius;

    public MenuBackground(Context context, float pixelDensity) {
        super(context,true);
        this.pointsPixels = new PointsPixels(pixelDensity);
        Resources res = context.getResources();

        paint.setStyle(Paint.Style.FILL);
        rect.left = 0;
        rect.top = 0;
        roundedRadius = pointsPixels.pixelsF(8);
        circleRadius  = pointsPixels.pixelsF(2.5f);

        // A view group skips onDraw by default, so this is needed for the background and dots to
        // be painted at all.
        setWillNotDraw(false);
        TopoButton topoButton;

        topoButton = new TopoButton(context,pixelDensity,2,res.getString(R.string.menu_maps),true);
        // Only the first, leftmost button gets an extra click margin of 10 points on its left
        // side.
        topoButton.leftClickMargin = pointsPixels.pixels(10);
        buttons.add(topoButton);

        topoButton = new TopoButton(context,pixelDensity,13,res.getString(R.string.general_Layers),true);
        buttons.add(topoButton);

        topoButton = new TopoButton(context,pixelDensity,3,res.getString(R.string.menu_waypoints),true);
        buttons.add(topoButton);

        topoButton = new TopoButton(context,pixelDensity,4,res.getString(R.string.menu_search),true);
        buttons.add(topoButton);

        topoButton = new TopoButton(context,pixelDensity,5,res.getString(R.string.menu_plan),true);
        buttons.add(topoButton);

        // The camera button is only added on devices that report a camera, so the bar holds either
        // six or seven buttons, and layout() spaces them by that count.
        boolean deviceHasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        if (deviceHasCamera) {
            topoButton = new TopoButton(context, pixelDensity, 7, res.getString(R.string.menu_camera), true);
            buttons.add(topoButton);
        }

        topoButton = new TopoButton(context,pixelDensity,12,res.getString(R.string.menu_more),true);
        buttons.add(topoButton);

        // Children are added in list order, which is also the left-to-right order that layout()
        // assigns.
        for (TopoButton button : buttons){
            addView(button);
        }

        layout();
    }

    private void layout(){

        // The buttons share the middle 80% of the width, starting at 10%. With seven buttons the
        // step is 0.8/7 ≈ 0.114, giving centers at 0.1, 0.214, … up to about 0.786; with six the
        // step is about 0.133.
        float deltaRelHorPosition = 0.8f / buttons.size();
        float relHorizontalPosition = 0.1f; // starting left
        LayoutParams layoutParams;

        for (TopoButton topoButton : buttons){
            layoutParams = new LayoutParams(LayoutParams.WIDTH_FROM_HEIGHT,LayoutParams.MATCH_PARENT, 0,0);

            // Each button fills the bar's height, takes a width of 1.2 times that height, and is
            // centered on its relative position.
            layoutParams.widthScale = 1.2f;
            layoutParams.relativeHorizontalPosition = relHorizontalPosition;
            layoutParams.relativeVerticalPosition = 0.5f;
            layoutParams.setAnchorPosition(AnchorPosition.CENTER);

            topoButton.setLayoutParams(layoutParams);
            relHorizontalPosition += deltaRelHorPosition;
        }

    }

    /**
     * Replaces the listener on every button created in the constructor.
     */
    public void setTopoButtonListener(TopoButtonListener listener){
        for (TopoButton topoButton : buttons){
            topoButton.setTopoButtonListener(listener);
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();

        paint.setColor(0xbf323232);  // 75% opaque dark grey

        // The rectangle reaches two corner radii past the right edge, so only the two left corners
        // show as rounded. Left and top stay at 0, while right and bottom are recomputed on each
        // draw so they follow size changes.
        rect.right = width + roundedRadius*2;
        rect.bottom = height;

        canvas.drawRoundRect(rect,roundedRadius,roundedRadius, paint);

        paint.setColor(0xffcccccc); // opaque light grey

        // The three dots sit at 2.5 radii from the left edge, at one, two and three quarters of
        // the height.
        canvas.drawCircle(circleRadius*2.5f,height / 4f,circleRadius, paint);
        canvas.drawCircle(circleRadius*2.5f,height * 2 / 4f,circleRadius, paint);
        canvas.drawCircle(circleRadius*2.5f,height * 3 / 4f,circleRadius, paint);
    }

}
