/*
 * Draws a fixed-size card with a bold title, an amount and unit beside it, an exchange button, a
 * thin divider, and a hint line with a companion rule label below. The child views are created as
 * fields, then added and styled once in initViews from the constructor. They are measured in
 * onMeasure and placed in onLayout. onLayout places most children relative to the bounds of ones
 * already placed, so both its call order and the earlier measure pass matter.
 */
package okxx.account;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class RebateBalanceView extends StyledViewGroup {

  /**
   * Field initializers run before either constructor body, so this screen-based width and
   * columnWidth below are defaults that the two-argument constructor overwrites.
   */
  public int contentWidth = getResources().getDisplayMetrics().widthPixels - dpToPx(20);
  public final int viewHeight = dpToPx(80);
  /**
   * Width given to the exchange button; for example, a contentWidth of 500 with dpToPx(6)
   * returning 12 gives 500 / 5 - 12 = 88.
   */
  public int columnWidth = contentWidth / 5 - dpToPx(6);

  public final TextView titleText = new TextView(getContext()), amountText = new TextView(getContext()), unitText =
      new TextView(getContext());
  public final Button exchangeButton = new Button(getContext());
  public final View divider = new View(getContext());
  public final TextView hintText = new TextView(getContext()), ruleText = new TextView(getContext());

  public RebateBalanceView(Context context) {
    super(context);
    initViews();
  }

  public RebateBalanceView(Context context, int contentWidth) {
    super(context);
    this.contentWidth = contentWidth;
    // Recomputed here because the initializer used the default contentWidth; without it the button
    // would be sized from the screen width.
    this.columnWidth = contentWidth / 5 - dpToPx(6);
    initViews();
  }

  @Override public void applyStyle() {
    setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_dialog_bg"));
  }

  @Override public void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
    layoutAt(titleText, dpToPx(2), dpToPx(10));
    // Amount and unit share the title's bottom edge: subtracting each one's measured height from
    // titleText.getBottom() gives a top that lines its bottom up with the title's.
    layoutAt(amountText, titleText.getRight() + smallPadding,
        titleText.getBottom() - amountText.getMeasuredHeight());
    layoutAt(unitText, amountText.getRight() + smallPadding,
        titleText.getBottom() - unitText.getMeasuredHeight());
    // The top is the title's vertical centre minus half the button height, which centres the
    // button on the title's row.
    layoutAligned(exchangeButton, smallPadding,
        titleText.getBottom() - titleText.getMeasuredHeight() / 2
            - exchangeButton.getMeasuredHeight() / 2, true);
    layoutAt(divider, contentWidth / 2 - divider.getMeasuredWidth() / 2,
        titleText.getBottom() + dpToPx(10));
    layoutAt(hintText, titleText.getLeft(), divider.getBottom() + dpToPx(10));
    layoutAt(ruleText, hintText.getRight() + smallPadding,
        hintText.getBottom() - hintText.getMeasuredHeight() / 2
            - ruleText.getMeasuredHeight() / 2);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureChild(titleText);
    measureChild(amountText);
    measureChild(unitText);
    measureChild(exchangeButton);
    measureChild(divider);
    measureChild(hintText);
    measureChild(ruleText);
    // The incoming specs do not affect this view's own size, so parents always get contentWidth by
    // viewHeight whatever space they offer.
    setMeasuredDimension(contentWidth, viewHeight);
  }

  public final void initViews() {
    addLabel(titleText,
        ResourceUtil.getStringByName(getContext(), "bok_string_rebate_balance"));
    titleText.setTypeface(Typeface.DEFAULT_BOLD);
    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
    titleText.setTextColor(Color.BLACK);
    amountText.setLayoutParams(new SizedLayoutParams(WRAP_CONTENT, WRAP_CONTENT));
    amountText.setGravity(Gravity.CENTER);
    amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
    amountText.setTextColor(baseColor);
    addView(amountText);
    addLabel(unitText, "元");
    addSmallButton(exchangeButton, columnWidth,
        ResourceUtil.getStringByName(getContext(), "bok_string_exchange"));
    // The divider is 1dp tall and spans contentWidth less 10dp; onLayout centres it using this
    // measured width.
    divider.setLayoutParams(new SizedLayoutParams(contentWidth - dpToPx(10), dpToPx(1)));
    divider.setBackgroundColor(Color.parseColor(
        ResourceUtil.getColorString(getContext(), "bok_color_grey")));
    addView(divider);
    addLabel(hintText, "剩余任务可获得奖金总额:");
    hintText.setTypeface(Typeface.DEFAULT_BOLD);
    hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
    hintText.setTextColor(baseColor);
    addLabel(ruleText, "");
    ruleText.setTypeface(Typeface.DEFAULT_BOLD);
    ruleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
    ruleText.setTextColor(baseColor);
  }
}
