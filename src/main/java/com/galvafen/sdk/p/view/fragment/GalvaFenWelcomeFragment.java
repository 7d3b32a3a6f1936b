package com.galvafen.sdk.p.view.fragment;

import com.galvafen.sdk.p.view.GalvaFenBaseFragment;

/**
 * Welcome screen; back is ignored while it is on top.
 */
public class GalvaFenWelcomeFragment extends GalvaFenBaseFragment {
}
