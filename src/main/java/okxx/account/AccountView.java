/*
 * Builds a fixed-size account card: three bold label/value rows (role, zone, level), share and
 * rule buttons beside them, a thin grey divider, then a free text line with a bind button. The
 * constructor sizes the card and derives a button cell width before initViews creates the
 * children, so those widths are fixed at construction. onMeasure measures every child and reports
 * width by height, ignoring the incoming specs. onLayout then places each child from the measured
 * sizes and edges of children already placed, so the placement order matters.
 */
package okxx.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;
import sdk.util.ResourceUtil;

public class AccountView extends StyledViewGroup {

    public final TextView roleLabel;
    public final TextView roleNameText;
    public final TextView zoneLabel;
    public final TextView zoneNameText;
    public final TextView levelLabel;
    public final TextView levelValue;
    public final Button shareButton;
    public final Button ruleButton;
    public final View divider;
    public final TextView extraText;
    public final Button bindButton;
    /**
     * Card width in pixels: the screen width minus 20dp, replaced by parentWidth when the
     * two-argument constructor is used; onMeasure reports it and onLayout centres the divider on
     * it.
     */
    public int width;
    public final int height;
    /**
     * Width given to each small button, one fifth of width less 6dp; e.g. width 1000 with
     * dpToPx(6) giving 18 yields 1000 / 5 - 18 = 182.
     */
    public int cellWidth;

    /**
     * Sizes from the caller's width rather than the screen: width and cellWidth are reassigned
     * from parentWidth before initViews, so the divider and buttons built there use parentWidth.
     */
    public AccountView(Context context, int parentWidth) {
        super(context);
        roleLabel = new TextView(getContext());
        roleNameText = new TextView(getContext());
        zoneLabel = new TextView(getContext());
        zoneNameText = new TextView(getContext());
        levelLabel = new TextView(getContext());
        levelValue = new TextView(getContext());
        shareButton = new Button(getContext());
        ruleButton = new Button(getContext());
        divider = new View(getContext());
        extraText = new TextView(getContext());
        bindButton = new Button(getContext());
        width = getResources().getDisplayMetrics().widthPixels - dpToPx(20);
        height = dpToPx(120);
        cellWidth = width / 5 - dpToPx(6);
        width = parentWidth;
        cellWidth = (parentWidth / 5) - dpToPx(6);
        initViews();
    }

    /**
     * Screen-based sizing: width is the display width less 20dp and height is fixed at 120dp.
     */
    public AccountView(Context context) {
        super(context);
        roleLabel = new TextView(getContext());
        roleNameText = new TextView(getContext());
        zoneLabel = new TextView(getContext());
        zoneNameText = new TextView(getContext());
        levelLabel = new TextView(getContext());
        levelValue = new TextView(getContext());
        shareButton = new Button(getContext());
        ruleButton = new Button(getContext());
        divider = new View(getContext());
        extraText = new TextView(getContext());
        bindButton = new Button(getContext());
        width = getResources().getDisplayMetrics().widthPixels - dpToPx(20);
        height = dpToPx(120);
        cellWidth = width / 5 - dpToPx(6);
        initViews();
    }

