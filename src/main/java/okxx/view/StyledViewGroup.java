/*
 * Serves as the abstract base for hand-built layouts. It derives shared dp sizes and theme colors
 * and offers helpers that style a child, give it SizedLayoutParams and add it. Its own measure
 * helper, measureChild, turns each child's layout params into a measure spec. Subclasses create
 * children as fields, add them with these helpers, call super.onMeasure and then measureChild for
 * each child, and place children in onLayout with layoutAt or layoutAligned. applyStyle is the one
 * abstract hook, and it runs at the end of every constructor.
 */
package okxx.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmetro.okgame.out.BOkApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdk.util.ResourceUtil;
import sdk.util.ToastUtils;

public abstract class StyledViewGroup extends ViewGroup {

    /**
     * Every dp size here goes through dpToPx, which reads the system display metrics, so the sizes
     * are ready before the constructor body runs.
     */
    public final int elevationPx = dpToPx(2);


    /**
     * Colors are looked up by resource name and parsed with Color.parseColor, which throws
     * IllegalArgumentException if the string is not a valid color.
     */
    public final int baseColor = Color.parseColor(ResourceUtil.getColorString(getContext(), "bok_color_base"));
    public final int greyColor = Color.parseColor(ResourceUtil.getColorString(getContext(), "bok_color_grey"));
    public final int darkGreyColor = Color.parseColor(ResourceUtil.getColorString(getContext(), "bok_color_dark_grey"));
    public final int inputHeight = dpToPx(35);
    public final int buttonHeight = dpToPx(30);
    public final int smallButtonHeight = dpToPx(25);
    public final int smallPadding = dpToPx(3);
    public final int iconSize = dpToPx(30);
    public final int titleHeight = dpToPx(45);
    public final int verticalPadding = dpToPx(2);

    /**
     * This is called last in each constructor, after this class's fields are set but before any
     * subclass field initializer or constructor body runs, so overrides still see subclass fields
     * as null or zero.
     */
    public abstract void applyStyle();

    public StyledViewGroup(Context context) {
        // A null context is replaced with BOkApplication.context, so getContext() in the field
        // initializers and helpers has a value.
        super(context != null ? context : BOkApplication.context);
        applyStyle();
    }

    public StyledViewGroup(Context context, AttributeSet attrs) {
        super(context != null ? context : BOkApplication.context, attrs);
        applyStyle();
    }

