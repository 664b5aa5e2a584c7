/*
 * Holds one filter definition read from an XML element's attributes: code, two names,
 * pipe-separated slider labels and values, and texture settings. Engine entries are appended
 * afterwards through setEngineData. filteredImage copies the input bitmap unchanged when called on
 * the shared static default filter. Otherwise it hands the accumulated engine entries and the
 * bitmap to JBImage. The default, named "Normal" with code "Default", is created lazily and shared
 * by every instance through the static field.
 */
package com.privodex.rookie.filter;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FilterObject {
	
	// 고정 요소. 이 값들은 각각의 엔진의 구성값.
	private String code;
	private String name;
	private String name2;
	private ArrayList<String> slider;
	private ArrayList<Float> sliderValue;
	private String tex_name;
	private String tex_blend;
	private String tex_fill;
	private float tex_opacity;
	private String high_performance;
	
	// 필터 엔진과 그에 따른 설정값.
	private ArrayList<FilterEngineData> engineData = new ArrayList<FilterEngineData>();
	
	// 기본 필터.
	public static FilterObject defaultFilter;
	
	
	/**
	 * Creates the shared default on the first call and returns that same instance afterwards; it
	 * sets only the code and names, with no sliders, texture or engine entries.
	 */
	public FilterObject getDefaultFilter() {
		
		if (defaultFilter == null) {
			defaultFilter = new FilterObject();
			defaultFilter.name = "Normal";
			defaultFilter.name2 = "Normal";
			defaultFilter.code = "Default";
		}
		
		return defaultFilter;
		
	}

	
	public String getFilterCode() {
		return code;
	}
	
	public String getFilterName1() {
		return name;
	}

	public String getFilterName2() {
		return name2;
	}

	/**
	 * Returns a shallow copy so callers cannot change this filter's labels, or a new empty list
	 * when no slider attribute was given.
	 */
	public ArrayList<String> getFilterSlider() {
		if (slider == null) {
			return new ArrayList<String>();
		}
		return (ArrayList<String>) slider.clone();
	}

	public String getFilterTextureName() {
		return tex_name;
	}

	public String getFilterTextureBlend() {
		return tex_blend;
	}

	public String getFilterTextureFill() {
		return tex_fill;
	}

	public float getFilterTextureOpacity() {
		return tex_opacity;
	}

	
	/**
	 * True only when the slider attribute yielded at least one non-empty label.
	 */
	public boolean useFunctionValues() {
		
		return slider != null && !slider.isEmpty();
		
	}
	
	/**
	 * functionCode indexes the values parsed from function_value, and a value above zero counts as
	 * in use; for "0|0.5", code 1 gives true and code 0 false. An index past the end throws
	 * IndexOutOfBoundsException.
	 */
	public boolean useFunctionValueAtFunctionCode(int functionCode) {
	
		return (sliderValue.get(functionCode) > 0f);
	
	}
	
	public float functionValueAtFunctionCode(int functionCode) {
		
		return (float) sliderValue.get(functionCode);
		
	}
	
	
	public FilterObject() {
		
		// Nothing to do.
		
	}
	
	
	/**
	 * Each setter skips empty attributes, leaving its field at the default (null, or 0 for
	 * opacity). A non-numeric function_value piece or tex_opacity throws NumberFormatException.
	 */
	public FilterObject(Node node) {
		
		Element element = (Element) node;
		
		// Sets common filter data.
		setCode(element.getAttribute("code"));
		setName(element.getAttribute("name"), element.getAttribute("name2"));
		setSlider(element.getAttribute("slider"));
		setSliderValue(element.getAttribute("function_value"));
		setTextureName(element.getAttribute("tex_name"));
		setTextureBlend(element.getAttribute("tex_blend"));
		setTextureFill(element.getAttribute("tex_fill"));
		setTextureOpacity(element.getAttribute("tex_opacity"));
		setHighPerformance(element.getAttribute("high_performance"));
		
	}

	
	private void setCode(String code) {
		this.code = code;
	}
	
	private void setName(String name, String name2) {
		this.name = name;
		this.name2 = name2;
	}
	
	private void setSlider(String sliderString) {
		
		if (sliderString != null && !sliderString.equals("")) {
			
			if (slider == null) {
				slider = new ArrayList<String>();
			}
			else {
				slider.clear();
			}
			
			// The pipe is escaped because split takes a regular expression; empty pieces are
			// dropped, so "a||b|" gives [a, b].
			String[] sliderStrings = sliderString.split("\\|");
			
			for(int i = 0; i < sliderStrings.length; ++i) {
				
				if (!sliderStrings[i].equalsIgnoreCase("")) {
					
					slider.add(sliderStrings[i]);
					
				}
				
			}
			
		}
		
	}
	
	private void setSliderValue(String sliderValueString) {
		
		if (sliderValueString != null && !sliderValueString.equals("")) {
			
			if (sliderValue == null) {
				sliderValue = new ArrayList<Float>();
			}
			else {
				sliderValue.clear();
			}
			
			// Same format as the labels, parsed to floats; "0.5||1" gives [0.5, 1.0], so an empty
			// piece shifts the later indices down.
			String[] sliderStrings = sliderValueString.split("\\|");
			
			for(int i = 0; i < sliderStrings.length; ++i) {
				
				if (!sliderStrings[i].equalsIgnoreCase("")) {
					
					sliderValue.add(Float.parseFloat(sliderStrings[i]));
					
				}
				
			}
			
		}
		
	}
	
	private void setTextureName(String tetxureString) {
		
		if (tetxureString != null && !tetxureString.equals("")) {
			this.tex_name = tetxureString;
		}
		
	}
	
	private void setTextureBlend(String tetxureBlendString) {
		
		if (tetxureBlendString != null && !tetxureBlendString.equals("")) {
			this.tex_blend = tetxureBlendString;
		}
		
	}
	
	private void setTextureFill(String tetxureFillString) {
		
		if (tetxureFillString != null && !tetxureFillString.equals("")) {
			this.tex_fill = tetxureFillString;
		}
		
	}
	
	private void setTextureOpacity(String tetxureOpacityString) {
		
		if (tetxureOpacityString != null && !tetxureOpacityString.equals("")) {
			this.tex_opacity = Float.parseFloat(tetxureOpacityString);
		}
		
	}
	
	private void setHighPerformance(String highPerformance) {
		
		if (highPerformance != null && !highPerformance.equals("")) {
			this.high_performance = highPerformance;
		}

	}
	
	
	/**
	 * Appends without checking for duplicates; the call order becomes the order of entries handed
	 * to JBImage.
	 */
	public void setEngineData(FilterEngineData filterEngine) {
		
		engineData.add(filterEngine);
		
	}
	
	
	public JBBitmapInfo filteredImage(JBBitmapInfo inputBitmapInfo, HashMap functionValueSet) {
		
		// The identity check matches only the shared default instance. Any other filter goes to
		// JBImage even with no entries, because engineData starts as an empty list and is never
		// null here.
		if (this == getDefaultFilter() || engineData == null) {
			return JBImage.Copy(inputBitmapInfo);
		}
		else {
			return JBImage.filteredImageWithImage(engineData, inputBitmapInfo);
		}
		
	}
	
}
