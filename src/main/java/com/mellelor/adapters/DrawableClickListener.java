/*
 * Holds a touch listener that treats lifting a finger over a TextView's right compound drawable as
 * a click on that drawable. Subclasses supply the action in onDrawableClick.
 */
package com.mellelor.adapters;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Нажатия на картинки составного TextView
 */
public class DrawableClickListener
{
    /** Отпускание пальца над правой картинкой вызывает onDrawableClick */
    public abstract static class RightDrawableClickListener implements View.OnTouchListener
    {
        private final TextView view;

        public RightDrawableClickListener(TextView view)
        {
            this.view = view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // getCompoundDrawables orders them left, top, right, bottom, so index 2 is the right
            // one.
            Drawable right = view.getCompoundDrawables()[2];
            // The hit zone starts at width minus right padding minus drawable width. For example,
            // 300 - 16 - 24 = 260, so only x >= 260 counts. Other touches return false and the
            // view handles them normally.
            if (event.getAction() == MotionEvent.ACTION_UP && right != null
                    && event.getX() >= view.getWidth() - view.getPaddingRight() - right.getBounds().width())
                return onDrawableClick();
            return false;
        }

        public abstract boolean onDrawableClick();
    }
}
