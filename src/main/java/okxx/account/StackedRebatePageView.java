/*
 * Stacks the account card, the balance card and two lists down a single full-width column,
 * exposing them to AccountScaffold through getter overrides. remainingHeight is shared state: each
 * card's add method subtracts that card's height, and addLists gives what is left to the second
 * list. initViews must therefore call the card methods before addLists.
 */
package okxx.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import okxx.view.SizedLayoutParams;

public class StackedRebatePageView extends AccountScaffold {

  public final int screenWidth = getResources().getDisplayMetrics().widthPixels,
      contentHeight = getResources().getDisplayMetrics().heightPixels - dpToPx(150),
      headerHeight = dpToPx(40);

  /**
   * Example: heightPixels 1920 with dpToPx scaling by 3 gives contentHeight 1470 and a start of
   * 1470 - 120 - 45 = 1305; a topCard.height of 300 and the 240-pixel balance card then leave 765.
   */
  public int remainingHeight = (contentHeight - headerHeight - dpToPx(15));

  public final AccountView topCard = new AccountView(getContext());
  /**
   * The one-argument constructor uses screen width less 20dp, the same width addBalanceCard gives
   * its layout params; this matters because RebateBalanceView measures itself at that width.
   */
  public final RebateBalanceView balanceCard = new RebateBalanceView(getContext());
  public final RecyclerView firstList = new RecyclerView(getContext()),
      secondList = new RecyclerView(getContext());

  public StackedRebatePageView(Context context) {
    super(context);
    initViews();
  }

  @Override public RecyclerView getHeaderRecycler() {
    return firstList;
  }

  @Override public RebateBalanceView getLogoBar() {
    return balanceCard;
  }

  @Override public AccountView getInfoView() {
    return topCard;
  }

  @Override public void applyStyle() {
  }

  public final void addTopCard() {
    topCard.setLayoutParams(
        new SizedLayoutParams(screenWidth - dpToPx(20), topCard.height));
    setElevation(topCard);
    addView(topCard);
    // Without this subtraction secondList would be given the card's height on top of what fits in
    // contentHeight.
    remainingHeight -= topCard.height;
  }

  public final void addBalanceCard() {
    balanceCard.setLayoutParams(
        new SizedLayoutParams(screenWidth - dpToPx(20), balanceCard.viewHeight));
    setElevation(balanceCard);
    addView(balanceCard);
    remainingHeight -= balanceCard.viewHeight;
  }

  @Override public void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
    layoutAt(topCard, screenWidth / 2 - topCard.getMeasuredWidth() / 2, 0);
    layoutAt(balanceCard,
        screenWidth / 2 - balanceCard.getMeasuredWidth() / 2, topCard.getBottom() + smallPadding);
    // Each child is centred horizontally and placed smallPadding below the previous one's bottom,
    // so the order here must follow the stacking order.
    layoutAt(firstList,
        screenWidth / 2 - firstList.getMeasuredWidth() / 2, balanceCard.getBottom() + smallPadding);
    layoutAt(secondList,
        screenWidth / 2 - secondList.getMeasuredWidth() / 2, firstList.getBottom() + smallPadding);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureChild(topCard);
    measureChild(balanceCard);
    measureChild(firstList);
    measureChild(secondList);
    setMeasuredDimension(screenWidth, contentHeight);
  }

  public final void addLists() {
    firstList.setLayoutParams(
        new SizedLayoutParams(screenWidth - dpToPx(20), headerHeight));
    addView(firstList);
    secondList.setLayoutParams(
        new SizedLayoutParams(screenWidth - dpToPx(20), remainingHeight));
    addView(secondList);
  }

  @Override public RecyclerView getContentRecycler() {
    return secondList;
  }

  public final void initViews() {
    addTopCard();
    addBalanceCard();
    addLists();
  }
}
