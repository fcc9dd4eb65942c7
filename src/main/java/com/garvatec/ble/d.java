package com.garvatec.ble;

/**
 * The frame codec of {@link l} under the name the 410 code uses.
 */
public class d extends l {
}
