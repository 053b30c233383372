package app.download;

import com.hallmarkchannel.awe.R;

/**
 * Read this ID through R.
 */
public final class DownloadStrings {
    public static final int channelName = R.string.download_channel_name;
}
