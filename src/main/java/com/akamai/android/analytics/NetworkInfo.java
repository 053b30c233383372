/*
 * Holds the device's network details (connection type, mobile operator, signal strength and cell
 * id) and turns them into string metrics keyed by CSMAKEYS names. accept passes the object to a
 * NetworkInfoVisitor's visit method.
 */
package com.akamai.android.analytics;

import java.util.HashMap;

public class NetworkInfo implements MetricsProvider {
	
	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}
	
	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}
	
	public void setMobileOperator(String mobileOperator) {
		this.mobileOperator = mobileOperator;
	}
	
	public void setCellId(int cellId) {
		this.cellId = cellId;
	}	
	
	public String connectionType;
	
	public String mobileOperator;
	
	public int signalStrength;
	
	public int cellId;
	
	@Override
	/** {@inheritDoc} 
	 *  @return Returns {@link java.util.HashMap} that contains connection type, mobile operator,
	 *          signal strength, cell id
	 */
	public HashMap<String, String> toMap() {
		// Each call builds a new map. Unset strings are stored as null, and unset ints as "0".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(CSMAKEYS.connectionType.toString(), connectionType);
		map.put(CSMAKEYS.mobileoperator.toString(), mobileOperator);
		// The ints are converted with Integer.toString, so a signal strength of -85 becomes "-85".
		map.put(CSMAKEYS.signalstrength.toString(), Integer.toString(signalStrength));
		map.put(CSMAKEYS.cellid.toString(), Integer.toString(cellId));
		
		return map;
	}
	
	public void accept(NetworkInfoVisitor visitor){
		visitor.visit(this);
	}
}
