/*
 * Named int constants for the values zero through three.
 */
package com.galvafen.gamedata.constants;

public interface Codes {
    int VALUE_ZERO = 0;
    int VALUE_ONE = 1;
    int VALUE_TWO = 2;
    int VALUE_THREE = 3;
}
