/*
 * Lays out a real-name verification form by hand. initViews creates and styles the children once,
 * onMeasure measures each one and fixes the page size from dimension resources, and onLayout
 * places them top to bottom using only those measured sizes and pageWidth. Nothing is wired to the
 * buttons or inputs here; they are public fields for a caller to attach listeners and read input.
 */
package okxx.realname;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

/**
 * Fixed-size page that stacks a title, two dividers, two inputs and a verify button, with a close
 * button on the title row.
 */
public class RealNamePageView extends StyledViewGroup {

  /**
   * Field initializers run after super(context), so getContext() already works here; the cast
   * truncates the float dimension to whole pixels.
   */
  public final int pageWidth =
      (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_width");
  public final int pageHeight =
      (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_height");
  public final View topDivider = new View(getContext()), bottomDivider = new View(getContext());
  public final EditText realNameInput = new EditText(getContext()), idCardInput = new EditText(getContext());
  public final Button verifyButton = new Button(getContext());
  public final TextView titleText = new TextView(getContext());
  public final ImageButton closeButton = new ImageButton(getContext());
  /**
   * Field initializers run in textual order. This must stay below pageWidth, or it would read 0.
   */
  public final int inputWidth = pageWidth - dpToPx(30);

  public RealNamePageView(Context context) {
    super(context);
    // initViews runs after all field initializers, so inputWidth and every child already exist
    // when it uses them.
    initViews();
  }

  @Override public void applyStyle() {
    setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_page_bg"));
  }

  @Override public void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
    // Centres the title horizontally: with pageWidth 600px and a 200px-wide title, x = 300 - 100 =
    // 200. The bounds passed to onLayout are not used; positions come only from pageWidth.
    layoutAt(titleText, pageWidth / 2 - titleText.getMeasuredWidth() / 2, 0);
    // The close button sits 15dp in from an edge and is vertically centred on the title's measured
    // height.
    layoutAligned(closeButton, dpToPx(15),
        titleText.getMeasuredHeight() / 2 - closeButton.getMeasuredHeight() / 2, true);
    // The dividers stack with no gap: the 80dp top one sits directly under the title, and the
    // input-wide one directly under it.
    layoutAt(topDivider, pageWidth / 2 - topDivider.getMeasuredWidth() / 2,
        titleText.getBottom());
    layoutAt(bottomDivider, pageWidth / 2 - bottomDivider.getMeasuredWidth() / 2,
        topDivider.getBottom());
    // Inputs and button share the left edge (pageWidth - inputWidth) / 2, which is 15dp since
    // inputWidth is pageWidth minus 30dp.
    layoutAt(realNameInput, (pageWidth - inputWidth) / 2,
        bottomDivider.getBottom() + dpToPx(10));
    // Each input starts 10dp below the bottom of the view above it, and the button starts 15dp
    // below the ID input.
    layoutAt(idCardInput, (pageWidth - inputWidth) / 2,
        realNameInput.getBottom() + dpToPx(10));
    layoutAt(verifyButton, (pageWidth - inputWidth) / 2,
        idCardInput.getBottom() + dpToPx(15));
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Children must be measured here before onLayout, which reads getMeasuredWidth and
    // getMeasuredHeight from them.
    measureChild(titleText);
    measureChild(closeButton);
    measureChild(topDivider);
    measureChild(bottomDivider);
    measureChild(realNameInput);
    measureChild(idCardInput);
    measureChild(verifyButton);
    // The size comes from dimension resources regardless of the specs. The stacked children must
    // fit inside pageHeight.
    setMeasuredDimension(pageWidth, pageHeight);
  }

  public final void initViews() {
    // Children are added in this order, which fixes their index and drawing order in the group.
    addTitle(titleText,
        ResourceUtil.getStringByName(getContext(), "bok_string_real_name_verify_text"));
    addIconButton(closeButton, "bok_xml_selector_close_base_color");
    addDividers();
    addPaddedInput(realNameInput, inputWidth,
        ResourceUtil.getStringByName(getContext(), "bok_string_input_real_name_text"));
    addPaddedInput(idCardInput, inputWidth,
        ResourceUtil.getStringByName(getContext(), "bok_string_input_id_card_text"));
    addStyledButton(verifyButton, inputWidth,
        ResourceUtil.getStringByName(getContext(), "bok_string_verify_text"));
  }

  public final void addDividers() {
    topDivider.setLayoutParams(new SizedLayoutParams(dpToPx(80), dpToPx(2)));
    topDivider.setBackgroundColor(baseColor);
    addView(topDivider);
    // Being inputWidth wide and centred, this divider's left edge lines up with the inputs 15dp
    // in.
    bottomDivider.setLayoutParams(new SizedLayoutParams(inputWidth, dpToPx(2)));
    bottomDivider.setBackgroundColor(baseColor);
    addView(bottomDivider);
  }
}
