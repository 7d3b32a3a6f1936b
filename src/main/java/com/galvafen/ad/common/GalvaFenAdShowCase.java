/*
 * Carries one ad request from the game: server, user and ad ids, the listener, placement gravity,
 * reward name and amount, a count and an accepted image size. clone gives the copy that the
 * GalvaFenAdSDK proxy edits before handing it on.
 */
package com.galvafen.ad.common;

import android.view.Gravity;

/**
 * Per-show request built by the game. On every ad call the proxy hands the plugin a copy with a
 * new showId, the wrapped listener and the looked-up adId; the game's object is left as it was.
 */
public class GalvaFenAdShowCase implements Cloneable {

    private String showId;
    private String serverId;
    private String userId;
    private String adId;
    private IAdListener iAdListener;
    /**
     * Default placement is two Gravity flags combined with OR, bottom edge and horizontally
     * centered, kept unless setAdShoGravity changes it.
     */
    private int adShoGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private String rewardName;
    private String rewardAmount;
    private int adCount;
    private int imageAcceptedWidth;
    private int imageAcceptedHeight;


    /**
     * Shallow copy through Object.clone, so strings and the listener reference are shared. Setting
     * a field on the copy leaves the original alone, but changes made inside a shared listener
     * object are seen by both. The AssertionError cannot occur because the class implements
     * Cloneable.
     */
    @Override
    public GalvaFenAdShowCase clone() {
        try {
            return (GalvaFenAdShowCase) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getAdCount() {
        return adCount;
    }

    /**
     * On the game's object this is the key into the ad params; on the proxy's copy it is the
     * looked-up id.
     */
    public String getAdId() {
        return adId;
    }

    public IAdListener getAdListener() {
        return iAdListener;
    }

    public int getAdShoGravity() {
        return adShoGravity;
    }

    public int getImageAcceptedHeight() {
        return imageAcceptedHeight;
    }

    public int getImageAcceptedWidth() {
        return imageAcceptedWidth;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(String rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getShowId() {
        return showId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(IAdListener iAdListener) {
        this.iAdListener = iAdListener;
    }

    public void setAdShoGravity(int adShoGravity) {
        this.adShoGravity = adShoGravity;
    }

    public void setImageAcceptedHeight(int imageAcceptedHeight) {
        this.imageAcceptedHeight = imageAcceptedHeight;
    }

    public void setImageAcceptedWidth(int imageAcceptedWidth) {
        this.imageAcceptedWidth = imageAcceptedWidth;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * The proxy overwrites the copy's value with a random UUID on each show, so a value the game
     * sets stays only on its own object.
     */
    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