    public StyledViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context != null ? context : BOkApplication.context, attrs, defStyle);
        applyStyle();
    }

    /**
     * The fixed width, inputHeight and input background match the fields built by addInput and
     * addPaddedInput.
     */
    public void addFieldText(TextView textView, int width, String text) {
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(darkGreyColor);
        textView.setPadding(verticalPadding, verticalPadding, verticalPadding, verticalPadding);
        textView.setLayoutParams(new SizedLayoutParams(width, inputHeight));
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_bg_input"));
        addView(textView);
    }

    /**
     * The width is fixed but the height wraps, so the measured height comes from an AT_MOST spec
     * bounded by this view's measured height.
     */
    public void addAccountInfo(TextView textView, int width, String text, int color) {
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setTextColor(color);
        textView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        textView.setLayoutParams(new SizedLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_account_info_bg"));
        addView(textView);
    }

    /**
     * Unlike addInput, padding is only on the left and gravity is vertical-center only, so the
     * text starts at the left edge instead of being centered.
     */
    public void addPaddedInput(EditText editText, int width, String hint) {
        editText.setLayoutParams(new SizedLayoutParams(width, inputHeight));
        editText.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_bg_input"));
        editText.setTextColor(darkGreyColor);
        editText.setHint(hint);
        editText.setHintTextColor(greyColor);
        editText.setPadding(smallPadding, 0, 0, 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(editText);
    }

    public void addInput(EditText editText, int width, String hint) {
        editText.setLayoutParams(new SizedLayoutParams(width, inputHeight));
        editText.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_bg_input"));
        editText.setTextColor(darkGreyColor);
        editText.setHint(hint);
        editText.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        editText.setGravity(Gravity.CENTER);
        editText.setHintTextColor(greyColor);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(editText);
    }

    /**
     * Builds a 30dp-high filled button with white text; addSmallButton differs only in its 25dp
     * height and 13sp text.
     */
    public void addStyledButton(Button button, int width, String text) {
        button.setLayoutParams(new SizedLayoutParams(width, buttonHeight));
        button.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_ensure_bg"));
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        button.setGravity(Gravity.CENTER);
        setElevation(button);
        addView(button);
    }

    public void addSmallButton(Button button, int width, String text) {
        button.setLayoutParams(new SizedLayoutParams(width, smallButtonHeight));
        button.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_ensure_bg"));
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setElevation(button);
        addView(button);
    }

    /**
     * Takes the child to raise, unlike View.setElevation. Elevation exists only from API 21, so
     * older devices get a flat button.
     */
    public void setElevation(View button) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setElevation(elevationPx);
        }
    }

    public void addIcon(ImageView icon, String drawableName) {
        icon.setLayoutParams(new SizedLayoutParams(iconSize, iconSize));
        icon.setImageDrawable(getDrawableByName(drawableName));
        addView(icon);
    }

    /**
     * The width is used for both sides, which gives a square icon.
     */
    public void addIconWithSize(ImageView icon, int width, String drawableName) {
        icon.setLayoutParams(new SizedLayoutParams(width, width));
        icon.setImageDrawable(getDrawableByName(drawableName));
        addView(icon);
    }

    public int getContentHeight() {
        return 0;
    }

    /**
     * The width wraps the text, bounded by this view's measured width in measureChild. The height
     * is fixed at titleHeight, so layouts can center icons on it.
     */
    public void addTitle(TextView titleView, String text) {
        titleView.setText(text);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setTextColor(baseColor);
        titleView.setLayoutParams(new SizedLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight));
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
    }

    public void addIconButton(ImageButton button, String resId) {
        button.setLayoutParams(new SizedLayoutParams(iconSize, iconSize));
        // The drawable is set as the background, so it is stretched to the 30dp square instead of
        // being scaled like an image source.
        button.setBackground(getDrawableByName(resId));
        addView(button);
    }

    /**
     * Uses the child's measured size, so it is only valid after measureChild has run for that
     * child.
     */
    public void layoutAt(View child, int left, int top) {
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /**
     * Lays out the child at the given top; with alignRight the margin is taken from the right edge.
     */
    public void layoutAligned(View child, int margin, int top, boolean alignRight) {
        if (alignRight) {
            // Right alignment uses this view's measured width, so it follows the size set in
            // onMeasure, not the l and r passed to onLayout.
            layoutAt(child, getMeasuredWidth() - child.getMeasuredWidth() - margin, top);
            return;
        }
        child.layout(margin, top, margin + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /**
     * ViewGroup requires onLayout; this empty default leaves children unplaced, so each subclass
     * must position its own.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public final int dpToPx(int dp) {
        // The result is rounded to the nearest pixel: 30dp at density 2.75 gives 82.5, plus 0.5 is
        // 83.0, truncated to 83.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    public final Drawable getDrawableByName(String name) {
        return getResources().getDrawable(ResourceUtil.getDrawableId(getContext(), name));
    }

    /**
     * Unlike addFieldText, both dimensions wrap the text and no background is set.
     */
    public void addLabel(TextView textView, String text) {
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(darkGreyColor);
        textView.setPadding(verticalPadding, verticalPadding, verticalPadding, verticalPadding);
        textView.setLayoutParams(new SizedLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }

    /**
     * Limits the input to 20 characters and strips everything that is not a letter or digit.
     */
    public void addAlphaNumericWatcher(final EditText input) {
        if (input == null) {
            return;
        }

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Reads the field's current text rather than the callback's CharSequence, so the
                // checks cover the whole content.
                String editData = input.getText().toString();
                // setText re-enters this method. For example, 21 characters with a dash at
                // position 5 are cut to 20, and the nested pass strips the dash, leaving 19.
                if (editData.length() > 20) {
                    String newStr = editData.substring(0, 20);
                    input.setText(newStr);
                    // The re-entrant pass may have filtered the text shorter than newStr.
                    input.setSelection(input.getText().length());
                    ToastUtils.showToast(getContext(), "字符个数不能超过20个");
                    return;
                }
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(editData);
                String newStr = m.replaceAll("").trim();
                // Writing back only on a change lets the nested call from setText see equal text
                // and return, so the recursion stops after one level.
                if (!editData.equals(newStr)) {
                    input.setText(newStr);
                    input.setSelection(newStr.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Wrap-content children are bounded by this view's current measured size, so call this only
     * after super.onMeasure or setMeasuredDimension has set one.
     */
    public final void measureChild(View child) {
        child.measure(measureWidthSpec(child, StyledViewGroup.this), measureHeightSpec(child,
                StyledViewGroup.this));
    }

    public final int measureWidthSpec(View child, ViewGroup parent) {
        int childWidthSpec;
        int childWidth = child.getLayoutParams().width;
        // WRAP_CONTENT becomes AT_MOST the parent's measured width, and zero is rejected. A
        // positive width becomes an EXACTLY spec of that many pixels; for example, 80dp at density
        // 2 gives EXACTLY 160.
        switch (childWidth) {
            case ViewGroup.LayoutParams.WRAP_CONTENT: {
                int maxWidth = parent.getMeasuredWidth();
                childWidthSpec = makeWrapSpec(maxWidth);
                break;
            }
            case 0:
                throw new IllegalArgumentException("width must be not zero");
            default:
                childWidthSpec = makeExactSpec(childWidth);
                break;
        }
        return childWidthSpec;
    }

    public final int makeExactSpec(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    public final int makeWrapSpec(int maxWidth) {
        return MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
    }

    public final int measureHeightSpec(View child, ViewGroup parent) {
        int childHeightSpec;
        int childHeight = child.getLayoutParams().height;
        // Applies the same rules as measureWidthSpec to the height, bounded by the parent's
        // measured height.
        switch (childHeight) {
            case ViewGroup.LayoutParams.WRAP_CONTENT: {
                int maxHeight = parent.getMeasuredHeight();
                childHeightSpec = makeWrapSpec(maxHeight);
                break;
            }
            case 0:
                throw new IllegalArgumentException("height must be not zero");
            default:
                childHeightSpec = makeExactSpec(childHeight);
                break;
        }
        return childHeightSpec;
    }

    /**
     * Each call creates and adds a new check box at its wrapped size, so the caller keeps the
     * returned view and positions it in onLayout.
     */
    public final CheckBox getCheckbox() {
        CheckBox check = new CheckBox(getContext());
        check.setLayoutParams(new SizedLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(check);
        return check;
    }

    /**
     * Each call adds a new text view; it differs from getReadAndAgreeTextView only in its string
     * and its base color.
     */
    public final TextView getProtocolTextView() {
        TextView protocolTv = new TextView(getContext());
        protocolTv.setLayoutParams(new SizedLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        protocolTv.setText(ResourceUtil.getStringByName(getContext(), "bok_string_user_register_protocol_text"));
        protocolTv.setPadding(0, verticalPadding, 0, verticalPadding);
        protocolTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        protocolTv.setTextColor(baseColor);
        addView(protocolTv);
        return protocolTv;
    }

    public final TextView getReadAndAgreeTextView() {
        TextView protocolTv = new TextView(getContext());
        protocolTv.setLayoutParams(new SizedLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        protocolTv.setText(ResourceUtil.getStringByName(getContext(), "bok_string_protocol_agree_text"));
        protocolTv.setPadding(0, verticalPadding, 0, verticalPadding);
        protocolTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        protocolTv.setTextColor(darkGreyColor);
        addView(protocolTv);
        return protocolTv;
    }
}
