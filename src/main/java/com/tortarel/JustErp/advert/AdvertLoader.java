package com.tortarel.JustErp.advert;

/**
 * Loader of the start-up advert; LaunchActivity keeps a field of this type and never calls it.
 */
public class AdvertLoader {
}
