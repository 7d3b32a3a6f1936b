/*
 * Base fragment whose two back-navigation hooks both return false unless a subclass overrides
 * them.
 */
package com.galvafen.sdk.p.view;

import android.support.v4.app.Fragment;

public class GalvaFenBaseFragment extends Fragment {


    public boolean shouldInterceptBackPress() {
        return false;
    }

    public boolean canGoBack() {
        return false;
    }



}
