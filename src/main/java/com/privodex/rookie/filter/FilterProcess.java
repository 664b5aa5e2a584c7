/*
 * Represents one named step of a filter engine together with its setting. For HighPass or
 * Histogram, matched case-insensitively, the value text is parsed into floats; for any other name
 * it is kept as plain text. getFloatValue hands the floats out as a new primitive array.
 */
package com.privodex.rookie.filter;

import java.util.ArrayList;

public class FilterProcess {

	private String process;
	private String stringValue;
	private ArrayList<Float> floatValue;
	
	
	public FilterProcess(String processName, String valueString) {
		
		setProcessName(processName);
		
		// processName must not be null. Every other name leaves floatValue null, so getFloatValue
		// returns null.
		if (processName.equalsIgnoreCase("HighPass") || processName.equalsIgnoreCase("Histogram")) {
			setFloatValue(valueString);
		}
		else {
			setStringValue(valueString);
		}
		
	}

	
	public FilterProcess(String processName, String stringValue, ArrayList<Float> floatValue) {
		
		setProcessName(processName);
		setStringValue(stringValue);
		
		// A null or empty list leaves floatValue null; otherwise a shallow copy is kept, so later
		// changes to the caller's list do not show here.
		if (floatValue != null && !floatValue.isEmpty()) {
			this.floatValue = (ArrayList<Float>) floatValue.clone();
		}
		
	}

	
	private void setProcessName(String process) {
		
		this.process = process;
		
	}
	
	private void setStringValue(String value) {
		
		stringValue = value;
		
	}
	
	private void setFloatValue(String value) {
		
		if (floatValue == null) {
			floatValue = new ArrayList<Float>();
		}
		else {
			floatValue.clear();
		}
	
		// Spaces are removed before splitting on colons, and empty pieces are skipped: "0.5 : 2"
		// gives [0.5, 2.0]. A non-numeric piece throws NumberFormatException.
		String[] valueStrings = value.replaceAll(" ", "").split("\\:");
		
		for(int i = 0; i < valueStrings.length; ++i) {
			
			if (!valueStrings[i].equalsIgnoreCase("")) {
				
				floatValue.add(Float.parseFloat(valueStrings[i]));
				
			}
			
		}
		
	}
	
	
	public String getProcessName() {
		
		return process;
		
	}
	
	public String getStringValue() {
		
		return stringValue;
		
	}
	
	/**
	 * Returns null rather than an empty array when there are no floats.
	 */
	public float[] getFloatValue() {
		
		if (floatValue != null && !floatValue.isEmpty()) {
			
			float[] floatList = new float[floatValue.size()];
			
			for (int i = 0; i < floatValue.size(); i++) {
				floatList[i] = floatValue.get(i);
			}
			
			return floatList;
			
		}
		
		return null;
		
	}
	
	
}
