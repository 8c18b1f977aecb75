/*
 * Builds one rebate row: a bold amount label stacked above a condition label, with a small action
 * button centred vertically beside them, on the row's own background drawable. Widths come from
 * the screen width at construction, and in landscape only half the screen is used. onMeasure sets
 * the row height from the two labels, and onLayout reuses that height to centre the button, so
 * measure must run before layout.
 */
package com.obmetro.okgame.in.widget.bokviewgroup.rebate.adpter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class BokRebateContentAdapterViewGroup extends StyledViewGroup {
    /**
     * Screen width minus 24dp. For a 1080px screen at density 3 this is 1080 − 72 = 1008px. Field
     * initializers run after super(), so getResources() is available here.
     */
    public int contentWidth = getResources().getDisplayMetrics().widthPixels - dpToPx(24);
    public int itemHeight = dpToPx(80);
    /**
     * One fifth of the content width less 6dp, used as the button width. From 1008px: 1008 / 5 =
     * 201, minus 18 gives 183px.
     */
    public int columnWidth = contentWidth / 5 - dpToPx(6);

    public final TextView amountText;
    public final TextView conditionText;
    public final Button bindButton;

    public BokRebateContentAdapterViewGroup(Context context) {
        super(context);
        // Must run before initViews so the button is created with the orientation-adjusted column
        // width. The widths are not recomputed if the orientation changes later.
        adjustForOrientation();
        amountText = new TextView(getContext());
        conditionText = new TextView(getContext());
        bindButton = new Button(getContext());
        initViews();
    }

    public BokRebateContentAdapterViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        adjustForOrientation();
        amountText = new TextView(getContext());
        conditionText = new TextView(getContext());
        bindButton = new Button(getContext());
        initViews();
    }

    /**
     * In landscape both widths are redone from half the screen width, and portrait keeps the
     * initializer values. Example: a 2340px landscape screen at density 3 gives 1170 − 72 = 1098,
     * and column 219 − 18 = 201.
     */
    public final void adjustForOrientation() {
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentWidth = getResources().getDisplayMetrics().widthPixels / 2 - dpToPx(24);
            columnWidth = contentWidth / 5 - dpToPx(6);
        }
    }

    @Override
    public void applyStyle() {
        setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_rebate_item_bg"));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // amountText is placed first because conditionText's position is read from amountText's
        // left and bottom edges.
        layoutAt(amountText, 0, dpToPx(2));
        layoutAt(conditionText, amountText.getLeft(), amountText.getBottom());
        // itemHeight here is the value last set by onMeasure, so the button is centred on the
        // label stack rather than the 80dp default.
        layoutAligned(bindButton, smallPadding, itemHeight/2 - bindButton.getMeasuredHeight()/2, true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(amountText);
        measureChild(conditionText);
        measureChild(bindButton);
        // Example: labels of 60px and 90px at density 3 give 60 + 90 + 15 = 165px.
        itemHeight = amountText.getMeasuredHeight() + conditionText.getMeasuredHeight() + dpToPx(5);
        int minHeight = dpToPx(45);
        // Width ignores the incoming spec, and height never falls below 45dp.
        setMeasuredDimension(contentWidth, Math.max(itemHeight, minHeight));
    }

    public final void initViews() {
        amountText.setText("1元");
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        amountText.setTextColor(baseColor);
        amountText.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        amountText.setLayoutParams(new SizedLayoutParams(SizedLayoutParams.WRAP_CONTENT, SizedLayoutParams.WRAP_CONTENT));
        amountText.setGravity(Gravity.CENTER);
        amountText.setTypeface(Typeface.DEFAULT_BOLD);
        addView(amountText);

        conditionText.setText("等级满10级可领取");
        conditionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        conditionText.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        conditionText.setLayoutParams(new SizedLayoutParams(SizedLayoutParams.WRAP_CONTENT, SizedLayoutParams.WRAP_CONTENT));
        conditionText.setGravity(Gravity.CENTER);
        conditionText.setTextColor(Color.parseColor("#313131"));
        conditionText.setMaxLines(5);
        conditionText.setEllipsize(TextUtils.TruncateAt.END);
        addView(conditionText);
        addSmallButton(bindButton, columnWidth, ResourceUtil.getStringByName(getContext(), "bok_string_rebate_bind_go"));
    }
}
