/*
 * Shows trips exactly as TripDetailsFragment does, adding no behaviour.
 */
package com.welvavex.mobile.android.fragments;

import com.welvavex.mobile.android.fragment.TripDetailsFragment;

public class TripReviewFragment extends TripDetailsFragment {
}
