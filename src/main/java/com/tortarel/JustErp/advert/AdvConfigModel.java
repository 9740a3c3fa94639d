package com.tortarel.JustErp.advert;

/**
 * The start-up advert: whether to play it, the picture as Base64 bytes, and how long it shows (ms).
 * Passed to AdvertActivity as JSON in its route.
 */
public class AdvConfigModel {
    public boolean needPlay;
    public String imgBase;
    public long showTime;
}
