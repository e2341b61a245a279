package com.zenvenix.mob.news.model;

/**
 * Ad and app settings from the server config. Config.parseJson writes one field per config key;
 * a field whose key is absent keeps its default.
 */
public class AppConfig {
    /**
     * Static and process-wide, so a value set by one screen or test stays until it is overwritten.
     * The full-screen ad count still restarts at its interval when this value can't be parsed.
     */
    public static String adsFullScreen;
    public static String smartBanner;
    public static String homeAdsData;
    public static String bannerAdConfig;
    public static String adsRx;
    public static String adsReward;
    public static String defaultAdsData;
    public static String inStreamAdConfig;
    /**
     * Loading the config at launch fills this.
     */
    public static String pubId;
    /**
     * Comma-separated 1-based article positions that an ad row follows.
     */
    public static String adsPosArr = "";
    public static String customAdImage;
    public static String customAdLink;
    public static String customAdTitle;
    public static String customAdContent;
    /**
     * Interval of the full-screen ad after the first one; the reward callbacks lengthen it.
     */
    public static int adsDelay;
    public static int adsPosition;
    public static int adsMaxPos;
    public static int rateSession;
    public static int minAdInterval;
    public static int maxAdInterval;
    public static int inStreamAdMinContent;
    /**
     * How often the promo row has been shown; read from preferences on first use.
     */
    public static int promoViewCount;
}
