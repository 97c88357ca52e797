/*
 * An edit text for use inside scrolling lists that keeps its touch gestures from being taken over
 * by the parent, and remembers its text watchers so all of them can be removed at once. Every
 * watcher added through addTextChangedListener is tracked in a list as well as registered with
 * TextView.
 */
package nl.teltevex.topogps.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public class ListViewEditText extends AppCompatEditText {

    private ArrayList<TextWatcher> textWatchers = null;

    public ListViewEditText(Context context)  {
        super(context);
    }

    public ListViewEditText(Context   context,
                               AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // On touch down the parent is asked not to intercept the rest of the gesture. Any
                // exception, such as a missing parent, is swallowed.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } catch (Exception ignored) {}
        return super.onTouchEvent(event);
    }


    @Override
    public void addTextChangedListener(TextWatcher textWatcher) {
        if (textWatcher == null) return;
        if (textWatchers == null) textWatchers = new ArrayList<>();
        textWatchers.add(textWatcher);
        super.addTextChangedListener(textWatcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher textWatcher) {
        if (textWatcher == null) return;
        if (textWatchers != null) {
            int index = textWatchers.indexOf(textWatcher);
            if (index >= 0) {
                textWatchers.remove(index);
            }
        }
        super.removeTextChangedListener(textWatcher);
    }

    public void removeAllTextChangedListeners() {
        if (textWatchers == null) return;
        for (TextWatcher textWatcher : textWatchers) {
            // Calls the superclass directly, because the overridden remove would change the list
            // during iteration.
            super.removeTextChangedListener(textWatcher);
        }
        textWatchers.clear();
        textWatchers = null;
    }

}
