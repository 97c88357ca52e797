/*
 * Wraps one TextView in an AlignableLayout; a tap anywhere on the layout calls the listener with
 * whatever button type was last set.
 */
package nl.teltevex.topogps.mapaddons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import nl.teltevex.topogps.layouts.AlignableLayout;

/**
 * A small text over the map (dark on a light translucent band, readable on any map) that reports
 * its button id when tapped.
 */
@SuppressLint("ViewConstructor")
public class MapLabel extends AlignableLayout {
    private final TextView textView;
    /**
     * Stays -1 until setButtonType is called, and that value is passed on as is.
     */
    private int buttonType = -1;
    private TopoButtonListener listener;

    public MapLabel(Context context, float pixelDensity, AlignableLayoutType type) {
        super(context, type);
        textView = new TextView(context);
        // Padding is 3 density units top and bottom and twice that at the sides: at density 2 that
        // is 6 and 12 pixels.
        int padding = Math.round(3 * pixelDensity);
        textView.setPadding(2 * padding, padding, 2 * padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(0xccffffff);
        addView(textView);
        // The listener is read at tap time, so it may be set or replaced after construction;
        // without one a tap does nothing.
        setOnClickListener(v -> {
            if (listener != null) listener.onTopoButtonClicked(buttonType);
        });
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public void setTopoButtonListener(TopoButtonListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
