/*
 * Shows a real-name verification form: two centred inputs, with either a verify button or a
 * success label below them in the same slot, chosen by the button's visibility. Sizes are set once
 * in the constructor from the screen and orientation, before initViews builds the children with
 * them. onMeasure reports that fixed size.
 */
package okxx.realname;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;

/** 实名认证页的内容视图 */
public class RealNameFormView extends StyledViewGroup {

  /**
   * The 45dp covers the 10dp top margin and the 10dp and 15dp gaps used in onLayout, leaving 10dp
   * below the last row; landscape uses 55dp because its top margin is 20dp.
   */
  public int contentWidth = getResources().getDisplayMetrics().widthPixels - dpToPx(20), inputWidth = contentWidth - dpToPx(20), topMargin = dpToPx(10),
      totalHeight = inputHeight * 2 + buttonHeight + dpToPx(45);

  public final EditText realNameInput = new EditText(getContext()), idCardInput = new EditText(getContext());
  public final Button verifyButton = new Button(getContext());
  public final TextView successText = new TextView(getContext());

  public RealNameFormView(Context context) {
    super(context);
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Field initializers have already run at this point, so landscape values overwrite them;
      // inputWidth is recomputed because it was derived from the portrait contentWidth. Example: a
      // 2000-pixel-wide screen with dpToPx scaling by 2 gives contentWidth 960 and inputWidth 920.
      contentWidth = getResources().getDisplayMetrics().widthPixels / 2 - dpToPx(20);
      inputWidth = contentWidth - dpToPx(20);
      topMargin = dpToPx(20);
      totalHeight = inputHeight * 2 + buttonHeight + dpToPx(55);
    }
    initViews();
  }

  @Override public void applyStyle() {
  }

  @Override public int getContentHeight() {
    return totalHeight;
  }

  @Override public void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
    layoutAt(realNameInput, contentWidth / 2 - realNameInput.getMeasuredWidth() / 2, topMargin);
    layoutAt(idCardInput, realNameInput.getLeft(), realNameInput.getBottom() + dpToPx(10));
    // Only a VISIBLE button is laid out; otherwise the success label takes the same offset, and
    // the other view is not repositioned in this pass.
    if (verifyButton.getVisibility() != View.INVISIBLE
        && verifyButton.getVisibility() != View.GONE) {
      layoutAt(verifyButton, contentWidth / 2 - verifyButton.getMeasuredWidth() / 2,
          idCardInput.getBottom() + dpToPx(15));
    } else {
      layoutAt(successText, contentWidth / 2 - successText.getMeasuredWidth() / 2,
          idCardInput.getBottom() + dpToPx(15));
    }
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureChild(realNameInput);
    measureChild(idCardInput);
    // Both the button and the label are measured on every pass, so either can be placed when
    // visibility changes.
    measureChild(verifyButton);
    measureChild(successText);
    setMeasuredDimension(contentWidth, totalHeight);
  }

  public final void initViews() {
    addPaddedInput(realNameInput, inputWidth,
        ResourceUtil.getStringByName(getContext(), "bok_string_input_real_name_text"));
    realNameInput.setGravity(Gravity.CENTER);
    addPaddedInput(idCardInput, inputWidth,
        ResourceUtil.getStringByName(getContext(), "bok_string_input_id_card_text"));
    idCardInput.setGravity(Gravity.CENTER);
    addStyledButton(verifyButton, inputWidth,
        ResourceUtil.getStringByName(getContext(), "bok_string_verify_text"));
    addLabel(successText,
        ResourceUtil.getStringByName(getContext(), "bok_string_real_name_success_text"));
  }
}
