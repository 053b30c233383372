/*
 * Abstracts turning a config string into a list of EventRecord; DEFAULT passes all three arguments
 * unchanged to EventSource.loadRecords.
 */
package event.dispatch;

import java.util.List;

public interface ConfigLoader {
	ConfigLoader DEFAULT = (String config, boolean withDefaultFields,boolean isAnalyzeEnable)-> EventSource.loadRecords(config, withDefaultFields, isAnalyzeEnable);
	List<EventRecord> load(String config, boolean withDefaultFields,boolean isAnalyzeEnable) throws EventSource.LoadException;
}
