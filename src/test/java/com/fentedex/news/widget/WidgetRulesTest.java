/*
 * Tests four account widgets on Robolectric, each created in an AppCompat-themed context and
 * driven through its fields and public methods. They are SMS code entry, the password eye toggle,
 * a button that ignores taps while loading, and the welcome dialog after sign-in. Each test stands
 * alone and shares only the themed context built in setUp.
 */
package com.fentedex.news.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsnet.news.more.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the account widgets: SMS code entry, the password eye, a button that
 * ignores taps while it loads, and the welcome dialog after sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetRulesTest {

    private ContextThemeWrapper context;

    @Before
    public void setUp() {
        // The views are created in a context wrapped with the Theme.AppCompat.Light style.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);
    }

    @Test
    public void smsInputReportsChangesThenTheCompleteCode() {
        SmsInputView input = new SmsInputView(context);
        final List<String> events = new ArrayList<>();
        input.setInputListener(new SmsInputView.SmsInputListener() {
            @Override
            public void onInputComplete(@NonNull CharSequence code) {
                events.add("complete:" + code);
            }

            @Override
            public void onInputChanged() {
                events.add("changed");
            }
        });

        // Trace: "123" gives changed, "12345" gives changed, and appending "67" stops at six
        // digits and fires complete:123456. The seventh digit, 7, appears nowhere.
        input.editText.append("123");
        input.editText.append("45");
        input.editText.append("67");

        assertEquals("[changed, changed, complete:123456]", events.toString());
        assertEquals("123456", input.getCurrentNumber().toString());
        LinearLayout boxes = (LinearLayout) input.getChildAt(0);
        // The sixth box, index 5, shows the last kept digit, "6".
        assertEquals("6", ((TextView) boxes.getChildAt(5)).getText().toString());

        // reset empties the number and the first box and marks box 0 as selected.
        input.reset();
        assertEquals(0, input.getCurrentNumber().length());
        assertEquals("", ((TextView) boxes.getChildAt(0)).getText().toString());
        assertTrue(boxes.getChildAt(0).isSelected());
    }

    @Test
    public void passwordEyeShowsAndHidesTheText() {
        PasswordEditText password = new PasswordEditText(context);
        // "secret" has 6 characters; it starts masked by a PasswordTransformationMethod.
        password.editText.setText("secret");
        assertTrue(password.editText.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The first tap removes the transformation, activates the eye and puts the caret at 6, the
        // end of the text.
        password.toggleView.performClick();
        assertNull(password.editText.getTransformationMethod());
        assertTrue(password.toggleView.isActivated());
        assertEquals(6, password.editText.getSelectionEnd());

        // The second tap masks the text again without changing it.
        password.toggleView.performClick();
        assertTrue(password.editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("secret", password.getText().toString());
    }

    @Test
    public void loadingButtonIgnoresTapsAndComesBackWithItsText() {
        ProgressButton button = new ProgressButton(context);
        final int[] clicks = new int[1];
        button.setText("Send");
        button.setLoadingText("Sending");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });

        // While loading, the tap is not delivered, the text reads "Sending" and the progress bar
        // is visible.
        button.setLoading(true);
        button.performClick();
        assertEquals("Sending", button.getText().toString());
        assertEquals(View.VISIBLE, button.progressBar.getVisibility());

        // After loading ends, the second tap is delivered, so clicks totals 1 and the text goes
        // back to "Send".
        button.setLoading(false);
        button.performClick();
        assertEquals(1, clicks[0]);
        assertEquals("Send", button.getText().toString());
        assertFalse(button.isLoading());
    }

    @Test
    public void welcomeShowsANewUsersNameAndClosesTheSignInScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_AppCompat_Light);
        WelcomeDialog dialog = new WelcomeDialog(activity);
        // isNewUser is set before show, and a new user's name view is visible.
        dialog.isNewUser = true;
        dialog.nameView.setText("Ada");
        dialog.show();
        assertEquals(View.VISIBLE, dialog.nameView.getVisibility());

        // The OK tap closes the dialog and finishes the host activity once the looper has been
        // idled.
        dialog.findViewById(R.id.welcome_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
