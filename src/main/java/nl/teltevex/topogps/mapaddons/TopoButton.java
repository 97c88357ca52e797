/*
 * A custom-drawn View that turns Android's click and long click into listener calls with its fixed
 * id. onDraw picks the darker shade while the view is pressed, and drawableStateChanged forces the
 * redraw that shows it. Gestures that start within leftClickMargin are refused, and the title
 * shrinks from 12 sp to fit the space its style leaves.
 */
package nl.teltevex.topogps.mapaddons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A button of the main screen that reports its id to a TopoButtonListener. Placeholder art: one
 * solid shape with the title as its word, either a small disc with the title under it (menu
 * style) or a rounded square with the title on it; darker while pressed.
 */
@SuppressLint("ViewConstructor")
public class TopoButton extends View {
    private static final float MAX_TEXT_SIZE_SP = 12;

    /** Touches this far from the left edge are left to the view below (the menu's handle). */
    public int leftClickMargin = 0;

    private final int buttonId;
    private final boolean titleBelowShape;
    private final float pixelDensity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String title;
    private int shapeColor = 0xff3d7ab8;
    private TopoButtonListener listener;

    public TopoButton(Context context, float pixelDensity, int buttonId, String title, boolean titleBelowShape) {
        super(context);
        this.pixelDensity = pixelDensity;
        this.buttonId = buttonId;
        this.title = title;
        this.titleBelowShape = titleBelowShape;
        paint.setTextAlign(Paint.Align.CENTER);
        setOnClickListener(v -> {
            if (listener != null) listener.onTopoButtonClicked(this.buttonId);
        });
        setOnLongClickListener(v -> {
            // Without a listener the long press stays unhandled, so releasing the finger still
            // counts as a normal click.
            if (listener == null) return false;
            listener.onTopoButtonLongClicked(this.buttonId);
            return true;
        });
    }

    public void setTopoButtonListener(TopoButtonListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setShapeColor(int shapeColor) {
        this.shapeColor = shapeColor;
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested: refusing it makes the view drop the whole gesture, so the
        // rest of that touch goes elsewhere.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getX() < leftClickMargin) return false;
        return super.onTouchEvent(event);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // onDraw reads isPressed(), so a redraw is needed whenever the pressed state flips.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float inset = 4 * pixelDensity;
        paint.setColor(isPressed() ? darker(shapeColor) : shapeColor);
        float textCenterY;
        float maxTextWidth;
        if (titleBelowShape) {
            // Menu style: the disc's radius is a fifth of the height and its top sits 4 units
            // down; the title is centred at three quarters of the height and may be no wider than
            // the width or three quarters of the height, whichever is less.
            float radius = height * 0.2f;
            canvas.drawCircle(width / 2f, inset + radius, radius, paint);
            textCenterY = height * 0.75f;
            maxTextWidth = Math.min(width, height * 0.75f);
        } else {
            canvas.drawRoundRect(inset, inset, width - inset, height - inset, inset, inset, paint);
            textCenterY = height / 2f;
            maxTextWidth = width - 3 * inset;
        }
        if (title == null || title.isEmpty()) return;
        paint.setColor(Color.WHITE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        float textWidth = paint.measureText(title);
        // Text width grows about linearly with size, so scaling by maxTextWidth / textWidth makes
        // it fit: text 150 px wide with 100 px allowed goes from 36 px to 24 px.
        if (textWidth > maxTextWidth) paint.setTextSize(paint.getTextSize() * maxTextWidth / textWidth);
        // ascent is negative, so this moves the baseline down by half the glyph height: ascent -30
        // and descent 8 put the baseline 11 px below textCenterY.
        canvas.drawText(title, width / 2f, textCenterY - (paint.descent() + paint.ascent()) / 2, paint);
    }

    private static int darker(int color) {
        // Keeps alpha and takes two thirds of each colour channel with integer division: the
        // default 0x3d7ab8 becomes 0x28517a.
        return Color.argb(Color.alpha(color), Color.red(color) * 2 / 3, Color.green(color) * 2 / 3, Color.blue(color) * 2 / 3);
    }
}
