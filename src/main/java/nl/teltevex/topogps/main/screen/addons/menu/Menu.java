package nl.teltevex.topogps.main.screen.addons.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.misc.PointsPixels;

/**
 * The menu strip at the top right of the map. Open, its buttons span the strip; closed, it slides
 * to the right until only its handle (the three dots) shows, and a tap on the handle opens it. A
 * tap on the open strip beside its buttons closes it. Touches elsewhere in the strip's area go to
 * the map.
 */
@SuppressLint("ViewConstructor")
public class Menu extends FixedLayout {
    private static final long ANIMATION_DURATION_MS = 250;

    private final MenuBackground background;
    private final int handleWidth;
    private MenuState state = MenuState.OPEN;
    private Animator animator;

    public Menu(Context context, float pixelDensity) {
        super(context, true);
        handleWidth = new PointsPixels(pixelDensity).pixels(12);
        background = new MenuBackground(context, pixelDensity);
        background.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
        background.setOnClickListener(v -> {
            if (state == MenuState.OPEN) close(true);
        });
        addView(background);
    }

    public MenuState getState() {
        return state;
    }

    public void open() {
        open(false);
    }

    public void close() {
        close(false);
    }

    public void open(boolean animated) {
        slide(MenuState.OPEN, MenuState.OPENING, animated);
    }

    public void close(boolean animated) {
        slide(MenuState.CLOSED, MenuState.CLOSING, animated);
    }

    /** Places the strip below the top offset, between the side offsets. */
    public void setDimensions(int height, int leftOffset, int rightOffset, int topOffset) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height, leftOffset, topOffset);
        params.widthOffset = leftOffset + rightOffset;
        setLayoutParams(params);
    }

    public void setTopoButtonListener(TopoButtonListener listener) {
        background.setTopoButtonListener(listener);
    }

    public void destroy() {
        stopAnimation();
        background.setTopoButtonListener(null);
    }

    private float translation(MenuState target) {
        return target == MenuState.OPEN ? 0 : Math.max(0, getWidth() - handleWidth);
    }

    private void slide(MenuState target, MenuState moving, boolean animated) {
        stopAnimation();
        if (!animated || getWidth() == 0) {
            state = target;
            background.setTranslationX(translation(target));
            return;
        }
        state = moving;
        animator = ObjectAnimator.ofFloat(background, View.TRANSLATION_X, translation(target)).setDuration(ANIMATION_DURATION_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation != animator) return;
                animator = null;
                state = target;
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        Animator running = animator;
        animator = null;
        if (running != null) running.cancel();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (state == MenuState.OPEN || state == MenuState.CLOSED) background.setTranslationX(translation(state));
    }

    /** Closed, the handle takes the touches instead of the buttons under it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return state == MenuState.CLOSED && event.getX() >= background.getX();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!onInterceptTouchEvent(event)) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) open(true);
        return true;
    }
}
