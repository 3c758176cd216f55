package org.cocos2dx.javascript;

/**
 * What the Java side tells the script side about an ad: its kind, then its status.
 */
public class Constants {
    // ad kinds
    public static final int AD_REWARD = 1;

    // statuses
    public static final int LOAD_STATUS_SUCCESS = 1;
    public static final int LOAD_STATUS_FAILED = 2;
    // the user watched the ad through and earned the reward
    public static final int SHOW_AD_USER = 3;
    public static final int SHOW_AD_CLICK = 4;
}
