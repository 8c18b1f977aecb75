/*
 * Builds a fixed-size account login page whose size comes from dimension resources. It holds a
 * centered title with a back-style icon button at the left, a hidden preview icon at the same
 * height, and two divider bars. Below these are account and password fields and a row holding the
 * login and register buttons. initView runs once from the constructor. onMeasure measures every
 * child, including the hidden icon, and fixes the page size. onLayout stacks the rows, positioning
 * each from the edges of a row laid out earlier in the pass.
 */
package okxx.loginpages;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class AccountLoginView extends StyledViewGroup {
    public final int contentWidth = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_width");
    public final int contentHeight = (int) ResourceUtil.getDimension(getContext(), "bok_dimen_login_page_height");

    public final TextView titleView = new TextView(getContext());
    public final ImageButton closeButton = new ImageButton(getContext());
    public final ImageView previewCloseIcon = new ImageView(getContext());
    public final EditText accountInput = new EditText(getContext());
    public final EditText passwordInput = new EditText(getContext());
    public final Button loginButton = new Button(getContext());
    public final Button registerButton = new Button(getContext());

    public final View topDivider = new View(getContext());
    public final View bottomDivider = new View(getContext());

    /**
     * This must stay below contentWidth, since initializers run in text order. It leaves
     * dpToPx(15) on each side of the fields.
     */
    public final int inputWidth = contentWidth - dpToPx(30);
    /**
     * Each button is half the input width minus dpToPx(10). For example, with inputWidth 600 and
     * dpToPx(10)=20, each button is 280 px, so the pair covers 560 px of the 600 px row.
     */
    public final int buttonWidth = inputWidth / 2 - dpToPx(10);

    public AccountLoginView(Context context) {
        super(context);
        initView();
    }

    public final void initView() {
        addTitle(titleView, ResourceUtil.getStringByName(getContext(), "bok_string_account_login"));
        addIconButton(closeButton, "bok_xml_selector_back_base_color");
        addIcon(previewCloseIcon, "bok_png_preview_close");
        // The icon is set to INVISIBLE rather than GONE, so it is still measured and laid out and
        // keeps its place without being drawn. That way it already has a size and position when
        // shown.
        previewCloseIcon.setVisibility(View.INVISIBLE);
        addDividers();

        addPaddedInput(accountInput, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_input_account"));
        addPaddedInput(passwordInput, inputWidth, ResourceUtil.getStringByName(getContext(), "bok_string_input_password"));

        addStyledButton(loginButton, buttonWidth, ResourceUtil.getStringByName(getContext(), "bok_string_login_base"));
        addStyledButton(registerButton, buttonWidth, ResourceUtil.getStringByName(getContext(), "bok_string_register_text"));
    }

    @Override
    public void applyStyle() {
        setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_page_bg"));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutAt(titleView, contentWidth / 2 - titleView.getMeasuredWidth() / 2, 0);

        // The back-styled button sits dpToPx(15) from the left, vertically centered on the title.
        // The preview icon gets the same offsets through layoutAligned with the flag set.
        layoutAt(closeButton, dpToPx(15), titleView.getMeasuredHeight() / 2 - closeButton.getMeasuredHeight() / 2);
        layoutAligned(previewCloseIcon, dpToPx(15), titleView.getMeasuredHeight() / 2 - previewCloseIcon.getMeasuredHeight() / 2, true);

        layoutAt(topDivider, contentWidth / 2 - topDivider.getMeasuredWidth() / 2, titleView.getBottom());
        layoutAt(bottomDivider, contentWidth / 2 - bottomDivider.getMeasuredWidth() / 2, topDivider.getBottom());

        // (contentWidth - inputWidth) / 2 equals half of dpToPx(30). This is the shared left edge
        // for both fields and the login button.
        layoutAt(accountInput, (contentWidth - inputWidth) / 2, bottomDivider.getBottom() + dpToPx(10));
        layoutAt(passwordInput, (contentWidth - inputWidth) / 2, accountInput.getBottom() + dpToPx(10));

        // Both buttons take the same top, passwordInput bottom plus dpToPx(15), so they form one
        // row. The register button uses the same side margin through layoutAligned with the flag
        // set.
        layoutAt(loginButton, (contentWidth - inputWidth) / 2, passwordInput.getBottom() + dpToPx(15));
        layoutAligned(registerButton, (contentWidth - inputWidth) / 2, passwordInput.getBottom() + dpToPx(15), true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(titleView);
        measureChild(closeButton);
        measureChild(previewCloseIcon);
        measureChild(topDivider);
        measureChild(bottomDivider);
        measureChild(accountInput);
        measureChild(passwordInput);
        measureChild(loginButton);
        measureChild(registerButton);
        setMeasuredDimension(contentWidth, contentHeight);
    }

    /**
     * Adds two 2 dp bars in baseColor: an 80 dp bar and an input-wide bar. onLayout centers them
     * one directly under the other, just below the title.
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
