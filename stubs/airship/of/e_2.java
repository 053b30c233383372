/* Stand-in for Airship's channel listener (the Airship SDK is not served): told when the channel is created. */
package of;

public interface e_2 {
    void a(String channelId);
}
