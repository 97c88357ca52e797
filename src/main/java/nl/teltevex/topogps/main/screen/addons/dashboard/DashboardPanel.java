package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One value of the dashboard with its title: the title above the value in a TALL dashboard, before
 * it in a LONG (wide, low) one. Light text on the dashboard's dark background.
 */
@SuppressLint("ViewConstructor")
public class DashboardPanel extends LinearLayout {

    /** TALL: 70 points high; LONG: 48 points high. */
    public enum Modus { LONG, TALL }

    private final TextView valueView;

    public DashboardPanel(Context context, String title, Modus modus) {
        super(context);
        setOrientation(modus == Modus.TALL ? VERTICAL : HORIZONTAL);
        setGravity(Gravity.CENTER);
        TextView titleView = new TextView(context);
        titleView.setText(modus == Modus.TALL ? title : title + "  ");
        titleView.setTextColor(0xffcccccc);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setGravity(Gravity.CENTER);
        valueView = new TextView(context);
        valueView.setTextColor(Color.WHITE);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, modus == Modus.TALL ? 15 : 14);
        valueView.setGravity(Gravity.CENTER);
        valueView.setMaxLines(2);
        addView(titleView);
        addView(valueView);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public String getValue() {
        return valueView.getText().toString();
    }
}
