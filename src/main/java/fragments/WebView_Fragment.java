/*
 * Shows either the privacy policy or the terms of service page in a WebView, chosen by the "type"
 * string in the fragment's arguments. initViews finds the layout views and the activity's toolbar
 * views. 120 ms later getIntentData sets the title and loads the page, so it relies on titleTxt
 * and webView already being found. The menu button opens Menu_Fragment.
 */
package fragments;

import AppDelegate.AppDelegate;

import Constants.Tags;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uninstall.apps.uninstaller.R;

public class WebView_Fragment extends Fragment implements View.OnClickListener {
    View rootView;
    Context context;
    ImageButton menuImg;
    TextView titleTxt;
    RelativeLayout footerLayout;
    WebView webView;
    String type;
    AppBarLayout appBarLayout;
    NestedScrollView scrollView;

    private void getIntentData() {
        Bundle bundle = getArguments();
        // With no arguments, type stays null; it is passed as the argument to equalsIgnoreCase,
        // which then returns false instead of throwing.
        if (bundle != null)
            type = bundle.getString("type");


        // Any type other than Tags.PRIVACY, or none, loads the terms page.
        if (Tags.PRIVACY.equalsIgnoreCase(type)) {
            titleTxt.setText(context.getResources().getString(R.string.privacy_policy));
            webView.loadUrl("http://apps.example/privacy.html");
        } else {
            titleTxt.setText(context.getResources().getString(R.string.terms_of_services));
            webView.loadUrl("http://apps.example/tos.html");
        }
    }

    private void initViews() {
        context = getActivity();

        menuImg = getActivity().findViewById(R.id.menuImg);
        menuImg.setVisibility(View.VISIBLE);
        menuImg.setOnClickListener(this);

        scrollView = rootView.findViewById(android.support.design.R.id.scrollView);
        // The view starts scrolled to the top each time it is built.
        scrollView.scrollTo(0, 0);

        appBarLayout = getActivity().findViewById(R.id.appBarLayout);
        appBarLayout.setExpanded(true, true);

        webView = rootView.findViewById(R.id.Wv);
        // JavaScript is turned on for the loaded pages.
        webView.getSettings().setJavaScriptEnabled(true);

        footerLayout = getActivity().findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);

        titleTxt = getActivity().findViewById(R.id.titleTxt);

        // Title and page are set 120 ms later, on the thread that runs onCreateView, after every
        // view used by getIntentData has been found.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getIntentData();
            }
        }, 120);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.webview_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menuImg:
                AppDelegate.loadFragmentWithTransition(getFragmentManager(), new Menu_Fragment(), R.id.targetFrameLayout);
                break;
        }
    }
}
