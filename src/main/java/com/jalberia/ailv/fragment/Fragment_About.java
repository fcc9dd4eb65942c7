/*
 * About screen: initView sets the toolbar title and initData shows a fixed version string. Click
 * handlers go back or open the dialer with the support phone number.
 */
package com.jalberia.ailv.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalberia.ailv.R;
import com.jalberia.ailv.base.BaseFragment;

/**
 * 关于
 */

public class Fragment_About extends BaseFragment {

    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.tv_version_about)
    TextView tv_version;

    public static Fragment_About newInstance() {
        Bundle args = new Bundle();
        Fragment_About fragment = new Fragment_About();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_about;
    }

    @Override
    protected void initView() {
        top_title.setText(R.string.drawer_about_lbl);
    }

    @Override
    protected void initData() {
        tv_version.setText("1.0.2");
    }

    @Override
    protected void setupListener() {

    }

    @OnClick(R.id.top_back)
    protected void backOnClick() {
        // Hands the press to the host activity, so the back stack pops as it does for the system
        // back key.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.rl_phone_about)
    protected void phoneOnClick(){
        // ACTION_DIAL only fills the dialer with the number from the phone string resource; the
        // user still places the call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + getString(R.string.phone)));
        startActivity(intent);
    }
}
