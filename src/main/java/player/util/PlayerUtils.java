package player.util;

/** The player's helpers, under the name that the ads and bidder classes use. */
public class PlayerUtils extends AmpUtils {
}
