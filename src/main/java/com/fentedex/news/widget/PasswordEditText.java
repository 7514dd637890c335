package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsnet.news.more.R;

/**
 * A password field with an eye toggle at its end that shows or hides the typed text. Errors go to
 * a separate TextView, as in ClearEditText.
 */
public class PasswordEditText extends LinearLayout implements View.OnClickListener {

    final AppCompatEditText editText;
    final ImageView toggleView;
    private TextView errorView;
    private boolean passwordVisible;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        editText = new AppCompatEditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        toggleView = new ImageView(context);
        toggleView.setImageResource(R.drawable.ic_password_visible);
        toggleView.setContentDescription(getResources().getString(R.string.show_password));
        int pad = (int) (10 * density);
        toggleView.setPadding(pad, pad, pad, pad);
        toggleView.setOnClickListener(this);
        addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The eye toggles between plain and masked text; the cursor stays at the end.
     */
    @Override
    public void onClick(View v) {
        setPasswordVisible(!passwordVisible);
    }

    public void setPasswordVisible(boolean visible) {
        passwordVisible = visible;
        editText.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
        toggleView.setActivated(visible);
        editText.setSelection(editText.length());
    }

    public boolean isPasswordVisible() {
        return passwordVisible;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setHint(@StringRes int resId) {
        editText.setHint(resId);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    public void setErrorView(TextView errorView) {
        this.errorView = errorView;
    }

    /**
     * A null error hides the error view and clears the field's error look.
     */
    public void setError(CharSequence error) {
        if (error == null) {
            setActivated(false);
            errorView.setVisibility(GONE);
        } else {
            setActivated(true);
            errorView.setText(error);
            errorView.setVisibility(VISIBLE);
        }
    }
}
