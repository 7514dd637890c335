package com.fentedex.news.detailmore;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Edit field that hands the back key, pressed while the keyboard is up, to a listener.
 */
public class BackClearEditText extends AppCompatEditText {

    /** Told when back is pressed in the field. */
    public interface BackClickListener {
        void onBackClick();
    }

    private BackClickListener backClickListener;

    public BackClearEditText(Context context) {
        super(context);
    }

    public BackClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackClickListener(BackClickListener listener) {
        backClickListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backClickListener != null) {
            backClickListener.onBackClick();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
