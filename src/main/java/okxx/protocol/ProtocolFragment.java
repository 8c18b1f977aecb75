/*
 * Builds a page with a back button and a WebView, and fills it from the activity-scoped login view
 * model. The register page shares that view model and asks it to load the agreement before opening
 * this page. Because LiveData replays its latest value, an agreement fetched earlier shows at
 * once, and a later fetch updates the page when it arrives.
 */
package okxx.protocol;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmetro.okgame.in.task.BOkBaseActivity;
import com.obmetro.okgame.in.task.login.BOkBaseLoginViewModel;

import account.security.AccountSecurityFragment;
import okxx.loginpages.BasePageView;

/**
 * 用户注册协议页: shows the agreement loaded by the login view model, which may arrive after the
 * page is opened.
 */
public class ProtocolFragment extends AccountSecurityFragment {
    public BOkBaseLoginViewModel loginViewModel;
    public Observer<ProtocolData> protocolObserver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loginViewModel = ViewModelProviders.of(requireActivity()).get(BOkBaseLoginViewModel.class);
        final BasePageView pageView = new BasePageView(getContext());
        pageView.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BOkBaseActivity) getActivity()).getCachedFragmentManager().popBackStack();
            }
        });
        protocolObserver = new Observer<ProtocolData>() {
            @Override
            public void onChanged(@Nullable ProtocolData protocolData) {
                if (protocolData == null) {
                    return;
                }
                // With a null base URL, relative links in the HTML have nothing to resolve
                // against; the content is decoded as UTF-8 HTML.
                pageView.webView.loadDataWithBaseURL(null, protocolData.getContent(), "text/html", "utf-8", null);
            }
        };
        // Observed with the activity as owner, so the observer outlives this view and
        // onDestroyView has to remove it.
        loginViewModel.getProtocolData().observe(requireActivity(), protocolObserver);
        return pageView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (protocolObserver != null) {
            loginViewModel.getProtocolData().removeObserver(protocolObserver);
        }
    }
}
