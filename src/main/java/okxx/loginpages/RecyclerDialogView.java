/*
 * Wraps one RecyclerView in a page whose width comes from a dimension resource and whose height
 * follows the list's measured height. The list is dpToPx(30) narrower than the page and is centred
 * at the top.
 */
package okxx.loginpages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import sdk.util.ResourceUtil;
import okxx.view.StyledViewGroup;
import okxx.view.SizedLayoutParams;

public class RecyclerDialogView extends StyledViewGroup {
    public final int pageWidth;

    public final RecyclerView recyclerView;

    public RecyclerDialogView(Context context) {
        super(context);
        pageWidth = (int) ResourceUtil.getDimension(this.getContext(), "bok_dimen_login_page_width");
        // Looked up but not used for sizing
        int pageHeight = (int) ResourceUtil.getDimension(this.getContext(), "bok_dimen_auto_login_page_height");
        recyclerView = new RecyclerView(this.getContext());
        this.initViews();
    }

    public final void initViews() {
        this.setupRecyclerView();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // With a 300px page and a 270px list, x = 150 - 135 = 15.
        layoutAt(this.recyclerView, pageWidth / 2 - this.recyclerView.getMeasuredWidth() / 2, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.measureChild(recyclerView);

        // The height comes from the child, so measureChild must run before this call.
        this.setMeasuredDimension(pageWidth, this.recyclerView.getMeasuredHeight());
    }

    @Override
    public void applyStyle() {
    }

    public final void setupRecyclerView() {
        this.recyclerView.setLayoutParams(new SizedLayoutParams(pageWidth - dpToPx(30), ViewGroup.LayoutParams.WRAP_CONTENT));
        this.recyclerView.setBackgroundResource(ResourceUtil.getDrawableId(
                getContext(), "bok_xml_dialog_bg"));
        this.addView(this.recyclerView);
    }

}
