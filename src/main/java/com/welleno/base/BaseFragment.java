package com.welleno.base;

import android.support.v4.app.Fragment;

/**
 * Empty common base for the app's fragments.
 */
public class BaseFragment extends Fragment {
}
