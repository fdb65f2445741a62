package com.google.ads.mediation.facebook;

/**
 * Stand-in for the Google Mobile Ads mediation adapter for Facebook Audience Network: neither
 * network is reachable here; the class only names the adapter a request's extras are meant for.
 */
public class FacebookAdapter {
}
