package com.galvafen.sdk.pay.view.callback;

import com.galvafen.sdk.p.view.GalvaFenBaseFragment;

/**
 * Told by a child screen that its job is done (attachFragment) or failed/closed (refresh).
 */
public interface FragmentCallback {
    void attachFragment(GalvaFenBaseFragment fragment);

    void refresh();
}
