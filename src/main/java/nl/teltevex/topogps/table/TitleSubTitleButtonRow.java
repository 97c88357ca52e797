/*
 * Extends the title-and-subtitle row with a button whose title and enabled state are kept in
 * fields and applied on every bind. The click handler, set once at view creation, passes the row
 * itself to the listener.
 */
package nl.teltevex.topogps.table;

import android.view.View;
import android.widget.Button;

import be.rdzl.topo.gps.R;

/**
 * A title and subtitle with a button on the right that tells its ButtonRowListener.
 */
public class TitleSubTitleButtonRow extends TitleSubTitleRow {

    private String buttonTitle;
    private ButtonRowListener buttonRowListener;
    private boolean buttonEnabled = true;

    public TitleSubTitleButtonRow(String title, String subtitle, String buttonTitle, ButtonRowListener buttonRowListener, long id) {
        super(title, subtitle, id);
        this.buttonTitle = buttonTitle;
        this.buttonRowListener = buttonRowListener;
    }

    /**
     * The listener is read when the button is clicked, so replacing it needs no update() call,
     * unlike the title and enabled setters.
     */
    public void setButtonRowListener(ButtonRowListener buttonRowListener) {
        this.buttonRowListener = buttonRowListener;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
        update();
    }

    public void setButtonEnabled(boolean buttonEnabled) {
        this.buttonEnabled = buttonEnabled;
        update();
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title_subtitle_button;
    }

    @Override
    protected void onCreateView(View view) {
        view.findViewById(R.id.row_button).setOnClickListener(button -> {
            if (buttonRowListener != null) {
                buttonRowListener.didPressButton(this);
            }
        });
    }

    @Override
    protected void bind() {
        super.bind();
        // The view that setText returns is cast to Button, so row_button in this layout must be a
        // Button.
        Button button = (Button) setText(R.id.row_button, buttonTitle);
        button.setEnabled(buttonEnabled);
    }
}
