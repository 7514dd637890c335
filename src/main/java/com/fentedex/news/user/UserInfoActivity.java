/*
 * Profile screen that fills its rows from intent extras and lets the user edit them in three ways.
 * Nickname, first name, last name and email open ChangeUserInfoActivity, and avatar opens
 * ChangeAvatarActivity, each with its own request code that onActivityResult uses to update the
 * matching row. Birthday and gender are saved here directly through modifyUserInfo, a single
 * Retrofit call keyed "birthday" or "gender". Any successful change calls setResult(RESULT_OK) so
 * the caller can tell something was edited. Filled rows use one text color; cleared rows show the
 * edit label in another.
 */
package com.fentedex.news.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.service.ImageLoader;
import com.news.player.util.DisplayUtils;
import com.fentedex.news.util.NetworkStateReceiver;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.widget.ToastUtils;
import com.transsnet.news.more.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Required extra: without it, onCreate finishes at once and no view is wired.
     */
    private String accountNumber;
    private String firstName;
    private String lastName;
    private String dateOfBirth;
    /**
     * 1 shows male and 2 shows female. Any other value, including the default 0 when the extra is
     * absent, leaves the gender row as laid out.
     */
    private int gender;
    private String email;
    private String nickName;

    private TextView userAccount;
    private ImageView avatarImage;
    private LineTextViewPanel firstNamePanel;
    private LineTextViewPanel lastNamePanel;
    private LineTextViewPanel emailPanel;
    private LineTextViewPanel birthPanel;
    private LineTextViewPanel genderPanel;
    private LineTextViewPanel nickNamePanel;
    private View avatarBar;
    private PopupWindow genderPopup;
    private View genderPopupView;
    /**
     * Server form of the birthday, for example "19900305"; displayDateFormat turns the same date
     * into "03/05/1990". Locale.US keeps the digits and field order fixed whatever the device
     * locale.
     */
    SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_main_page);

        Intent intent = getIntent();
        accountNumber = intent.getStringExtra("account_number");
        firstName = intent.getStringExtra("first_name");
        lastName = intent.getStringExtra("last_name");
        dateOfBirth = intent.getStringExtra("date_of_birth");
        gender = intent.getIntExtra("gender", 0);
        email = intent.getStringExtra("email");
        nickName = intent.getStringExtra("nick_name");


        // When the account number is missing, the else branch finishes the activity. Every later
        // use of the view fields therefore assumes this branch ran, and genderPopup stays null,
        // which onDestroy checks for.
        if (!TextUtils.isEmpty(accountNumber)) {
            ((ImageView) findViewById(R.id.back_icon)).setOnClickListener(this);
            userAccount = findViewById(R.id.user_account);
            userAccount.setText(accountNumber);
            avatarImage = findViewById(R.id.avatar);
            avatarBar = findViewById(R.id.avatar_bar);
            nickNamePanel = findViewById(R.id.nick_name);
            firstNamePanel = findViewById(R.id.first_name);
            lastNamePanel = findViewById(R.id.last_name);
            birthPanel = findViewById(R.id.date_birth);
            genderPanel = findViewById(R.id.gender);
            emailPanel = findViewById(R.id.verified_email);
            avatarBar.setOnClickListener(this);
            nickNamePanel.setOnClickListener(this);
            firstNamePanel.setOnClickListener(this);
            lastNamePanel.setOnClickListener(this);
            birthPanel.setOnClickListener(this);
            genderPanel.setOnClickListener(this);
            emailPanel.setOnClickListener(this);

            String avatar = AccountHelper.getInstance().getAvatarUrl();
            ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
            // With no image loader or no avatar URL, the avatar view stays as laid out.
            if (imageLoader != null && !TextUtils.isEmpty(avatar)) {
                imageLoader.loadImage(this, avatar, avatarImage, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
            }

            // Each of these rows changes from its layout default only when its value is non-empty,
            // and then switches to the filled color.
            if (!TextUtils.isEmpty(nickName)) {
                nickNamePanel.setRightColor(Color.parseColor("#00a447"));
                nickNamePanel.setRightText(nickName);
            }
            if (!TextUtils.isEmpty(firstName)) {
                firstNamePanel.setRightColor(Color.parseColor("#00a447"));
                firstNamePanel.setRightText(firstName);
            }
            if (!TextUtils.isEmpty(lastName)) {
                lastNamePanel.setRightColor(Color.parseColor("#00a447"));
                lastNamePanel.setRightText(lastName);
            }

            Date bDate;
            if (!TextUtils.isEmpty(dateOfBirth)) {
                try {
                    // Parses the stored yyyyMMdd string and shows it again as MM/dd/yyyy. On a
                    // ParseException the row keeps its layout default and the screen continues.
                    bDate = apiDateFormat.parse(dateOfBirth);
                    birthPanel.setRightColor(Color.parseColor("#00a447"));
                    birthPanel.setRightText(displayDateFormat.format(bDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            switch (gender) {
                case 1:
                    genderPanel.setRightText(R.string.male);
                    genderPanel.setRightColor(Color.parseColor("#00a447"));
                    break;
                case 2:
                    genderPanel.setRightText(R.string.female);
                    genderPanel.setRightColor(Color.parseColor("#00a447"));
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(email)) {
                emailPanel.setRightColor(Color.parseColor("#00a447"));
                emailPanel.setRightText(email);
            }
            genderPopupView = getLayoutInflater().inflate(R.layout.gender_pop_win, null, false);
            // Built once and reused. It is 112dp square, and the final true makes it focusable, so
            // it takes focus and key events while shown.
            genderPopup = new PopupWindow(genderPopupView, DisplayUtils.dpToPx(this, 112), DisplayUtils.dpToPx(this, 112), true);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                UserInfoActivity.super.onBackPressed();
                break;
            case R.id.avatar_bar:
                Intent changeAvatarIntent = new Intent(UserInfoActivity.this, ChangeAvatarActivity.class);
                // The previous avatar URL is passed only when account info exists, so
                // ChangeAvatarActivity may receive no "prev_avatar" extra.
                if (AccountHelper.getInstance().accountInfo != null) {
                    changeAvatarIntent.putExtra("prev_avatar", AccountHelper.getInstance().getAvatarUrl());
                }
                // Request code 5 marks an avatar change in onActivityResult.
                startActivityForResult(changeAvatarIntent, 5);
                break;
            case R.id.nick_name: {
                Intent modifyNickNameIntent = new Intent(UserInfoActivity.this, ChangeUserInfoActivity.class);
                // Each edit sends a title_property (0 nickname, 1 first name, 2 last name, 5
                // email) and the current value as key_name. The request code (4, 1, 2, 3
                // respectively) is what onActivityResult uses to pick the row to update.
                modifyNickNameIntent.putExtra("title_property", 0);
                modifyNickNameIntent.putExtra("key_name", nickName);
                startActivityForResult(modifyNickNameIntent, 4);
                break;
            }
            case R.id.first_name: {
                Intent modifyFirstNameIntent = new Intent(UserInfoActivity.this, ChangeUserInfoActivity.class);
                modifyFirstNameIntent.putExtra("title_property", 1);
                modifyFirstNameIntent.putExtra("key_name", firstName);
                startActivityForResult(modifyFirstNameIntent, 1);
            }
            break;
            case R.id.last_name: {
                Intent modifyLastNameIntent = new Intent(UserInfoActivity.this, ChangeUserInfoActivity.class);
                modifyLastNameIntent.putExtra("title_property", 2);
                modifyLastNameIntent.putExtra("key_name", lastName);
                startActivityForResult(modifyLastNameIntent, 2);
            }
            break;
            case R.id.date_birth: {
                // The picker opens on today's date, not on the stored birthday.
                Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month is zero-based like Calendar's. Picking 5 March 1990
                        // gives month 2, and the date formats to "19900305" for the server and
                        // "03/05/1990" for display.
                        Calendar calendar = new GregorianCalendar(year, month, day);
                        Date date = calendar.getTime();
                        // Set before the request starts so the response callback can read it.
                        formattedBirthday = displayDateFormat.format(date);
                        modifyUserInfo(true, apiDateFormat.format(date));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));


                datePickerDialog.show();
            }
            break;
            case R.id.gender: {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int x, y;

                // Place the popup under the gender row, aligned to its end edge
                int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
                // In LTR, x sits 128dp left of the row's right edge, so the 112dp-wide popup ends
                // 16dp inside that edge. For example, at 3 pixels per dp, a row at left 0 that is
                // 1080 pixels wide gives x = 1080 - 384 = 696. In RTL, x is 16dp in from the row's
                // left edge.
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    x = location[0] + DisplayUtils.dpToPx(this, 16);
                } else {
                    x = location[0] + view.getMeasuredWidth() - DisplayUtils.dpToPx(this, 128);
                }
                // Places the popup 1dp below the bottom of the row.
                y = location[1] + view.getMeasuredHeight() + DisplayUtils.dpToPx(this, 1);
                genderPopup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
                // The listeners are attached on every show; setting them again replaces the
                // earlier ones.
                genderPopupView.findViewById(R.id.male).setOnClickListener(UserInfoActivity.this);
                genderPopupView.setOnTouchListener(new GenderPopupTouchListener(this));
                // Lets touches outside the popup close it as well.
                genderPopup.setOutsideTouchable(true);
                genderPopupView.findViewById(R.id.female).setOnClickListener(UserInfoActivity.this);
            }
            break;

            case R.id.male:
                // Closes the popup before saving, so it is gone even when the request is refused
                // offline.
                dismissGenderPopup();
                // When online, the row changes at once, without waiting for the request result.
                modifyUserInfo(false, "1");
                // Offline, modifyUserInfo has already shown the no-connectivity toast and
                // returned, so this check keeps the row from showing a value that was never sent.
                if (NetworkStateReceiver.getInstance().connected) {
                    genderPanel.setRightColor(Color.parseColor("#00a447"));
                    genderPanel.setRightText(R.string.male);
                }
                break;

            case R.id.female:
                dismissGenderPopup();
                // "2" is the female code, matching the gender extra read in onCreate.
                modifyUserInfo(false, "2");
                if (NetworkStateReceiver.getInstance().connected) {
                    genderPanel.setRightColor(Color.parseColor("#00a447"));
                    genderPanel.setRightText(R.string.female);
                }
                break;

            case R.id.verified_email: {
                Intent modifyEmailIntent = new Intent(UserInfoActivity.this, ChangeUserInfoActivity.class);
                modifyEmailIntent.putExtra("title_property", 5);
                modifyEmailIntent.putExtra("key_name", email);
                startActivityForResult(modifyEmailIntent, 3);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Static class that holds the activity explicitly. It dismisses the popup on any touch its
     * view receives and returns false, so the event is not consumed.
     */
    static final class GenderPopupTouchListener implements View.OnTouchListener {
        final UserInfoActivity mainPageActivity;

        GenderPopupTouchListener(UserInfoActivity mainPageActivity) {
            this.mainPageActivity = mainPageActivity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            mainPageActivity.dismissGenderPopup();
            return false;
        }
    }

    /**
     * Checks isShowing first, so with the popup already hidden it does nothing. It needs
     * genderPopup to be non-null, which holds once onCreate took the account branch.
     */
    final void dismissGenderPopup() {
        if (genderPopup.isShowing()) {
            genderPopup.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes follow onClick: 1 first name, 2 last name, 3 email, 4 nickname, 5 avatar.
        // Each case acts only on RESULT_OK and reads the new value from the "save_value" extra. An
        // empty value resets the row to the edit label in the placeholder color.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    firstName = data.getStringExtra("save_value");
                    if (TextUtils.isEmpty(firstName)) {
                        firstNamePanel.setRightText(getString(R.string.edit));
                        firstNamePanel.setRightColor(Color.parseColor("#9ca0ab"));
                    } else {
                        firstNamePanel.setRightText(firstName);
                        firstNamePanel.setRightColor(Color.parseColor("#00a447"));
                    }
                    setResult(RESULT_OK);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    lastName = data.getStringExtra("save_value");
                    if (TextUtils.isEmpty(lastName)) {
                        lastNamePanel.setRightText(getString(R.string.edit));
                        lastNamePanel.setRightColor(Color.parseColor("#9ca0ab"));
                    } else {
                        lastNamePanel.setRightText(lastName);
                        lastNamePanel.setRightColor(Color.parseColor("#00a447"));
                    }
                    setResult(RESULT_OK);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    email = data.getStringExtra("save_value");
                    if (TextUtils.isEmpty(email)) {
                        emailPanel.setRightText(getString(R.string.edit));
                        emailPanel.setRightColor(Color.parseColor("#9ca0ab"));
                    } else {
                        emailPanel.setRightText(email);
                        emailPanel.setRightColor(Color.parseColor("#00a447"));
                    }
                    setResult(RESULT_OK);
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    nickName = data.getStringExtra("save_value");
                    // The nickname is also stored in AccountHelper. The header shows it, or falls
                    // back to AccountHelper's display name when the nickname was cleared.
                    AccountHelper.getInstance().setNickName(nickName);
                    if (TextUtils.isEmpty(nickName)) {
                        nickNamePanel.setRightText(getString(R.string.edit));
                        nickNamePanel.setRightColor(Color.parseColor("#9ca0ab"));
                        userAccount.setText(AccountHelper.getInstance().getDisplayName());
                    } else {
                        nickNamePanel.setRightText(nickName);
                        nickNamePanel.setRightColor(Color.parseColor("#00a447"));
                        userAccount.setText(nickName);
                    }
                    setResult(RESULT_OK);
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    // Reads the URL again from AccountHelper rather than from the result intent.
                    String avatar = AccountHelper.getInstance().getAvatarUrl();
                    ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
                    if (imageLoader != null && !TextUtils.isEmpty(avatar)) {
                        imageLoader.loadImage(UserInfoActivity.this, avatar, avatarImage, R.drawable.avatar, R.drawable.avatar);
                    }
                    setResult(RESULT_OK);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Display form of the last picked birthday, written in onDateSet and read in onResponse.
     */
    String formattedBirthday;

    /**
     * isDate chooses the key: true sends value as "birthday" (yyyyMMdd), false sends it as
     * "gender" ("1" or "2"). Offline, it only shows a toast. The call is asynchronous, so its
     * callbacks run after this method returns.
     */
    final void modifyUserInfo(final boolean isDate, String value) {
        if (!NetworkStateReceiver.getInstance().connected) {
            ToastUtils.makeErrorText(this, getString(R.string.no_connectivity)).show();
            return;
        }

        String key;
        if (isDate) {
            key = "birthday";
        } else {
            key = "gender";
        }
        ApiService apiService = ApiFactory.createService(ApiService.class);
        // Only key and value are filled; the other two arguments are null.
        Call<BaseResponse<String>> call = apiService.modifyUserInfo(key, value, null, null);
        call.enqueue(new retrofit2.Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                BaseResponse<String> serverResult = response.body();
                // An HTTP error and an empty body both show the generic error toast.
                if (!response.isSuccessful() || serverResult == null) {
                    ToastUtils.makeErrorText(UserInfoActivity.this, getString(R.string.error)).show();
                } else {
                    // A parsed body whose bizCode is not 10000 shows the server's message and
                    // stops, so neither setResult nor the saved toast happens.
                    if (serverResult.bizCode != 10000) {
                        ToastUtils.makeErrorText(UserInfoActivity.this, serverResult.message).show();
                        return;
                    }
                    // The picked birthday is applied only after a birthday save.
                    if (isDate && !TextUtils.isEmpty(formattedBirthday)) {
                        birthPanel.setRightColor(Color.parseColor("#00a447"));
                        birthPanel.setRightText(formattedBirthday);
                    }
                    // Marks the result as changed for the caller, for gender as well as birthday.
                    setResult(RESULT_OK);
                    ToastUtils.makeText(UserInfoActivity.this, getString(R.string.saved)).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable throwable) {
                ToastUtils.makeErrorText(UserInfoActivity.this, getString(R.string.error)).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // genderPopup is null when onCreate finished early without an account number. Dismissing
        // it and dropping the reference keeps the popup window from outliving the activity.
        if (genderPopup != null) {
            genderPopup.dismiss();
            genderPopup = null;
        }
    }
}
