package com.welleno.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

/**
 * Common base for the app's fragments.
 */
public class BaseFragment extends Fragment {
    private BroadcastReceiver registeredReceiver;

    /**
     * Registers the receiver on the first call only. It stays while a pager swaps the page out,
     * and is unregistered when the fragment goes with its screen.
     */
    protected void registerReceiverOnce(BroadcastReceiver receiver, IntentFilter filter) {
        if (registeredReceiver == null) {
            getActivity().registerReceiver(receiver, filter);
            registeredReceiver = receiver;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registeredReceiver != null && !isRemoving()) {
            getActivity().unregisterReceiver(registeredReceiver);
            registeredReceiver = null;
        }
    }
}
