package com.google.ads;

/** Stand-in for the legacy AdMob SDK: an ad that reports to an AdListener. */
public interface Ad {
}
