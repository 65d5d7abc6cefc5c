package com.android.calculator2.fragment;

import android.app.Fragment;

/**
 * Base of every screen BaseActivity shows in its container.
 */
public class BaseFragment extends Fragment {

    /**
     * Closes a popup this screen has open. Returns true when one was open and got closed; a screen
     * without popups has nothing to close.
     */
    public boolean checkPopWindowOpened() {
        return false;
    }
}
