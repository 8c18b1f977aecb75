/*
 * Builds a fixed-size bind-phone page whose width and height come from dimension resources. The
 * page has a centered title with a close button, two divider bars, a phone field, a code field
 * with a get-code button beside it, and a full-width bind button. initView adds the children once
 * from the constructor. onMeasure measures every child and fixes the page size. onLayout places
 * the children top to bottom, each from the edges of a view laid out earlier in the same pass, so
 * that order must be kept.
 */
package okxx.bindphonepage;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class BindPhonePageView extends StyledViewGroup {
    /**
     * The cast truncates the float dimension to whole pixels.
     */
    public final int contentWidth = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_width");
    public final int contentHeight = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_height");

    public final TextView titleView = new TextView(getContext());
    public final ImageButton closeButton = new ImageButton(getContext());
    public final EditText phoneInput = new EditText(getContext());
    public final EditText verifyCodeInput = new EditText(getContext());
    public final Button getCodeButton = new Button(getContext());
    public final Button bindButton = new Button(getContext());

    public final View topDivider = new View(getContext());
    public final View bottomDivider = new View(getContext());

    /**
     * This must stay below contentWidth, because initializers run in text order and would
     * otherwise read contentWidth as 0. The value is shared by the inputs, the bottom divider and
     * the bind button, and leaves dpToPx(15) on each side.
     */
    public final int inputWidth = contentWidth - dpToPx(30);

    public BindPhonePageView(Context context) {
        super(context);
        initView();
    }

    public final void initView() {
        addTitle(titleView, ResourceUtil.getStringByName(getContext(), "bok_string_bind_phone_text"));
        addIconButton(closeButton, "bok_xml_selector_close_base_color");
        addDividers();

        addPaddedInput(phoneInput, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_input_phone"));
        addPaddedInput(verifyCodeInput, inputWidth * 2 / 3, ResourceUtil.getStringByName(getContext(), "bok_string_input_verify_code"));

        addStyledButton(getCodeButton, inputWidth / 3, ResourceUtil.getStringByName(getContext(), "bok_string_get_verify_code"));
        addStyledButton(bindButton, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_bind_text"));
    }

    @Override
    public void applyStyle() {
        setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_page_bg"));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutAt(titleView, contentWidth / 2 - titleView.getMeasuredWidth() / 2, 0);
        // The close button's top centers it on the title's measured height, and its horizontal
        // offset is dpToPx(15), passed to layoutAligned with the flag set.
        layoutAligned(closeButton, dpToPx(15), titleView.getMeasuredHeight() / 2 - closeButton.getMeasuredHeight() / 2, true);

        // The 80 dp top bar sits centered directly under the title, and the input-wide bottom bar
        // sits centered directly under the top bar.
        layoutAt(topDivider, contentWidth / 2 - topDivider.getMeasuredWidth() / 2, titleView.getBottom());
        layoutAt(bottomDivider, contentWidth / 2 - bottomDivider.getMeasuredWidth() / 2, topDivider.getBottom());

        // (contentWidth - inputWidth) / 2 is half of dpToPx(30), so the fields and the bind button
        // share one left edge with the centered bottom divider.
        layoutAt(phoneInput, (contentWidth - inputWidth) / 2, bottomDivider.getBottom() + dpToPx(10));
        layoutAt(verifyCodeInput, (contentWidth - inputWidth) / 2, phoneInput.getBottom() + dpToPx(10));
        // The get-code button starts dpToPx(2) right of the code field and is vertically centered
        // on that field.
        layoutAt(getCodeButton, verifyCodeInput.getRight() + dpToPx(2), verifyCodeInput.getBottom() - verifyCodeInput.getMeasuredHeight() / 2 - getCodeButton.getMeasuredHeight() / 2);
        layoutAt(bindButton, (contentWidth - inputWidth) / 2, verifyCodeInput.getBottom() + dpToPx(15));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(titleView);
        measureChild(closeButton);
        measureChild(topDivider);
        measureChild(bottomDivider);
        measureChild(phoneInput);
        measureChild(verifyCodeInput);
        measureChild(getCodeButton);
        measureChild(bindButton);
        setMeasuredDimension(contentWidth, contentHeight);
    }

    /**
     * Both bars are 2 dp tall and painted baseColor. They are added after the title and close
     * button, so they come later in child order.
     */
    public final void addDividers() {
        topDivider.setLayoutParams(new SizedLayoutParams(dpToPx(80), dpToPx(2)));
        topDivider.setBackgroundColor(baseColor);
        addView(topDivider);

        bottomDivider.setLayoutParams(new SizedLayoutParams(inputWidth, dpToPx(2)));
        bottomDivider.setBackgroundColor(baseColor);
        addView(bottomDivider);
    }
}
