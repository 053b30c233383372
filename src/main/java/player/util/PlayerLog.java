package player.util;

/** The player's log, under the name that the ads and bidder classes use. */
public class PlayerLog extends AmpLog {
}
