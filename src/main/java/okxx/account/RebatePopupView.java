/*
 * Builds a fixed-size popup, sized from dimension resources, that stacks a rebate list, a centred
 * notice text and a wide exchange button from top to bottom. initViews creates the children once,
 * and onMeasure ignores the parent's specs. onLayout centres each child horizontally and stacks
 * the tip and button under the list.
 */
package okxx.account;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class RebatePopupView extends StyledViewGroup {

  /**
   * The list band is 7/12 and the tip 1/5 of the popup height; a popupHeight of 1200 gives
   * listHeight 700 and hintHeight 240.
   */
  public final int popupWidth = (int) ResourceUtil.getDimension(getContext(),
          "bok_dimen_rebate_center_exchange_rebate_width"),
      popupHeight = (int) ResourceUtil.getDimension(getContext(),
          "bok_dimen_rebate_center_exchange_rebate_height"),
      listHeight = popupHeight * 7 / 12, hintHeight = popupHeight / 5;

  public final RecyclerView rebateList = new RecyclerView(getContext());
  public final TextView tipText = new TextView(getContext());
  public final Button exchangeButton = new Button(getContext());

  public RebatePopupView(Context context) {
    super(context);
    initViews();
  }

  @Override public void applyStyle() {
    setBackgroundResource(
        ResourceUtil.getDrawableId(getContext(), "bok_png_popup_window"));
    // Runs after setBackgroundResource so any padding taken from the background drawable is
    // cleared.
    setPadding(0, 0, 0, 0);
  }

  @Override public void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
    // The list is centred on the middle of the top listHeight band, so as its wrap-content height
    // grows its top moves up.
    layoutAt(rebateList, popupWidth / 2 - rebateList.getMeasuredWidth() / 2,
        listHeight / 2 - rebateList.getMeasuredHeight() / 2);
    // The tip sits flush under the list and the button 5dp under the tip, so both follow the
    // list's measured height.
    layoutAt(tipText, popupWidth / 2 - tipText.getMeasuredWidth() / 2,
        rebateList.getBottom());
    layoutAt(exchangeButton, popupWidth / 2 - exchangeButton.getMeasuredWidth() / 2,
        tipText.getBottom() + dpToPx(5));
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureChild(rebateList);
    measureChild(tipText);
    measureChild(exchangeButton);
    setMeasuredDimension(popupWidth, popupHeight);
  }

  public final void initViews() {
    // Only the width is fixed here; the list's height wraps its content.
    rebateList.setLayoutParams(
        new SizedLayoutParams(popupWidth - dpToPx(16), WRAP_CONTENT));
    addView(rebateList);
    tipText.setLayoutParams(new SizedLayoutParams(popupWidth - dpToPx(16), hintHeight));
    tipText.setGravity(Gravity.CENTER);
    tipText.setTextColor(Color.parseColor(
        ResourceUtil.getColorString(getContext(), "bok_color_dark_grey")));
    tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
    tipText.setText(
        "温馨提示：我们将在24小时内将您兑换的红包发放到您绑定的支付宝中，没有实名开通支付宝支付的用户将无法领取，每天不能超过3次。");
    addView(tipText);
    addStyledButton(exchangeButton, popupWidth - dpToPx(46),
        ResourceUtil.getStringByName(getContext(), "bok_string_exchange"));
  }
}
