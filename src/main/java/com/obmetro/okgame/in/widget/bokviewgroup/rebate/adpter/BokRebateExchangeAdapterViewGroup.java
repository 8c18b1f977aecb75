/*
 * Builds one selectable exchange option: a checkbox with a bold value label to its right, in a
 * cell whose size comes from dimension resources. The checkbox's right edge sits at half of
 * exchangeWidth, and the label is centred on the checkbox's vertical midline.
 */
package com.obmetro.okgame.in.widget.bokviewgroup.rebate.adpter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class BokRebateExchangeAdapterViewGroup extends StyledViewGroup {
    /**
     * Half of the dimension resource, read once per instance after super() has set the context.
     */
    public final int exchangeWidth = ((int) ResourceUtil.getDimension(getContext(), "bok_dimen_rebate_center_exchange_rebate_width")) / 2;
    public final int itemHeight = ((int) ResourceUtil.getDimension(getContext(), "bok_dimen_rebate_center_page_type_item_height"));

    public final CheckBox checkBox;
    public final TextView valueText;

    public BokRebateExchangeAdapterViewGroup(Context context) {
        super(context);
        checkBox = new CheckBox(getContext());
        valueText = new TextView(getContext());
        initViews();
    }

    public BokRebateExchangeAdapterViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkBox = new CheckBox(getContext());
        valueText = new TextView(getContext());
        initViews();
    }

    @Override
    public void applyStyle() {
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The checkbox ends at exchangeWidth / 2, so its left edge is that point minus its own
        // width. It is centred vertically in itemHeight.
        layoutAt(checkBox, exchangeWidth / 2 - checkBox.getMeasuredWidth(), itemHeight / 2 - checkBox.getMeasuredHeight() / 2);
        // The checkbox bottom minus half its height is its vertical centre. For example,
        // itemHeight 100 and a checkbox 40 high give top 30, bottom 70 and centre 50, so a 60px
        // label starts at 20.
        layoutAt(valueText, checkBox.getRight(), checkBox.getBottom() - checkBox.getMeasuredHeight() / 2 - valueText.getMeasuredHeight() / 2);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(checkBox);
        measureChild(valueText);
        // The size is fixed from resources whatever the measure specs ask for.
        setMeasuredDimension(exchangeWidth, itemHeight);
    }

    public final void initViews() {
        checkBox.setLayoutParams(new SizedLayoutParams(SizedLayoutParams.WRAP_CONTENT, SizedLayoutParams.WRAP_CONTENT));
        addView(checkBox);
        // The label is asked to be as tall as the cell, with its text centred by gravity.
        valueText.setLayoutParams(new SizedLayoutParams(SizedLayoutParams.WRAP_CONTENT, itemHeight));
        valueText.setText("5元");
        valueText.setTypeface(Typeface.DEFAULT_BOLD);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueText.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        valueText.setGravity(Gravity.CENTER);
        valueText.setTextColor(baseColor);
        addView(valueText);
    }


}
