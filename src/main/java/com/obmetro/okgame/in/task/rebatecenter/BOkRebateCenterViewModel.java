/*
 * Backs a rebate center screen. Each load or action method sends one request through
 * RequestManager, parses the JSON string result with RequestManager.gson, and posts the parsed
 * pieces into public MutableLiveData fields that the UI observes through the getters. Depending on
 * the call, error extras from onExtras go to errorData, to initStatusData or to a toast.
 * loadRebateCenter starts the flow and, on a parsed response, chains into loadRebateInfo, which
 * fills the bind states and money figures. Only a successful sendSmsCode starts the 60 s
 * RebateCountdownTimer, which counts down into cooldownData; bindPhone and onCleared stop it.
 */
package com.obmetro.okgame.in.task.rebatecenter;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obmetro.sdk.entity.OkRoleEntity;

import java.net.URLEncoder;
import java.util.List;

import okxx.aliauth.AliAuthRequest;
import okxx.aliauth.AliAuthResponse;
import okxx.bind.BindPhoneRequest;
import sdk.util.OrderManager;
import sdk.util.ToastUtils;
import okxx.exchange.ExchangeRequest;
import okxx.exchange.ExchangeResponse;
import okxx.exchangelist.ExchangeItem;
import okxx.http.RequestManager;
import okxx.model.ResultCallback;
import okxx.realname2.RealNameInfo;
import okxx.realname2.RealNameRequest;
import okxx.fragment.RebateInitRequest;
import okxx.fragment.RebateInitResponse;
import okxx.fragment.RebateInitReturnData;
import okxx.rebatetype.RebateTypeItem;
import okxx.rebateuser.RebateUserData;
import okxx.rebateuser.RebateUserRequest;
import okxx.receive.ReceiveRequest;
import okxx.receive.ReceiveResponse;
import rebate.content.ContentItem;
import rebate.show.ShowRequest;
import rebate.show.ShowResponse;
import okxx.sms.SmsRequest;

public class BOkRebateCenterViewModel extends ViewModel {

	public final MutableLiveData<String> balanceData = new MutableLiveData<>();
	public final MutableLiveData<String> totalMoneyData = new MutableLiveData<>();
	public final MutableLiveData<Integer> phoneBoundData = new MutableLiveData<>();
	public final MutableLiveData<Integer> alipayBoundData = new MutableLiveData<>();

	public final MutableLiveData<List<RebateTypeItem>> taskListData = new MutableLiveData<>();
	public final MutableLiveData<List<ContentItem>> bannerListData = new MutableLiveData<>();
	public final MutableLiveData<List<ExchangeItem>> pageListData = new MutableLiveData<>();
	/**
	 * Only postRebateInitStatus writes a Bundle here, and it always carries rebateInitStatus
	 * false; a successful init posts nothing here.
	 */
	public final MutableLiveData<Bundle> initStatusData = new MutableLiveData<>();
	/**
	 * copyLink posts rebateLink here and does nothing else with the link.
	 */
	public final MutableLiveData<String> hintData = new MutableLiveData<>();
	public final MutableLiveData<String> alipayLinkData = new MutableLiveData<>();

	public final MutableLiveData<Integer> rankData = new MutableLiveData<>();
	/**
	 * Adapter position of the last successfully received item, set from the caller's argument;
	 * clearReceivedPosition and resetAll set it back to null.
	 */
	public final MutableLiveData<Integer> receivedPositionData = new MutableLiveData<>();
	public final MutableLiveData<Bundle> errorData = new MutableLiveData<>();
	public final MutableLiveData<Integer> cooldownData = new MutableLiveData<>();
	public final MutableLiveData<Boolean> realNameSuccessData = new MutableLiveData<>();

	/**
	 * rebateTitle and rebateLink come from the init response's content and download fields and
	 * stay null until loadRebateCenter gets a parsed response.
	 */
	public String rebateTitle;
	public String rebateLink;
	/**
	 * Refers only to the latest timer started by startCountdownTimer; it is null until the first
	 * successful SMS request, so every cancel checks for null first.
	 */
	public RebateCountdownTimer countdownTimer;

	public LiveData<Integer> getRankLiveData() {
		return rankData;
	}

