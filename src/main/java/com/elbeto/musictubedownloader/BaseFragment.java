/*
 * Base fragment that stores its runtime class's simple name in tag and returns its host activity
 * cast to BaseActivity, which throws ClassCastException for any other host.
 */
package com.elbeto.musictubedownloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected final String tag = getClass().getSimpleName();

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
