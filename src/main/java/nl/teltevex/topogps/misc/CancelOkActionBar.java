/*
 * Replaces an ActionBar's title and icon with a custom view holding a cancel button and an ok
 * button, and forwards their clicks to a listener. setup must run with a non-null ActionBar before
 * the text and icon setters, because it inflates the button view those setters look up. Clicks on
 * either button reach onClick, which tells them apart by identity.
 */
package nl.teltevex.topogps.misc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import be.rdzl.topo.gps.R;

public class CancelOkActionBar implements View.OnClickListener {

    private CancelOkActionBarListener cancelOkActionBarListener;
    private View actionBarButtons;
    private View cancelActionView;
    private View okActionView;

    public CancelOkActionBar(CancelOkActionBarListener cancelOkActionBarListener) {
        this.cancelOkActionBarListener = cancelOkActionBarListener;
    }

    public void setup(ActionBar actionBar, Activity activity, String cancelText, String okText) {
        if (actionBar == null) return;
        actionBar.setDisplayShowTitleEnabled(false);

        // The icon calls only run on API 14 and later, matching the target declared on
        // switchOffActionBarIcon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            switchOffActionBarIcon(actionBar);
        }
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Inflating against a throwaway LinearLayout without attaching gives the root usable
        // layout parameters, and the ActionBar then gets its own full-size parameters below.
        actionBarButtons = activity.getLayoutInflater().inflate(R.layout.cancel_ok_actionbar, new LinearLayout(activity), false);
        cancelActionView  = actionBarButtons.findViewById(R.id.cancel_ok_action_bar_button_cancel);
        cancelActionView.setOnClickListener(this);
        okActionView      = actionBarButtons.findViewById(R.id.cancel_ok_action_bar_button_ok);
        okActionView.setOnClickListener(this);

        setOkText(okText);
        setCancelText(cancelText);

        if (actionBar != null) {
            actionBar.setCustomView(actionBarButtons, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            actionBar.show();
        }

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void switchOffActionBarIcon(ActionBar actionBar) {
        actionBar.setHomeButtonEnabled(false);
        // Sets a transparent colour resource as the icon, so nothing is drawn there.
        actionBar.setIcon(android.R.color.transparent);
    }

    @Override
    public void onClick(View view) {
        // Each button is matched by reference to the view found in setup, and other views are
        // ignored.
        if (view == this.okActionView) {
            cancelOkActionBarListener.didPressOk();
        }
        if (view == this.cancelActionView) {
            cancelOkActionBarListener.didPressCancel();
        }
    }


    /**
     * The text and icon setters look up their child view on every call and change only the view
     * inflated by the latest setup.
     */
    public void setOkText(String text) {
        TextView textOk = (TextView) actionBarButtons.findViewById(R.id.cancel_ok_action_bar_text_ok);
        textOk.setText(text);
    }

    public void setCancelText(String text) {
        TextView textCancel = (TextView) actionBarButtons.findViewById(R.id.cancel_ok_action_bar_text_cancel);
        textCancel.setText(text);
    }

    public void setOkIcon(int drawableReference) {
        ImageView imageOk = (ImageView) actionBarButtons.findViewById(R.id.cancel_ok_action_bar_image_ok);
        imageOk.setImageResource(drawableReference);
    }

    public void setCancelIcon(int drawableReference) {
        ImageView imageCancel = (ImageView) actionBarButtons.findViewById(R.id.cancel_ok_action_bar_image_cancel);
        imageCancel.setImageResource(drawableReference);
    }




}