	public LiveData<OkRoleEntity> getUserRoleData() {
		// This LiveData belongs to the OrderManager singleton, so resetAll does not clear it.
		return OrderManager.getInstance().getRoleLiveData();
	}

	public LiveData<String> getHintLiveData() {
		return hintData;
	}

	/**
	 * 启动冷却计时器
	 */
	public final void startCountdownTimer() {
		// Runs for 60 s and ticks every 1000 ms. A new call cancels the running timer.
		if (countdownTimer != null) {
			// Cancelling the old timer first keeps two timers from writing cooldownData at the
			// same time.
			countdownTimer.cancel();
		}
		countdownTimer = new RebateCountdownTimer(60 * 1000, 1000);
		countdownTimer.start();
	}

	@Override
	protected void onCleared() {
		// Stops the timer when the ViewModel is discarded; otherwise its callbacks would keep
		// posting cooldownData for up to 60 s.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	public void clearReceivedPosition() {
		receivedPositionData.setValue(null);
	}

	/**
	 * balanceData, totalMoneyData, cooldownData, rebateTitle and rebateLink are not cleared here.
	 */
	public void resetAll() {
		taskListData.setValue(null);
		bannerListData.setValue(null);
		pageListData.setValue(null);
		initStatusData.setValue(null);
		rankData.setValue(null);
		errorData.setValue(null);
		alipayLinkData.setValue(null);
		receivedPositionData.setValue(null);
		hintData.setValue(null);
		realNameSuccessData.setValue(null);
		alipayBoundData.setValue(null);
		phoneBoundData.setValue(null);
	}

	public void clearRank() {
		rankData.setValue(null);
	}

	public LiveData<Bundle> getErrorLiveData() {
		return errorData;
	}

	public LiveData<List<ExchangeItem>> getPageListLiveData() {
		return pageListData;
	}

	public String getRebateTitle() {
		return rebateTitle;
	}

	/**
	 * 初始化赚钱中心
	 *
	 * @param activity Activity
	 */
	public void loadRebateCenter(final Activity activity) {
		RebateInitRequest request = new RebateInitRequest(activity);
		RequestManager.request(request, new ResultCallback<String>() {
			@Override
			public void onResult(String result) {
				// A null parse result takes the else branch, which posts a failure init status
				// with a new, empty Bundle.
				RebateInitResponse rebateInit = RequestManager.gson.fromJson(result, RebateInitResponse.class);
				if (rebateInit != null) {
					rebateTitle = rebateInit.getContent();
					rebateLink = rebateInit.getDownload();
					RebateInitReturnData initResult = new RebateInitReturnData();
					initResult.setRebateContent(rebateInit.getContent());

					// rebateType and rebateExchange are JSON arrays carried as strings, so each is
					// parsed a second time with a TypeToken to keep the element type; an empty
					// string leaves the matching LiveData untouched.
					String rebateType = rebateInit.getRebateType();
					if (!TextUtils.isEmpty(rebateType)) {
						List<RebateTypeItem> list = RequestManager.gson.fromJson(rebateType,
								new TypeToken<List<RebateTypeItem>>() {
								}.getType());
						initResult.setRebateTypeItems(list);
						taskListData.setValue(list);
					}
					String rebateExchange = rebateInit.getRebateExchange();
					if (!TextUtils.isEmpty(rebateExchange)) {
						List<ExchangeItem> list = RequestManager.gson.fromJson(rebateExchange,
								new TypeToken<List<ExchangeItem>>() {
								}.getType());
						pageListData.setValue(list);
					}

					// The per-user request runs only after init parses, with noLoading false; its
					// errors also go through postRebateInitStatus.
					loadRebateInfo(activity, false);
				} else {
					postRebateInitStatus(null);
				}
			}

			@Override
			public void onExtras(Bundle extras) {
				postRebateInitStatus(extras);
			}
		});
	}

	/**
	 * Forces rebateInitStatus to false on the Bundle it is given, creating one when extras is
	 * null. Observers get the failure flag together with any error fields that the extras carried.
	 * The caller's Bundle is changed in place.
	 */
	public final void postRebateInitStatus(Bundle extras) {
		if (extras == null) {
			extras = new Bundle();
		}
		extras.putBoolean("rebateInitStatus", false);
		initStatusData.setValue(extras);
	}

