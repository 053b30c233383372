/*
 * Stand-in for the FreeWheel ad SDK (not served): the settings type of an ad request, which the
 * request model names and never fills.
 */
package ads.request;

public class AdRequestSettings {
}
