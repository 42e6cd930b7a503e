package com.sl.orderclient.history;

import androidx.fragment.app.Fragment;

/**
 * Host of list/detail fragments: swaps the shown fragment, keeping the previous one on the back
 * stack.
 */
public interface BaseFragmentActivityListener {

    void replaceFragment(Fragment newFragment);
}
