/*
 * Gathers key-value ad info from two sources: an optional AdInfoSource passed to
 * AdInfoSource.collect, then a fresh DeviceAdInfoProvider. Entries from the first come before
 * those from the second.
 */
package ads.request;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import adinfo.AdInfoSource;

/**
 * Provide ad info collector
 */
public class AdInfoCollector {
	public AdInfoSource adInfoSource = null;
	
	public List<KeyValue> collectAdInfos(Context pContext) {
		List<KeyValue> info = new LinkedList<KeyValue>();
		// A null context yields an empty list and neither source is queried.
		if(pContext==null){
			return info;
		}
		info.addAll(AdInfoSource.collect(pContext, adInfoSource));
		DeviceAdInfoProvider dp = new DeviceAdInfoProvider();
		info.addAll(dp.collect(pContext));
        return info;
	}
}
