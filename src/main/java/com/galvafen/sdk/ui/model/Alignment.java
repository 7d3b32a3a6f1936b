/*
 * Lists five alignment directions; the constants carry no data or behavior.
 */
package com.galvafen.sdk.ui.model;

/**
 * 对齐方向
 */
public enum Alignment {
    LEFT, TOP, BUTTOM, CENTER, RIGHT
}
