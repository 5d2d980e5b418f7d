// Stand-in for the Facebook Audience Network ad SDK: no ad network is reached here.
package com.facebook.ads;

/**
 * Empty, unlike the SDK's AdError, which carries an error code and message.
 */
public class AdError {
}
