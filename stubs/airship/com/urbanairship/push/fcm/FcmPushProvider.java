/* Stand-in for Airship's FCM push provider (the Airship SDK is not served): names Firebase as a push's provider. */
package com.urbanairship.push.fcm;

public final class FcmPushProvider {
}
