package com.evnotro.wzry.fragment;

import android.support.v4.app.Fragment;

/**
 * Page of RuneResultFragment's unused second-level pager; it shows nothing.
 */
public class SecondLayerFragment extends Fragment {
}
