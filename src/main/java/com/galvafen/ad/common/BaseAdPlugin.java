package com.galvafen.ad.common;

/**
 * Base of every ad plugin: its second type argument names the parser class that AdPluginUtils
 * creates for each ad call.
 */
public abstract class BaseAdPlugin<T, P extends IAdParamParser<T>> implements IAdPlugin<T> {
}
