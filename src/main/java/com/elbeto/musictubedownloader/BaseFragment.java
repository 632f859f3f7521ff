package com.elbeto.musictubedownloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    /**
     * getClass() runs at runtime, so tag holds the concrete subclass's name.
     */
    protected final String tag = getClass().getSimpleName();

    public BaseActivity getBaseActivity() {
        return (BaseActivity) c();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }
}
