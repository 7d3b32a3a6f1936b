/*
 * Fans each data-tracking call out to every IData plugin configured under the data kind, after
 * checking the input. The plugin list is copied once, in the constructor of the single shared
 * instance. That instance must therefore first be requested after PluginFactory.initPlugins has
 * run, and plugins initialized later are never reached. Invalid input ends the call before any
 * plugin sees it, and plugins are called in the order of their configs.
 */
package com.galvafen.sdk.plugins.trackingio;

import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.plugins.NamedPlugin;
import com.galvafen.sdk.plugins.PluginUtils;
import com.galvafen.sdk.plugins.PluginUtils.PluginType;
import com.galvafen.sdk.plugins.trackingio.pojo.SystemEventFilter;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingOrder;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingPay;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingUser;

import java.util.ArrayList;
import java.util.List;

public class GalvaFenData implements NamedPlugin {

    private List<IData> components;

    private static GalvaFenData instance;

    private GalvaFenData() {

        components = new ArrayList<IData>();

        // getPlugins leaves out configs whose plugin is missing, so this list can be shorter than
        // the config list or empty. When it is empty, every tracking call does nothing after its
        // checks.
        components.addAll(PluginUtils.getPlugins(PluginType.DATA, IData.class));
    }

    public static synchronized GalvaFenData newInstance() {

        if (instance == null) {
            synchronized (GalvaFenData.class) {
                if (instance == null) {
                    instance = new GalvaFenData();
                }
            }
        }

        return instance;
    }


    @Override
	public String getName() {

        return GalvaFenData.class.getName();
    }

    /*
     * 统计关键事件，系统保留事件会被过滤
     */
    public void setTrackingEvent(String key, String value) {

        LogUtils.i("setTrackingEvent   ↓↓↓↓↓");

        if (!SystemEventFilter.isValidEvent(key, value)) {
            return;
        }

        if (!components.isEmpty()) {
            for (IData component : components) {
                component.setTrackingEvent(key, value);
            }
        }
    }

    /*
     * 统计用户退出
     */
    public void setTrackingExit() {

        LogUtils.i("setTrackingExit   ↓↓↓↓↓");

        // Exit takes no input, so it is forwarded to every plugin without a check.
        for (IData component : components) {
            component.setTrackingExit();
        }
    }

    /*
     * 统计账号登录
     */
    public void setTrackingLogin(TrackingUser user) {

        LogUtils.i("setTrackingLogin   ↓↓↓↓↓");

        // A null user throws NullPointerException. A user whose account id is empty is dropped,
        // while a null id passes.
        if (!user.legal()) {
            return;
        }


        if (!components.isEmpty()) {
            for (IData component : components) {
                LogUtils.i("setTrackingLogin：" + component.getClass().getName());
                component.setTrackingLogin(user);
            }
        }
    }

    /*
     * 统计订单的请求
     */
    public void setTrackingOrder(TrackingOrder order) {

        LogUtils.i("setTrackingOrder   ↓↓↓↓↓");

        if (!order.legal()) {
            return;
        }

        if (!components.isEmpty()) {
            for (IData component : components) {
                component.setTrackingOrder(order);
            }
        }
    }

    /*
     * 统计游戏的付费支出情况
     */
    public void setTrackingPay(TrackingPay pay) {

        LogUtils.i("setTrackingPay   ↓↓↓↓↓");

        // Same gate as for orders: an empty transaction id or an amount below 1 stops the call
        // before any plugin sees it.
        if (!pay.legal()) {
            return;
        }

        if (!components.isEmpty()) {
            for (IData component : components) {
                component.setTrackingPay(pay);
            }
        }
    }

    /*
     * 统计账户注册
     */
    public void setTrackingRegister(TrackingUser user) {

        LogUtils.i("setTrackingRegister   ↓↓↓↓↓");

        if (!user.legal()) {
            return;
        }

        if (!components.isEmpty()) {
            for (IData component : components) {
                component.setTrackingRegister(user);
            }
        }
    }
}