	public LiveData<Bundle> getInitStatusLiveData() {
		return initStatusData;
	}

	/**
	 * 获取支付宝绑定状态：为 0 时下发支付宝链接，否则下发绑定状态
	 */
	public void loadAliAuthStatus(final Activity activity) {
		AliAuthRequest aliAuthRequest = new AliAuthRequest(activity);
		RequestManager.request(aliAuthRequest, new ResultCallback<String>() {
			@Override
			public void onResult(String result) {
				AliAuthResponse response = RequestManager.gson.fromJson(result, AliAuthResponse.class);
				if (response != null) {
					String status = response.getStatus();
					// Status "0" delivers the Alipay link. Any other status is read as a number and
					// posted as the Alipay bind state.
					if ("0".equals(status)) {
						alipayLinkData.setValue(response.getUrl());
					} else {
						// Integer.parseInt turns, for example, status "1" into 1; a null or
						// non-numeric status makes it throw NumberFormatException inside the
						// callback.
						alipayBoundData.setValue(Integer.parseInt(status));
					}
				}
			}

			@Override
			public void onExtras(Bundle extras) {
				errorData.setValue(extras);
				showErrorToast(activity, extras);
			}
		});
	}

	/**
	 * 获取 秀图活动列表
	 *
	 * @param activity Activity
	 * @param itemId   秀图类型
	 */
	public void loadBannerList(final FragmentActivity activity, String itemId, final int rank) {
		// rank is not sent with the request. It is echoed into rankData only after a non-empty
		// list arrives, and bannerListData is set first, so a rankData observer finds the new list
		// already in place.
		ShowRequest request = new ShowRequest(activity, itemId);
		RequestManager.request(request, new ResultCallback<String>() {
			@Override
			public void onResult(String result) {
				ShowResponse response = RequestManager.gson.fromJson(result, ShowResponse.class);
				if (response == null) return;
				String rebateList = response.getRebateList();
				if (!TextUtils.isEmpty(rebateList)) {
					List<ContentItem> list = RequestManager.gson.fromJson(rebateList,
							new TypeToken<List<ContentItem>>() {
							}.getType());
					bannerListData.setValue(list);
					rankData.setValue(rank);
				}
			}

			@Override
			public void onExtras(Bundle extras) {
				// On failure this only shows a toast; bannerListData and rankData keep their
				// previous values.
				showErrorToast(activity, extras);
			}
		});
	}

	public LiveData<List<RebateTypeItem>> getTaskListLiveData() {
		return taskListData;
	}

	public LiveData<List<ContentItem>> getBannerListLiveData() {
		return bannerListData;
	}

	/**
	 * 获取红包
	 *
	 * @param activity Activity
	 * @param position 红包在列表中的位置
	 * @param itemId   任务ID
	 */
	public void receiveRebate(final Activity activity, String itemId, final int position) {
		ReceiveRequest request = new ReceiveRequest(activity, itemId);
		RequestManager.request(request, new ResultCallback<String>() {
			@Override
			public void onResult(String result) {
				ReceiveResponse response = RequestManager.gson.fromJson(result, ReceiveResponse.class);
				if (response != null) {
					// The position comes from the caller, not from the response. balanceData is also
					// written by loadRebateInfo and exchangeRebate, totalMoneyData by loadRebateInfo,
					// and the last response wins.
					receivedPositionData.setValue(position);
					balanceData.setValue(response.getRebateBalance());
					totalMoneyData.setValue(response.getTotalMoney());
				}
			}

			@Override
			public void onExtras(Bundle extras) {
				errorData.setValue(extras);
				showErrorToast(activity, extras);
			}
		});
	}

	/**
	 * 复制链接
	 *
	 * @param activity Activity
	 */
	public void copyLink(final Activity activity) {
		// Before loadRebateCenter has a parsed response, rebateLink is null and this posts null.
		hintData.setValue(rebateLink);
	}

	public LiveData<String> getTotalMoneyLiveData() {
		return totalMoneyData;
	}

