/*
 * Names the ad placements AdBannerLoader.load accepts; CONTENT is the only one.
 */
package com.mivorio.dev430081.app397289;

public class AdConfig {
    public enum Placement { CONTENT }
}
