package com.sample.tag.config;

/**
 * App-wide flags shared by the screens for the life of the process.
 */
public class AppConfig {

    /**
     * The purchase; set from the stored preference at launch and by the billing and database paths.
     */
    public static boolean isPurchased;

    /**
     * The mode chosen on the main screen: panorama strips when true, a grid otherwise.
     */
    public static boolean isPanoramaCrop;

    /**
     * When true, no interstitial follows a finished crop.
     */
    public static boolean skipFullAd;

    /**
     * Whether the ratio last drawn in the ratio list is a PRO one.
     */
    public static boolean proRatio;
}
