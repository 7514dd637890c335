/*
 * Renders a follow toggle whose pill background, label, icon tint and spinner colour depend on a
 * followed flag and on one of three colour schemes chosen by styled attributes. The constructor
 * reads sizes and theme flags and wires up the inflated icon, label and progress bar.
 * onSizeChanged then builds the rounded backgrounds, because their radius needs the final height,
 * and reapplies the current state through setFollowed. setFollowed and showLoading switch between
 * the labelled state and the spinner. The click handler from setFollowListener enters the spinner
 * state, and it stays there until setFollowed is called again.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.news.ArticleListContract.EmojiconStyleable;
import com.fentedex.news.util.DrawableUtils;
import com.fentedex.news.util.LayoutDirectionUtils;
import com.transsnet.news.more.R;

public class FollowButton extends LinearLayout {
    /**
     * setFollowed writes this flag, and showLoading and every size change read it. Assigning it
     * directly changes nothing on screen until the next setFollowed call or resize.
     */
    public boolean followed;
    private View contentView;
    private ImageView iconView;
    private TextView textView;

    /**
     * All four backgrounds stay null until the first onSizeChanged, because their corner radius is
     * half the measured height.
     */
    private GradientDrawable followedBackground;
    private GradientDrawable followedPressedBackground;
    private GradientDrawable unfollowBackground;
    private GradientDrawable unfollowPressedBackground;

    /**
     * textSize and iconMarginEnd are in pixels. The two theme flags select the colour scheme, and
     * dark wins when both are set.
     */
    private float textSize;
    private float iconMarginEnd;
    private boolean darkTheme;
    private boolean lightTheme;
    
    /**
     * These initial colours, and the two progress colours below, last only until the first
     * onSizeChanged, where every theme branch assigns all five of them.
     */
    int unfollowTextColor = Color.WHITE;
    /**
     * Field initialisers run after the LinearLayout constructor returns, so getResources() already
     * has a context here.
     */
    int followedTextColor = getResources().getColor(R.color.bluey_grey);
    int iconColor = Color.WHITE;

    private ProgressBar progressBar;
    int progressColorUnfollowed = Color.WHITE;
    int progressColorFollowed = Color.WHITE;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without an AttributeSet none of these are read, so textSize and iconMarginEnd stay 0 and
        // both theme flags stay false, which selects the default scheme.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, EmojiconStyleable.FollowButton);
            // On a density 2.0 screen the 12dp fallback becomes 24 px and the 4dp fallback becomes
            // 8 px.
            textSize = typedArray.getDimension(R.styleable.FollowButton_follow_title_size, dpToPx(getContext(), 12));
            iconMarginEnd = typedArray.getDimension(R.styleable.FollowButton_follow_icon_margin_end, dpToPx(getContext(), 4));
            darkTheme = typedArray.getBoolean(R.styleable.FollowButton_follow_theme_dark, false);
            lightTheme = typedArray.getBoolean(R.styleable.FollowButton_follow_theme_light, false);
            typedArray.recycle();
        }
        // With this as root, inflate attaches the layout to the button and returns the button
        // itself, so contentView is this view and the state backgrounds sit behind all children.
        contentView = inflate(context, R.layout.layout_follow_button, this);
        iconView = contentView.findViewById(R.id.imageView);
        TextView textEntirety = contentView.findViewById(R.id.follow_text);
        
        // The cast requires the icon's parent in layout_follow_button to be a ConstraintLayout;
        // any other parent type would throw ClassCastException here.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.setMarginEnd((int) iconMarginEnd);
        iconView.setLayoutParams(layoutParams);

        textView = textEntirety;
        // The size is passed as pixels because getDimension has already converted it; passing it
        // as sp would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        
        // setFollowed hides this spinner and showLoading shows it.
        progressBar = contentView.findViewById(com.facebook.R.id.progress_bar);
    }

    /**
     * Pins the pivot to the bottom-end corner (bottom-right, or bottom-left in right-to-left
     * layouts), so scale animations on the button grow from that corner. The backgrounds are
     * rebuilt on every size change because the radius is half the height: a 60 px tall button gets
     * 30 px corners, which makes a full pill.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (LayoutDirectionUtils.isRightToLeft(getContext())) {
            setPivotX(0);
            setPivotY(h);
        } else {
            setPivotY(h);
            setPivotX(w);
        }
        // Dark is tested first, so it wins over light when both attributes are true.
        if (darkTheme) {
            int normalSolid = Color.parseColor("#19ffffff");
            int normalStroke = Color.WHITE;

            int selectedSolid = Color.parseColor("#33ffffff");
            int selectedStroke = Color.parseColor("#33ffffff");
            float corner = h / 2f;
            followedBackground = createRoundBackground(normalSolid, normalStroke, corner);
            followedPressedBackground = createRoundBackground(selectedSolid, selectedStroke, corner);

            normalSolid = getResources().getColor(R.color.lightish_red);
            normalStroke = Color.parseColor("#ca203a");
            selectedSolid = getResources().getColor(R.color.lightish_red);
            selectedStroke = Color.parseColor("#ca203a");
            unfollowBackground = createRoundBackground(normalSolid, selectedSolid, corner);
            unfollowPressedBackground = createRoundBackground(normalStroke, selectedStroke, corner);

            iconColor = Color.WHITE;
            
            progressColorFollowed = Color.GRAY;
            progressColorUnfollowed = Color.WHITE;

            unfollowTextColor = Color.WHITE;
            followedTextColor = getResources().getColor(R.color.bluey_grey);
            
            // Reapplies the current state so the new drawables and colours take effect. A
            // setFollowed call made before the first layout ran with null backgrounds.
            setFollowed(followed);
        } else if (lightTheme) {
            int normalSolid = getResources().getColor(R.color.pale_grey_two);
            int normalStroke = Color.parseColor("#dcdee5");

            int selectedSolid = Color.parseColor("#dcdee5");
            int selectedStroke = Color.parseColor("#dcdee5");
            float corner = h / 2f;
            followedBackground = createRoundBackground(normalSolid, normalStroke, corner);
            followedPressedBackground = createRoundBackground(selectedSolid, selectedStroke, corner);

            normalSolid = getResources().getColor(R.color.lightish_red);
            normalStroke =  Color.parseColor("#ca203a");
            selectedSolid = getResources().getColor(R.color.lightish_red);
            selectedStroke = Color.parseColor("#ca203a");
            unfollowBackground = createRoundBackground(normalSolid, selectedSolid, corner);
            unfollowPressedBackground = createRoundBackground(normalStroke, selectedStroke, corner);

            iconColor = Color.WHITE;

            progressColorFollowed = Color.GRAY;
            progressColorUnfollowed = Color.WHITE;

            unfollowTextColor = Color.WHITE;
            followedTextColor = getResources().getColor(R.color.bluey_grey);
            setFollowed(followed);
        } else {
            // In the default scheme, unfollowed is a white pill with a 1dp red outline and red
            // text and icon, and pressing it fills it with lightish_red_014.
            iconColor = getResources().getColor(R.color.lightish_red);
            int normalSolid = getResources().getColor(R.color.pale_grey_two);
            int normalStroke =  Color.parseColor("#dcdee5");
            int selectedSolid = Color.parseColor("#dcdee5");
            int selectedStroke = Color.parseColor("#dcdee5");
            float corner = h / 2f;
            followedBackground = createRoundBackground(normalSolid, normalStroke, corner);
            followedPressedBackground = createRoundBackground(selectedSolid, selectedStroke, corner);

            normalStroke = getResources().getColor(R.color.lightish_red);
            selectedSolid = getResources().getColor(R.color.lightish_red_014);
            selectedStroke = getResources().getColor(R.color.lightish_red);
            unfollowBackground = createRoundBackground(Color.WHITE, normalStroke, corner);
            unfollowPressedBackground = createRoundBackground(selectedSolid, selectedStroke, corner);

            unfollowTextColor = getResources().getColor(R.color.lightish_red);
            followedTextColor = getResources().getColor(R.color.bluey_grey);

            progressColorFollowed = Color.GRAY;
            progressColorUnfollowed = getResources().getColor(R.color.lightish_red);
            setFollowed(followed);
        }
    }

    /**
     * Restores the labelled state, which ends any spinner started by showLoading, then applies the
     * background pair, text colour and label for the flag. Followed hides the icon and clears its
     * drawable; unfollowed shows the follow icon tinted with iconColor.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
        // Both views are made visible first because showLoading leaves them INVISIBLE; the
        // followed branch then hides the icon again.
        iconView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(GONE);
        if (followed) {
            setStateBackground(contentView, followedBackground, followedPressedBackground);
            textView.setTextColor(followedTextColor);
            textView.setText(getContext().getString(R.string.following));
            iconView.setVisibility(View.GONE);
            iconView.setImageDrawable(null);
        } else {
            iconView.setVisibility(View.VISIBLE);
            setStateBackground(contentView, unfollowBackground, unfollowPressedBackground);
            textView.setTextColor(unfollowTextColor);
            textView.setText(getContext().getString(R.string.follow));
            // The tint is recomputed on every call, so the iconColor set by the latest
            // onSizeChanged is picked up here.
            Drawable icon = DrawableUtils.tintDrawable(getContext(), R.drawable.ic_ico_follow, iconColor);
            iconView.setImageDrawable(icon);
        }
    }

    public interface FollowListener {

    }

    /**
     * Each click switches the button to the spinner state, and it stays there until setFollowed is
     * called.
     */
    public void setFollowListener(FollowListener listener) {
        setOnClickListener(view -> {
                    showLoading();
        });
    }
    
    /**
     * Tints the spinner to the colour for the current flag, which is grey when followed in every
     * theme. SRC_IN keeps the drawable's shape and replaces its colour. Icon and label become
     * INVISIBLE rather than GONE, so the button keeps its measured size while loading.
     */
    public final void showLoading() {
        if (followed) {
            progressBar.getIndeterminateDrawable().setColorFilter(progressColorFollowed, PorterDuff.Mode.SRC_IN);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(progressColorUnfollowed, PorterDuff.Mode.SRC_IN);
        }

        iconView.setVisibility(INVISIBLE);
        textView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * StateListDrawable uses the first entry that matches, so the pressed entry is added first. A
     * negative attribute id matches when that state is absent.
     */
    private static void setStateBackground(View v, Drawable normal, Drawable pressed) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(new int[] {-android.R.attr.state_pressed}, normal);
        v.setBackground(stateListDrawable);
    }


    /**
     * Each call returns a new instance, so every state list owns its drawables. The stroke is
     * always 1dp wide.
     */
    private GradientDrawable createRoundBackground(int solid, int stroke, float cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(solid);
        gradientDrawable.setStroke(dpToPx(getContext(), 1), stroke);
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 1dp gives 1.5 +
     * 0.5 = 2 px and 3dp gives 4.5 + 0.5 = 5 px.
     */
    private static int dpToPx(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
