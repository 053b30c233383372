package tv.accedo.one.app.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.constraintlayout.widget.ConstraintLayout;

import anim.ViewAnimations;

import base.BaseFragment;

import bindingcontext.DefaultBindingContext;

import com.hallmarkchannel.awe.R;

import config.ConfigHolder;

import internal.Checks;
import internal.ClassRefs;

import navargs.WebViewArgs;

import util.DeviceUtils;
import util.ViewFinder;

import viewbinding.FragmentWebViewBinding;

import tv.accedo.one.app.customview.OneNavigationBar;
import tv.accedo.one.app.navigation.views.OneTopNavigationView;
import tv.accedo.one.core.databinding.BindingContext;
import tv.accedo.one.core.model.components.NavigationBarItem;
import tv.accedo.one.core.model.components.NavigationBarTemplate;

/**
 * Shows a web page whose url and title come from the navigation arguments.
 */
public final class WebViewFragment extends BaseFragment {
    /**
     * WebViewFragmentArguments supplies the fragment's Bundle and throws if the fragment has none.
     */
    public final androidx.navigation.f_2 navArgs = new androidx.navigation.f_2<>(ClassRefs.classOf(WebViewArgs.class), new WebViewFragmentArguments(this));
    public ConfigHolder configHolder;
    public FragmentWebViewBinding binding;

    public final WebViewArgs args() {
        return (WebViewArgs) navArgs.getValue();
    }

    /**
     * configHolder must be set before the view is built; otherwise Checks.throwUninitialized is
     * called.
     */
    public final ConfigHolder getConfigHolder() {
        ConfigHolder holder = this.configHolder;
        if (holder == null) {
            Checks.throwUninitialized("configHolder");
            return null;
        }
        return holder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Checks.checkParameter(inflater, "inflater");
        ConstraintLayout root;
        binding = FragmentWebViewBinding.inflate(inflater, container, false);
        root = binding.getRoot();
        Checks.checkExpression(root, "inflate(inflater, contai…lso { binding = it }.root");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed views are not held after onDestroyView.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Checks.checkParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        FragmentWebViewBinding current = this.binding;
        FragmentWebViewBinding viewBinding = current;
        // No binding means no view to set up, so nothing is configured.
        if (current == null) {
            return;
        } else {
            // On TV with a top navigation view in the window, the top padding equals that bar's
            // height, so content starts below it.
            if (DeviceUtils.isTv(getContext()) && (OneTopNavigationView) ViewFinder.findViewOfType(requireActivity().getWindow().getDecorView(), OneTopNavigationView.class) != null) {
                View rootView = view;
                rootView.setPadding(rootView.getPaddingLeft(), rootView.getResources().getDimensionPixelSize(R.dimen.tv_top_navigation_height), rootView.getPaddingRight(), rootView.getPaddingBottom());
            }
            OneNavigationBar binaryTemplate = viewBinding.navigationBar;
            OneNavigationBar oneNavigationBar = binaryTemplate;
            // The bar is hidden (8 is View.GONE) on TV or when the title is empty. Otherwise (0 is
            // View.VISIBLE) it shows the title as a text item.
            if (DeviceUtils.isTv(oneNavigationBar.getContext()) || args().getTitle().length() == 0) {
                oneNavigationBar.setVisibility(8);
            } else {
                oneNavigationBar.setVisibility(0);
                oneNavigationBar.applyStyle(NavigationBarTemplate.NavigationBarStyle.OPAQUE, getConfigHolder());
                oneNavigationBar.setScrollingBehavior(NavigationBarTemplate.NavigationBarScrollBehavior.FIXED);
                oneNavigationBar.addItem(new NavigationBarItem(NavigationBarItem.NavigationBarItemType.TEXT, BindingContext.resolve$default(DefaultBindingContext.DEFAULT, args().getTitle(), null, 0, 6, null)), getConfigHolder(), DefaultBindingContext.DEFAULT);
            }
            viewBinding.loadingView.configure(getConfigHolder(), true);
            WebView webview = viewBinding.webview;
            WebView webView_ = webview;
            // The page starts fully transparent and is only faded in by onPageFinished, so the
            // loading view stays in front while loading.
            webView_.setAlpha(0.0f);
            // Scale 1 together with overview mode and a wide viewport makes the page start zoomed
            // out to fit the screen width.
            webView_.setInitialScale(1);
            WebSettings webSettings_ = webView_.getSettings();
            webSettings_.setLoadWithOverviewMode(true);
            webSettings_.setUseWideViewPort(true);
            webSettings_.setJavaScriptEnabled(true);
            webSettings_.setDomStorageEnabled(true);
            webSettings_.setAllowContentAccess(true);
            webView_.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // On an error only the loading view is hidden; the page is not faded in here.
                    viewBinding.loadingView.setVisibility(8);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Checks.checkParameter(view, "view");
                    Checks.checkParameter(url, "url");
                    // Skips the UI updates when the fragment is being removed or is detached.
                    if (!isRemoving() && !isDetached()) {
                        WebView it = viewBinding.webview;
                        Checks.checkExpression(it, "binding.webview");
                        ViewAnimations.fadeIn$default(it, 0L, 0L, 3, null);
                        viewBinding.loadingView.setVisibility(8);
                    }
                }
            });
            webView_.loadUrl(args().getUrl());
        }
    }
}