	/**
	 * 兑换红包
	 *
	 * @param activity Activity
	 */
	public void exchangeRebate(final Activity activity, String itemId) {
		ExchangeRequest request = new ExchangeRequest(activity, itemId);
		RequestManager.request(request, new ResultCallback<String>() {
			@Override
			public void onResult(String result) {
				ExchangeResponse response = RequestManager.gson.fromJson(result, ExchangeResponse.class);
				if (response != null) {
					// The money field from the exchange response replaces the balance.
					// totalMoneyData is not touched here, and the server message is shown as a
					// toast on this success path.
					balanceData.setValue(response.getMoney());
					ToastUtils.showToast(activity, response.getMessage());
				}
			}

			@Override
			public void onExtras(Bundle extras) {
				// Unlike receiveRebate, a failure here only shows a toast and posts nothing to
				// errorData.
				showErrorToast(activity, extras);
			}
		});
	}

	public LiveData<Integer> getReceivedPositionLiveData() {
		return receivedPositionData;
	}

	public LiveData<String> getBalanceLiveData() {
		return balanceData;
	}

	public LiveData<String> getAlipayLinkLiveData() {
		return alipayLinkData;
	}

	/**
	 * 提交手机号
	 *
	 * @param activity Activity
	 */
	public void sendSmsCode(final Activity activity, String mobile, String type) {
		SmsRequest request = new SmsRequest(activity, mobile, type);
		RequestManager.request(request, new ResultCallback<String>() {
			@Override
			public void onResult(String result) {
				// The result body is not parsed; any successful response starts, or restarts, the
				// cooldown.
				startCountdownTimer();
			}

			@Override
			public void onExtras(Bundle extras) {
				showErrorToast(activity, extras);
			}
		});
	}

	public LiveData<Integer> getAlipayBoundLiveData() {
		return alipayBoundData;
	}

	/**
	 * 错误提示
	 */
	public final void showErrorToast(Activity activity, Bundle extras) {
		// Shows nothing without an activity or extras. The text is read from the errorMessage key,
		// so extras without that key pass a null message to ToastUtils.
		if (activity == null || extras == null) {
			return;
		}
		String errorMessage = extras.getString("errorMessage");
		ToastUtils.showToast(activity, errorMessage);
	}

	public LiveData<Integer> getCooldownLiveData() {
		return cooldownData;
	}

	public LiveData<Integer> getPhoneBoundLiveData() {
		return phoneBoundData;
	}

