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
import androidx.navigation.NavArgsLazy;

import anim.ViewAnimations;

import base.BaseFragment;

import com.hallmarkchannel.awe.R;

import config.ConfigHolder;

import javax.inject.Inject;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;

import navargs.WebViewArgs;

import app.ext.ContextUtils;
import app.ext.ViewExtensionsKtKt;

import viewbinding.FragmentWebViewBinding;

import tv.accedo.one.app.customview.OneNavigationBar;
import tv.accedo.one.app.navigation.views.OneTopNavigationView;
import tv.accedo.one.core.databinding.BindingContextHolder;
import tv.accedo.one.core.model.components.NavBar;

/**
 * Shows a web page whose url and title come from the navigation arguments.
 */
public final class WebViewFragment extends BaseFragment {
    /**
     * WebViewFragmentArguments supplies the fragment's Bundle and throws if the fragment has none.
     */
    public final NavArgsLazy<WebViewArgs> navArgs = new NavArgsLazy<>(JvmClassMappingKt.getKotlinClass(WebViewArgs.class), new WebViewFragmentArguments(this));
    @Inject
    public ConfigHolder configHolder;
    public FragmentWebViewBinding binding;

    public final WebViewArgs args() {
        return navArgs.getValue();
    }

    /**
     * configHolder must be set before the view is built; otherwise Checks.throwUninitialized is
     * called.
     */
    public final ConfigHolder getConfigHolder() {
        ConfigHolder holder = this.configHolder;
        if (holder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("configHolder");
            return null;
        }
        return holder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        ConstraintLayout root;
        binding = FragmentWebViewBinding.inflate(inflater, container, false);
        root = binding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "inflate(inflater, contai…lso { binding = it }.root");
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
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        FragmentWebViewBinding viewBinding = this.binding;
        // No binding means no view to set up, so nothing is configured.
        if (viewBinding == null) {
            return;
        } else {
            // On TV with a top navigation view in the window, the top padding equals that bar's
            // height, so content starts below it.
            if (ContextUtils.INSTANCE.isTv(requireContext()) && ViewExtensionsKtKt.findDescendantOfType(requireActivity().getWindow().getDecorView(), OneTopNavigationView.class) != null) {
                view.setPadding(view.getPaddingLeft(), view.getResources().getDimensionPixelSize(R.dimen.tv_top_navigation_height), view.getPaddingRight(), view.getPaddingBottom());
            }
            OneNavigationBar oneNavigationBar = viewBinding.navigationBar;
            // The bar is hidden on TV or when the title is empty. Otherwise it shows the title as a
            // text item.
            if (ContextUtils.INSTANCE.isTv(oneNavigationBar.getContext()) || args().getTitle().length() == 0) {
                oneNavigationBar.setVisibility(View.GONE);
            } else {
                oneNavigationBar.setVisibility(View.VISIBLE);
                NavBar.NavBarStyle.Item title = new NavBar.NavBarStyle.Item("TEXT", BindingContextHolder.Companion.getBindingContext().resolve(args().getTitle()));
                oneNavigationBar.applyStyle(new NavBar.NavBarStyle("OPAQUE", title));
                oneNavigationBar.setCenter(title, BindingContextHolder.Companion.getBindingContext());
            }
            viewBinding.loadingView.setLoading(true);
            WebView webView = viewBinding.webview;
            // The page starts fully transparent and is only faded in by onPageFinished, so the
            // loading view stays in front while loading.
            webView.setAlpha(0.0f);
            // Scale 1 together with overview mode and a wide viewport makes the page start zoomed
            // out to fit the screen width.
            webView.setInitialScale(1);
            WebSettings webSettings_ = webView.getSettings();
            webSettings_.setLoadWithOverviewMode(true);
            webSettings_.setUseWideViewPort(true);
            webSettings_.setJavaScriptEnabled(true);
            webSettings_.setDomStorageEnabled(true);
            webSettings_.setAllowContentAccess(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (request != null && !request.isForMainFrame()) return;
                    // On an error only the loading view is hidden; the page is not faded in here.
                    viewBinding.loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(url, "url");
                    // Skips the UI updates when the fragment is being removed or is detached.
                    if (!isRemoving() && !isDetached()) {
                        WebView it = viewBinding.webview;
                        Intrinsics.checkNotNullExpressionValue(it, "binding.webview");
                        ViewAnimations.fadeIn(it);
                        viewBinding.loadingView.setVisibility(View.GONE);
                    }
                }
            });
            webView.loadUrl(args().getUrl());
        }
    }
}
