/*
 * Hosts the payment web page in a WebView and drives checkout from the custom URLs the page
 * navigates to. An okgamepay: link names a channel, which triggers requestOrder. requestOrder
 * sends a PayRequest, loads the returned pay URL and saves the order in the local pay table. An
 * okgamepayover: link reports the outcome. Every result, including closing the page, is published
 * to the activity-scoped view model as a Bundle with payStatus and orderId. orderCreated and
 * orderId are written by requestOrder and read by the close button and the result handler.
 */
package okxx.payweb;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmetro.okgame.in.task.pxx.BOkPCenterViewModel;

import account.security.AccountSecurityFragment;
import okxx.model.PayInfo;
import okxx.model.ResultCallback;
import okxx.model.UserInfo;
import sdk.util.OrderManager;
import sdk.util.ToastUtils;
import okxx.http.RequestManager;
import okxx.view.CenterPageView;
import okxx.paydb.DatabaseHolder;
import okxx.paydb.BOkPayEntity;
import okxx.pay.model.OrderParams;
import okxx.pay.model.PayRequest;

public class PayWebFragment extends AccountSecurityFragment {

    /**
     * Stays false until an order reply is parsed, and decides which status the close button
     * reports.
     */
    public boolean orderCreated = false;
    public BOkPCenterViewModel viewModel;
    /**
     * A single Bundle is reused for every result, so keys put earlier remain in it.
     */
    public final Bundle resultBundle = new Bundle();
    public String orderId;
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view model is scoped to the activity, so the host sees what setBundle publishes.
        viewModel = ViewModelProviders.of(requireActivity()).get(BOkPCenterViewModel.class);
        CenterPageView webLayout = new CenterPageView(getContext());
        webView = webLayout.webView;
        webLayout.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing after an order exists reports status 3 with its order id; closing before
                // reports 0.
                if (orderCreated) {
                    resultBundle.putInt("payStatus", 3);
                    resultBundle.putString("orderId", orderId);
                    viewModel.setBundle(resultBundle);
                } else {
                    resultBundle.putInt("payStatus", 0);
                    viewModel.setBundle(resultBundle);
                }
            }
        });
        configureWebView(webView);
        // The page URL comes from OrderManager, so it must be set before this view is created.
        webView.loadUrl(OrderManager.getInstance().getPayUrl());
        return webLayout;
    }

    public final void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        // All page navigation passes through PayWebViewClient below.
        webView.setWebViewClient(new PayWebViewClient());
    }

    public class PayWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // This overload delegates to the String version, so both callback forms share the same
            // routing.
            return shouldOverrideUrlLoading(webView, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Payment app schemes are handed to the installed app
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                // ACTION_VIEW throws when no installed app handles the scheme, and the catch then
                // shows a toast asking the user to install it. Returning true keeps the WebView
                // from loading the link.
                if (getActivity() != null) {
                    try {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        ToastUtils.showToast(getActivity(), "请下载支付宝");
                    }
                }
                return true;
            }
            if (url.startsWith("weixin:") || url.startsWith("weixin")) {
                if (getActivity() != null) {
                    try {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        ToastUtils.showToast(getActivity(), "请下载微信");
                    }
                }
                return true;
            }

            // For example, okgamepay:abc gives channel abc. That channel is written into the
            // shared PayInfo from OrderManager, which must therefore be non-null, before the order
            // is requested.
            if (url.startsWith("okgamepay:")) {
                String channel = url.replace("okgamepay:", "");//得到支付类型
                PayInfo orderInfo = OrderManager.getInstance().getPayInfo();
                orderInfo.setChannel(channel);
                requestOrder(orderInfo);
                return true;
            }
            // A suffix of exactly success sets status 1, and any other suffix sets 2. orderId is
            // still null here if no order reply arrived.
            if (url.startsWith("okgamepayover:")) {
                String result = url.replace("okgamepayover:", "");
                if(result.equals("success")){
                    Log.i("dev-test", "shouldOverrideUrlLoading:充值回到成功 ");
                    resultBundle.putInt("payStatus", 1);
                }else{
                    Log.i("dev-test", "shouldOverrideUrlLoading: 充值失败");
                    resultBundle.putInt("payStatus", 2);
                }
                resultBundle.putString("orderId", orderId);
                viewModel.setBundle(resultBundle);
                return true;
            }
            // All remaining URLs are loaded here by hand.
            webView.loadUrl(url);
            // Returning true suppresses default handling, since the load was already started
            // above.
            return true;
        }
    }

    /**
     * Sends a PayRequest and handles its reply. An unparseable reply only shows a toast. Otherwise
     * it records the order id, marks the order as created, loads the returned URL and stores the
     * order locally.
     */
    public final void requestOrder(PayInfo orderInfo) {
        PayRequest request = new PayRequest(getActivity(), orderInfo);
        RequestManager.request(request, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                // Gson's fromJson returns null for empty input, which the check below catches.
                OrderParams params = RequestManager.gson.fromJson(result, OrderParams.class);
                if (params == null) {
                    ToastUtils.showToast(getActivity(), "下单返回数据有误");
                    return;
                }
                orderId = params.getCno();
                orderCreated = true;
                webView.loadUrl(params.getUrl());

                BOkPayEntity order = new BOkPayEntity();
                UserInfo userInfo = OrderManager.getInstance().getCurrentUser();
                // Without a current user the order is not saved locally, but the pay page still
                // loads.
                if (userInfo != null) {
                    order.setUserId(userInfo.getUserId());
                    order.setOrderId(orderId);
                    order.setPrice(params.getPrice());
                    order.setPayType(params.getPayType());
                    DatabaseHolder.getInstance().getPayDao().insert(order);
                }
            }

            @Override
            public void onExtras(Bundle extras) {
                // Request errors arrive as extras under errorMessage. They are shown only while
                // the fragment is attached.
                if (getActivity() != null && extras != null) {
                    ToastUtils.showToast(getActivity(), extras.getString("errorMessage"));
                }
            }
        });
    }
}