	/**
	 * 检测目标应用是否安装
	 *
	 * @param activity    Activity
	 * @param packageName 应用包名
	 */
	public final boolean isPackageInstalled(Activity activity, String packageName) {
		if (activity == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		// Fetches all installed packages with flags 0 and scans them linearly, comparing names
		// case-insensitively; shareToApp runs this scan once per share.
		List<PackageInfo> pinfo = activity.getPackageManager().getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equalsIgnoreCase(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取 用户红包信息
	 *
	 * @param activity Activity
	 */
	public void loadRebateInfo(Activity activity, boolean noLoading) {
		RebateUserRequest request = new RebateUserRequest(activity);
		RequestManager.request(request, new ResultCallback<String>() {
			@Override
			public void onResult(String result) {
				RebateUserData rebateUserData = RequestManager.gson.fromJson(result, RebateUserData.class);
				// A null parse ends silently, with no status or error posted.
				if (rebateUserData == null) return;
				// alipayBoundData and phoneBoundData are also written by loadAliAuthStatus and
				// bindPhone. Whichever response arrives last sets the value.
				alipayBoundData.setValue(rebateUserData.getAliUser());
				phoneBoundData.setValue(rebateUserData.getMobile());
				balanceData.setValue(rebateUserData.getMoney());
				totalMoneyData.setValue(rebateUserData.getTotalMoney());
			}

			@Override
			public void onExtras(Bundle extras) {
				// Failures go to initStatusData, the same as loadRebateCenter failures, even when
				// this is called outside the init chain.
				postRebateInitStatus(extras);
			}
		}, noLoading);
	}

	/**
	 * 分享到应用
	 *
	 * @param activity Activity
	 * @param type     分享渠道
	 * @param text     扩展信息
	 */
	public void shareToApp(final Activity activity, int type, String text) {
		// Each case first checks that its target package is installed and shows a toast and
		// returns if not. Cases 1 to 3 address an explicit component with text/plain and
		// EXTRA_TEXT. A type outside 1 to 4 matches no case and does nothing.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		switch (type) {
			case 1:
				if (!isPackageInstalled(activity, "com.tencent.mobileqq")) {
					ToastUtils.showToast(activity, "未安装QQ");
					return;
				}
				ComponentName qqCmp = new ComponentName("com.tencent.mobileqq",
						"com.tencent.mobileqq.activity.JumpActivity");
				shareIntent.setComponent(qqCmp);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				activity.startActivity(shareIntent);
				break;
			case 2:
				if (!isPackageInstalled(activity, "com.qzone")) {
					ToastUtils.showToast(activity, "未安装QQ空间");
					return;
				}
				ComponentName qzoneCmp = new ComponentName("com.qzone",
						"com.qzonex.module.operation.ui.QZonePublishMoodActivity");
				shareIntent.setComponent(qzoneCmp);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				activity.startActivity(shareIntent);
				break;
			case 3:
				if (!isPackageInstalled(activity, "com.tencent.mm")) {
					ToastUtils.showToast(activity, "未安装微信");
					return;
				}
				ComponentName weixinCmp = new ComponentName("com.tencent.mm",
						"com.tencent.mm.ui.tools.ShareImgUI");
				shareIntent.setComponent(weixinCmp);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				activity.startActivity(shareIntent);
				break;
			case 4:
				if (!isPackageInstalled(activity, "com.sina.weibo")) {
					ToastUtils.showToast(activity, "未安装新浪微博");
					return;
				}
				// Case 4 reuses the ACTION_SEND intent but switches it to ACTION_VIEW with a
				// deep-link URI. The text is URL-encoded so it fits in the content query
				// parameter; for example "a b" becomes "a+b".
				shareIntent.setAction(Intent.ACTION_VIEW);
				shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
				String url = "sinaweibo://sendweibo?content=" + URLEncoder.encode(text);
				shareIntent.setData(Uri.parse(url));
				activity.startActivity(shareIntent);
				break;
		}
	}

	/**
	 * 提交验证信息，判断是否成年
	 *
	 * @param activity Activity
	 * @param realName 真实姓名
	 * @param idcard   身份证号码
	 */
	public void submitRealName(final Activity activity, String realName, String idcard) {
		RealNameRequest request = new RealNameRequest(activity, realName, idcard);
		RequestManager.request(request, new ResultCallback<String>() {
			@Override
			public void onResult(String result) {
				RealNameInfo realNameInfo = RequestManager.gson.fromJson(result, RealNameInfo.class);
				if (realNameInfo != null) {
					// Only an adult value of exactly 1 marks the user as adult. Any other value
					// sets it false.
					OrderManager.getInstance().setAdult(realNameInfo.getAdult() == 1);
				}
				// A successful request always posts true, even when the result does not parse and
				// the adult flag is left unchanged; only onExtras posts false.
				realNameSuccessData.setValue(true);
			}

			@Override
			public void onExtras(Bundle extras) {
				showErrorToast(activity, extras);
				realNameSuccessData.setValue(false);
			}
		});
	}

	/**
	 * 冷却计时器
	 */
	public class RebateCountdownTimer extends CountDownTimer {

		public RebateCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59999 ms left posts 59.
			cooldownData.setValue((int) (millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			cooldownData.setValue(0);
		}
	}

	/**
	 * 提交手机号和验证码
	 *
	 * @param activity Activity
	 * @param phone    手机号
	 * @param code     验证码
	 */
	public void bindPhone(final Activity activity, String phone, String code) {
		// An empty phone or code returns before any request, so phoneBoundData and cooldownData
		// stay unchanged.
		if (activity == null || TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
			return;
		}
		BindPhoneRequest request = new BindPhoneRequest(activity, phone, code);
		RequestManager.request(request, new ResultCallback<String>() {
			@Override
			public void onResult(String result) {
				// phoneBoundData is 1 on success and 0 on failure. cooldownData 0 is the same value the
				// timer posts when it finishes; the timer is stopped so it posts nothing after it.
				phoneBoundData.setValue(1);
				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
				cooldownData.setValue(0);
			}

			@Override
			public void onExtras(Bundle extras) {
				// Failure posts 0 and leaves any running countdown in place.
				phoneBoundData.setValue(0);
				showErrorToast(activity, extras);
			}
		});
	}
}
