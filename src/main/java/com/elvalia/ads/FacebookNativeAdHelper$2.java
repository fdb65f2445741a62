package com.elvalia.ads;

/**
 * Holds no members.
 */
final class FacebookNativeAdHelper$2
{
}
