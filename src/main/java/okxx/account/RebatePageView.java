/*
 * Lays out the account page with both cards in the left half of the screen and two lists starting
 * near the top, exposing the cards and lists to AccountScaffold through getter overrides.
 * initViews adds the children once. onMeasure sizes them and fixes the page at full screen size,
 * and onLayout places each one after the view it stacks under.
 */
package okxx.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import okxx.view.SizedLayoutParams;

public class RebatePageView extends AccountScaffold {

  /**
   * Example: with heightPixels 1920 and dpToPx scaling by 3, listHeight is 1920 - 120 - 165 - 30 =
   * 1605 pixels.
   */
  public final int screenWidth = getResources().getDisplayMetrics().widthPixels,
      screenHeight = getResources().getDisplayMetrics().heightPixels,
      headerHeight = dpToPx(40), listTopMargin = dpToPx(55),
      listHeight = screenHeight - headerHeight - listTopMargin - dpToPx(10);

  public final AccountView topCard = new AccountView(getContext(), screenWidth / 2 - dpToPx(20));
  /**
   * The constructor width matches the layout-param width set in addBalanceCard; RebateBalanceView
   * reports its own contentWidth from onMeasure, so the two must agree.
   */
  public final RebateBalanceView balanceCard = new RebateBalanceView(getContext(), screenWidth / 2 - dpToPx(20));
  public final RecyclerView firstList = new RecyclerView(getContext()),
      secondList = new RecyclerView(getContext());

  public RebatePageView(Context context) {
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
        new SizedLayoutParams(screenWidth / 2 - dpToPx(20), topCard.height));
    setElevation(topCard);
    addView(topCard);
  }

  public final void addBalanceCard() {
    balanceCard.setLayoutParams(
        new SizedLayoutParams(screenWidth / 2 - dpToPx(20), balanceCard.viewHeight));
    setElevation(balanceCard);
    addView(balanceCard);
  }

  @Override public void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
    // Centring on screenWidth / 4 keeps both cards in the left half; the top card starts 130dp
    // down and the balance card follows smallPadding below it.
    layoutAt(topCard, screenWidth / 4 - topCard.getMeasuredWidth() / 2, dpToPx(130));
    layoutAt(balanceCard,
        screenWidth / 4 - balanceCard.getMeasuredWidth() / 2, topCard.getBottom() + smallPadding);
    layoutAligned(firstList, dpToPx(10), listTopMargin, true);
    // secondList is positioned from firstList.getBottom(), so firstList must be laid out first.
    layoutAligned(secondList, dpToPx(10), firstList.getBottom() + smallPadding, true);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureChild(topCard);
    measureChild(balanceCard);
    measureChild(firstList);
    measureChild(secondList);
    setMeasuredDimension(screenWidth, screenHeight);
  }

  public final void addLists() {
    firstList.setLayoutParams(
        new SizedLayoutParams(screenWidth / 2 - dpToPx(20), headerHeight));
    addView(firstList);
    secondList.setLayoutParams(
        new SizedLayoutParams(screenWidth / 2 - dpToPx(20), listHeight));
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
