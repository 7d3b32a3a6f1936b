/*
 * Contract of a DATA plugin: besides init, it takes key/value event, exit, login, register, order
 * and pay tracking calls that carry the tracking pojos.
 */
package com.galvafen.sdk.plugins.trackingio;

import com.galvafen.sdk.plugins.IBasePlugins;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingOrder;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingPay;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingUser;

/**
 * A DATA plugin: receives the tracking calls that GalvaFenData passes on.
 */
public interface IData extends IBasePlugins {

    void setTrackingEvent(String key, String value);

    void setTrackingExit();

    void setTrackingLogin(TrackingUser user);

    void setTrackingRegister(TrackingUser user);

    void setTrackingOrder(TrackingOrder order);

    void setTrackingPay(TrackingPay pay);
}
