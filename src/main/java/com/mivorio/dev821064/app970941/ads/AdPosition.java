/*
 * Lists banner placements; a constant's name is the string handed to the ad network.
 */
package com.mivorio.dev821064.app970941.ads;

/**
 * Where on a screen a banner is placed.
 */
public enum AdPosition {
    CONTENT
}
