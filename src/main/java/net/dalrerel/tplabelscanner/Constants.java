/*
 * Holds one shared timeout of sixty seconds, expressed in milliseconds.
 */
package net.dalrerel.tplabelscanner;

public class Constants {
    public static final int TIMEOUT_MILLIS = 60 * 1000;
}
