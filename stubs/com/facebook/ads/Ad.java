/*
 * Stand-in for Audience Network's Ad (com.facebook.ads): the ad a listener's callbacks name.
 * No ad service is reached.
 */
package com.facebook.ads;

public interface Ad {
}
