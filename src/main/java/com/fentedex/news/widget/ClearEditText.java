/*
 * Text field that shows an end-side clear icon while it is focused and non-empty; an ACTION_UP
 * inside the icon's area empties the text. Focus changes and text changes both update the icon,
 * and losing focus also hides the keyboard. Each text change notifies an optional listener.
 * setError writes messages to a separate TextView, which must be supplied through setErrorView
 * before setError is called.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.util.KeyboardUtils;
import com.fentedex.news.util.LinkTextBuilder;
import com.transsnet.news.more.R;

/**
 * An EditText which clear the text when the clear icon clicked
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Mirrors focus, so onTextChanged toggles the icon only while the field is focused.
     */
    public boolean focused;
    private TextView errorView;
    private Drawable clearIcon;
    private OnTextChangedListener textChangedListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 2 of the relative compound drawables is the end slot; a drawable set there in XML
        // becomes the clear icon, otherwise a tinted default is used.
        clearIcon = getCompoundDrawablesRelative()[2];
        if (clearIcon == null) {
            clearIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_cancel_black_24dp);
            DrawableCompat.setTint(clearIcon, ContextCompat.getColor(getContext(), R.color.account_gray));
        }

        // Compound drawables are drawn within their bounds, so explicit bounds are set here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Checks the current end drawable rather than clearIcon, so a hidden icon cannot be
        // tapped.
        if (event.getAction() == MotionEvent.ACTION_UP
                && getCompoundDrawablesRelative()[2] != null) {
            // The tap must land between the end padding and the total end padding, which includes
            // the icon, measured from the left edge in RTL. In LTR it is measured from the right
            // edge: width 300, padding 8 and total 56 give 244 < x < 292.
            int endAreaStart = getTotalPaddingEnd();
            int endAreaEnd = getPaddingEnd();
            float touchX = event.getX();
            boolean isInDrawableArea;
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                isInDrawableArea = touchX > endAreaEnd && touchX < endAreaStart;
            } else {
                isInDrawableArea = touchX > getWidth() - endAreaStart && touchX < getWidth() - endAreaEnd;
            }

            if (isInDrawableArea) {
                setText("");

                // A copy of the event is dispatched later as ACTION_CANCEL so the base view ends
                // its touch handling without treating the tap as a click. The copy is recycled
                // after dispatch.
                final MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                });

                return true;
            }
        }


        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
            KeyboardUtils.hideKeyboard(this);
        }
    }

    public void setClearIconVisible(boolean visible) {
        Drawable icon = visible ? clearIcon : null;
        // Keeps the start, top and bottom drawables and replaces only the end slot.
        setCompoundDrawablesRelative(getCompoundDrawablesRelative()[0],
                getCompoundDrawablesRelative()[1], icon, getCompoundDrawablesRelative()[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }

        if (textChangedListener != null) {
            textChangedListener.onChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // set error view to display
    public void setErrorView(TextView errorView) {
        this.errorView = errorView;
    }

    @Override
    public void setError(CharSequence error) {
        if (error == null) {
            setActivated(false);
            errorView.setVisibility(GONE);
        } else {
            setActivated(true);
            errorView.setText(error);
            errorView.setVisibility(VISIBLE);

            // Only a LinkTextBuilder error gets LinkMovementMethod, which makes its link spans
            // clickable; other errors reset the method to null.
            if (error instanceof LinkTextBuilder) {
                errorView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                errorView.setMovementMethod(null);
            }
        }
    }

    public void setTextChangedListener(OnTextChangedListener listener) {
        this.textChangedListener = listener;
    }

    public interface OnTextChangedListener {
        void onChanged();
    }

    public void setMaxLength(int length) {
        // Replaces every existing input filter with a single length filter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }
}