    @Override
    public void applyStyle() {
        setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "bok_xml_dialog_bg"));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows stack down the left side from (2dp, 5dp); each value text starts at its label's
        // right edge and is shifted so its vertical centre matches the label's centre (label
        // bottom minus half the label height, minus half its own height).
        layoutAt(this.roleLabel, dpToPx(2), dpToPx(5));
        layoutAt(this.roleNameText, this.roleLabel.getRight(), (this.roleLabel.getBottom() - (this.roleLabel.getMeasuredHeight() / 2)) - (this.roleNameText.getMeasuredHeight() / 2));
        // Each following label row starts 2dp below the previous label and keeps the role label's
        // left edge.
        layoutAt(this.zoneLabel, this.roleLabel.getLeft(), this.roleLabel.getBottom() + dpToPx(2));
        layoutAt(this.zoneNameText, this.zoneLabel.getRight(), (this.zoneLabel.getBottom() - (this.zoneLabel.getMeasuredHeight() / 2)) - (this.zoneNameText.getMeasuredHeight() / 2));
        layoutAt(this.levelLabel, this.zoneLabel.getLeft(), this.zoneLabel.getBottom() + dpToPx(2));
        layoutAt(this.levelValue, this.levelLabel.getRight(), (this.levelLabel.getBottom() - (this.levelLabel.getMeasuredHeight() / 2)) - (this.levelValue.getMeasuredHeight() / 2));
        // The share button's bottom sits 2dp above the zone value's vertical centre and the rule
        // button's top 6dp below it, so the two buttons bracket the zone row; both are passed
        // smallPadding with the flag set.
        layoutAligned(this.shareButton, smallPadding, ((this.zoneNameText.getBottom() - (this.zoneNameText.getMeasuredHeight() / 2)) - dpToPx(2)) - this.shareButton.getMeasuredHeight(), true);
        layoutAligned(this.ruleButton, smallPadding, (this.zoneNameText.getBottom() - (this.zoneNameText.getMeasuredHeight() / 2)) + dpToPx(6), true);
        // The divider starts 10dp under the level row and is centred on width; with its layout
        // width of width - 10dp, this leaves 5dp on each side.
        layoutAt(this.divider, (this.width / 2) - (this.divider.getMeasuredWidth() / 2), this.levelValue.getBottom() + dpToPx(10));
        // The extra text starts 8dp under the divider, aligned with the role label's left edge.
        layoutAt(this.extraText, this.roleLabel.getLeft(), this.divider.getBottom() + dpToPx(8));
        // The bind button is vertically centred on the extra text line.
        layoutAligned(this.bindButton, smallPadding, (this.extraText.getBottom() - (this.extraText.getMeasuredHeight() / 2)) - (this.bindButton.getMeasuredHeight() / 2), true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children must be measured here because onLayout reads their measured sizes; the card's
        // own size comes from the fields, not from the specs.
        measureChild(this.roleLabel);
        measureChild(this.roleNameText);
        measureChild(this.zoneLabel);
        measureChild(this.zoneNameText);
        measureChild(this.levelLabel);
        measureChild(this.levelValue);
        measureChild(this.shareButton);
        measureChild(this.ruleButton);
        measureChild(this.divider);
        measureChild(this.extraText);
        measureChild(this.bindButton);
        setMeasuredDimension(this.width, this.height);
    }

    /**
     * Must run after width and cellWidth are set, as the buttons and divider read them; labels get
     * bold 13sp black text, values 12sp, and the value texts start as placeholder strings.
     */
    public final void initViews() {
        addLabel(this.roleLabel, "角色：");
        this.roleLabel.setTypeface(Typeface.DEFAULT_BOLD);
        this.roleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        this.roleLabel.setTextColor(Color.BLACK);
        addLabel(this.roleNameText, "角色名");
        this.roleNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        addLabel(this.zoneLabel, "区服：");
        this.zoneLabel.setTypeface(Typeface.DEFAULT_BOLD);
        this.zoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        this.zoneLabel.setTextColor(Color.BLACK);
        addLabel(this.zoneNameText, "三国争霸");
        this.zoneNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        addLabel(this.levelLabel, "等级：");
        this.levelLabel.setTypeface(Typeface.DEFAULT_BOLD);
        this.levelLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        this.levelLabel.setTextColor(Color.BLACK);
        addLabel(this.levelValue, "100");
        this.levelValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        // All three buttons use the same cellWidth, and their captions come from string resources
        // looked up by name.
        int shareWidth = this.cellWidth;
        addSmallButton(this.shareButton, shareWidth, ResourceUtil.getStringByName(getContext(), "bok_string_share"));
        int ruleWidth = this.cellWidth;
        addSmallButton(this.ruleButton, ruleWidth, ResourceUtil.getStringByName(getContext(), "bok_string_rule"));
        this.divider.setLayoutParams(new SizedLayoutParams(this.width - dpToPx(10), dpToPx(1)));
        this.divider.setBackgroundColor(Color.parseColor(ResourceUtil.getColorString(getContext(), "bok_color_grey")));
        addView(this.divider);
        // Starts empty, in the inherited baseColor, until a caller sets its text.
        addLabel(this.extraText, "");
        this.extraText.setTypeface(Typeface.DEFAULT_BOLD);
        this.extraText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        this.extraText.setTextColor(this.baseColor);
        int bindWidth = this.cellWidth;
        addSmallButton(this.bindButton, bindWidth, ResourceUtil.getStringByName(getContext(), "bok_string_rebate_bind_go"));
    }
}
