package com.galvafen.sdk.model.bean;

/**
 * Upgrade part of the SDK settings (SDKSetting.upgrade); no field is read.
 */
public class Upgrade {
}
