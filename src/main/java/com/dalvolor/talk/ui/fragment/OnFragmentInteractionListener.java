/*
 * Callback through which a fragment passes a Uri to its host.
 */
package com.dalvolor.talk.ui.fragment;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
