/*
 * Tab pages read their ServiceItemInfo and index from the arguments in onCreate, so the arguments
 * must be set before the fragment is created. MyFragment.newInstance writes the same two keys.
 */
package com.gardetor.loan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quavafen.carlife.bean.ServiceItemInfo;

/**
 * 主界面 tab 页的基类：参数 "extra_service" 是该页的服务项，"extra_position" 是页序号。
 */
public class BaseFragment extends Fragment {

    protected ServiceItemInfo launchInfo;
    protected String tab;
    protected String titleUrl;
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            launchInfo = (ServiceItemInfo) args.getSerializable("extra_service");
            // getInt gives 0 when the key is missing. Without arguments, launchInfo stays null and
            // position stays 0.
            position = args.getInt("extra_position");
        }
    }

    public int getPosition() {
        return position;
    }

    /** True when info launches the same page as this one (same value). */
    public boolean isUnchanged(ServiceItemInfo info) {
        // False when either side is null. TextUtils.equals counts two null values as equal, so two
        // items that both lack a value match.
        return launchInfo != null && info != null
                && TextUtils.equals(launchInfo.getValue(), info.getValue());
    }

    /** Returns true when the page consumed the back press. */
    public boolean handleBackPressed() {
        return false;
    }

    /** Hook for loading when the page is shown; subclasses add their loading. */
    void loadOnVisible() {
    }
}
