/*
 * Builds one theme, a named group of filters and adjustable functions, from an XML element.
 * Pipe-separated attributes become the function, slider, default and clarity lists, child filter
 * elements become FilterObject entries, and each function name becomes a FunctionObject whose list
 * index is its functionCode. Callers take separate per-use copies of those functions through
 * copyFunctions or copyFunctionsDefaultValue. They then pick the ones shown as sliders, in slider
 * order, with getSeekBarFunctionsWithFunctions. Absent attributes come back from getAttribute as
 * empty text, and each setter then leaves its field unchanged.
 */
package com.privodex.rookie.filter;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ThemeObject {

	private String name;
	private String name2;
	private ArrayList<String> function;
	private ArrayList<String> slider;
	private String image;
	private String thumb;
	private ArrayList<FilterObject> rkFilter;
	private ArrayList<FunctionObject> rkFunction;
	private ArrayList<Float> clarity;
	private String clarityBlend;
	private String use_slider_types;
	/**
	 * Stays -1 until a caller sets it through setFilterStartIndex.
	 */
	private int filterStartIndex = -1;
	/**
	 * Stays -1 until the Node constructor counts the parsed filter elements.
	 */
	private int filterCount = -1;
	private boolean isPremium = false;
	private boolean isFreeReview = false;
	
	/**
	 * name fills both name and name2. rkFunction is not built here, so the function copy methods
	 * depend on the Node constructor, and filterCount stays -1.
	 */
	public ThemeObject(String name, ArrayList<String> function, ArrayList<String> slider, 
						String image, String thumb, ArrayList<FilterObject> rkFilter, ArrayList<Float> clarity,
						String clarityBlend, String use_slider_types) {
		this.name2 = name;
		this.name = name;
		this.function = function;
		this.slider = slider;
		this.image = image;
		this.thumb = thumb;
		this.rkFilter = rkFilter;
		this.clarity = clarity;
		this.clarityBlend = clarityBlend;
		this.use_slider_types = use_slider_types;
	}

	/**
	 * @Method Name : ThemeObject
	 * @Description : node를 가지고 파일을 파싱한다.
	 * @param node
	 */
	public ThemeObject(Node node) {
		// node must be an Element, or the cast throws ClassCastException.
		Element eElement = (Element) node;
		// 그룹 name, name2 설정
		setGroupName(eElement.getAttribute("name"), eElement.getAttribute("name2"));
		
		// function must be parsed before the FunctionObject loop below, which walks that list.
		setFunction(eElement.getAttribute("function"));
		setSlider(eElement.getAttribute("slider"));
		
		if (rkFilter == null) {
			rkFilter = new ArrayList<FilterObject>();
		}
		rkFilter.clear();
		
		// 필터 정보들을 파싱하여 rkFilter 설정
		NodeList nList = eElement.getElementsByTagName("filter");
		// getElementsByTagName returns every descendant named filter in document order, so nested
		// filter elements count too, and that order fixes the FilterObject positions.
		for (int temp = 0; temp < nList.getLength(); temp++) {
			Node nNode = nList.item(temp);

			if (nNode.getNodeType() == Node.ELEMENT_NODE) {

				FilterObject temp2 = new FilterObject(nNode);
				rkFilter.add(temp2);				
			}
		}
		
		filterCount = rkFilter.size();
		
		ArrayList<Float> function_default = null;
		function_default = setFunctionDefault(eElement.getAttribute("function_default"));

		if (rkFunction == null) {
			rkFunction = new ArrayList<FunctionObject>();
		}
		rkFunction.clear();

		// function stays null when the attribute is empty, and the loop guard then builds no
		// functions.
		for(int i = 0; function != null && i < function.size(); ++i) {

			FunctionObject functionObject = new FunctionObject();
			functionObject.init();
			functionObject.functionCode = i;
			
			// Without defaults only functionType is stored, so names, range and thumbs stay unset
			// and value stays 1 from init. With defaults, setFunctionType derives them and resets
			// value to the type's start, and the default list must hold at least as many entries
			// as function. Example: function "opacity|exposure" with defaults "1|0.3" gives
			// exposure a defaultValue of 0.3 and a value of 0.
			if(function_default == null || function_default.isEmpty()) {
				functionObject.functionType = function.get(i);
			}
			else {
				functionObject.setFunctionType(function.get(i), String.format(Locale.US, "%f", function_default.get(i)));
			}

            rkFunction.add(functionObject);
		}
		
		setFilterGroupImage(eElement.getAttribute("image"));
		setFilterGroupThumb(eElement.getAttribute("thumb"));
		setClarity(eElement.getAttribute("clarity"));
		setUseSliderType(eElement.getAttribute("use_slider_types"));
		setPremiumState(eElement.getAttribute("premium"));
		setFreeReview(eElement.getAttribute("free_with_review"));

	}
	
	public void setFilterStartIndex(int start) {
		this.filterStartIndex = start;
	}
	
	public int getFilterStartIndex() {
		return filterStartIndex;
	}

	public int getFilterCount() {
		return filterCount;
	}

	public String getFilterGroupName() {
		return name;
	}
	
	public String getFilterGroupName2() {
		return name2;
	}
	
	/**
	 * Returns a new list so callers can't change the internal one; the elements themselves are
	 * shared.
	 */
	public ArrayList<String> getFilterGroupFunction() {
		return new ArrayList<String>(function);
	}
	
	public ArrayList<String> getFilterGroupSlider() {
		return new ArrayList<String>(slider);
	}
	
	public String getFilterGroupImage() {
		return image;
	}
	
	public String getFilterGroupThumb() {
		return thumb;
	}
	
	public ArrayList<Float> getClarity() {
		return new ArrayList<Float>(clarity);
	}
	
	public String getClarityBlend() {
		return clarityBlend;
	}
	
	public String getUseSliderType() {
		return use_slider_types;
	}
	
	public ArrayList<FilterObject> getFilterList() {
		return new ArrayList<FilterObject>(rkFilter);
	}

    /**
     * Returns the stored FilterObject itself, unlike getFilterList, and an out-of-range position
     * throws IndexOutOfBoundsException.
     */
    public FilterObject getFilterAt(int position) {
        return rkFilter.get(position);
    }

    public boolean isPremium() {
        return isPremium;
    }

    public boolean isFreeReview() {
        return isFreeReview;
    }

	/**
	 * Each copy gets an empty valueDict, so the returned objects hold their cached bitmaps apart
	 * from the theme's own entries.
	 */
	public ArrayList<FunctionObject> copyFunctions() {

		ArrayList<FunctionObject> functionArrayList = new ArrayList<FunctionObject>();

		FunctionObject functionObject;
        FunctionObject functionObjectCopy;
		for (int i = 0; i < this.rkFunction.size(); i++) {
			functionObject = this.rkFunction.get(i);
            functionObjectCopy = functionObject.copy();
			functionArrayList.add(functionObjectCopy);
		}

		return functionArrayList;
	}

	/**
	 * resetValue then moves each value to its defaultValue, so a fade entry starts at 1 instead of
	 * its initial 0.
	 */
	public ArrayList<FunctionObject> copyFunctionsDefaultValue() {

		ArrayList<FunctionObject> functionArrayList = copyFunctions();
		FunctionObject functionObjectCopy;

		for(int i = 0; i < functionArrayList.size(); ++i) {
			functionObjectCopy = functionArrayList.get(i);
			functionObjectCopy.resetValue();
		}

		return functionArrayList;
	}

	public ArrayList<FunctionObject> getSeekBarFunctionsWithFunctions(ArrayList<FunctionObject> functions) {
		return getSeekBarFunctionsWithFunctions(functions, getFilterGroupSlider());
	}

	/**
	 * Output follows slider order and takes the first function whose type matches
	 * case-insensitively; a slider with no match is skipped. For sliders [exposure, opacity] and
	 * functions [opacity, exposure] the result is [exposure, opacity]. The elements are the passed
	 * objects, not copies, and an empty result comes back as null.
	 */
	public ArrayList<FunctionObject> getSeekBarFunctionsWithFunctions(ArrayList<FunctionObject> functions, ArrayList<String> sliders) {

		String sliderName;

		ArrayList<FunctionObject> sliderList = new ArrayList<FunctionObject>();

		for(int i = 0; i < sliders.size(); ++i) {

			sliderName = sliders.get(i);

			for(int j = 0; j < functions.size(); ++j) {

				if(sliderName.equalsIgnoreCase(functions.get(j).functionType)) {
					sliderList.add(functions.get(j));
					break;
				}
			}
		}

		if(sliderList.isEmpty()) {
			sliderList = null;
		}

		return sliderList;
	}

	/**
	 * @Method Name : setGroupName
	 * @Description : name과 name2를 설정
	 * @param Name
	 * @param Name2
	 */
	private void setGroupName(String Name, String Name2) {
		name = Name;
		name2 = Name2;		
	}

	/**
	 * @Method Name : setFunction
	 * @Description : 그룹에 있는 function에 정보를 설정
	 * @param string
	 */
	private void setFunction(String string) {
		// Empty input returns before the list is touched, so any earlier function list survives.
		if (string == null || string.equals(""))		return;
		
		if (function == null) {
			function = new ArrayList<String>();
		}
		function.clear();
		
		// The bar is escaped because split takes a regex, and empty tokens are dropped:
		// "opacity||exposure|" gives [opacity, exposure].
		String[] strings = string.split("\\|");
		for (int i = 0; i < strings.length; i++) {
			if (!strings[i].equalsIgnoreCase("")) {
				function.add(strings[i]);
			}
		}
	}

	private ArrayList<Float> setFunctionDefault(String string) {
		if (string == null || string.equals(""))		return null;

		ArrayList<Float> function_default = new ArrayList<Float>();

		String[] strings = string.split("\\|");

		for (int i = 0; i < strings.length; i++) {

			// Dropping empty tokens shifts later defaults left: "0.5||1" gives [0.5, 1], which
			// match function indices 0 and 1. Non-numeric text throws NumberFormatException.
			if (!strings[i].equalsIgnoreCase("")) {
				float value = Float.parseFloat(strings[i]);
				function_default.add(value);

			}
		}

		return function_default;
	}

	/**
	 * @Method Name : setSlider
	 * @Description : slider 정보를 설정 
	 * @param string
	 */
	private void setSlider(String string) {
		if (string == null || string.equals(""))		return;

		if (slider == null) {
			slider = new ArrayList<String>();
		} else {
			slider.clear();			
		}

		String[] strings = string.split("\\|");
		for (int i = 0; i < strings.length; i++) {

			if (!strings[i].equalsIgnoreCase("")) {
				slider.add(strings[i]);
			}
		}

	}

	/**
	 * @Method Name : setFilterGroupImage
	 * @Description : image 있는 이름을 설정 
	 * @param string
	 */
	private void setFilterGroupImage(String string) {
		if (string == null || string.equals(""))
			return;

		// Keeps the text before the first dot, so "theme.png" becomes "theme".
		String[] strings = string.split("\\.");
		image = strings[0];
	}
	
	/**
	 * @Method Name : setFilterGroupThumb
	 * @Description : thumb 있는 이름을 설정
	 * @param string
	 */
	private void setFilterGroupThumb(String string) {
		if (string == null || string.equals(""))		return;
		
		thumb = string;
	}
	
	/**
	 * @Method Name : setClarity
	 * @Description : clarity 정보를 설정
	 * @param string
	 */
	private void setClarity(String string) {
		if (string == null || string.equals("")) return;
		
		if (clarity == null)	clarity = new ArrayList<Float>();
		clarity.clear();
		
		// The last token is the blend mode and the others are floats: "0.2|0.4|overlay" gives
		// clarity [0.2, 0.4] and blend "overlay". split drops trailing empty tokens, so "0.2|0.4|"
		// makes "0.4" the blend.
		String[] strings = string.split("\\|");
		for (int i = 0; i < strings.length; ++i) {
			if (!strings[i].equalsIgnoreCase("")) {
				if (i == strings.length-1) {
					clarityBlend = strings[i];
				} else {
					clarity.add(Float.parseFloat(strings[i]));
				}
			}
		}
	}
	
	/**
	 * @Method Name : setUseSliderType
	 * @Description : use_slider_types 값을 설정
	 * @param string
	 */
	private void setUseSliderType(String string) {
		if (string == null || string.equals(""))		return;
		
		use_slider_types = string;
	}

	private void setPremiumState(String string) {

		if(string == null || string.equals(""))			return;

		// Only the part before the first dot counts: "yes.x" sets premium and any other value
		// clears it, while an absent attribute keeps false.
		String[] strings = string.split("\\.");

		if(strings[0].equalsIgnoreCase("YES")) {

			isPremium = true;
		}
		else {
			isPremium = false;
		}
	}

	private void setFreeReview(String string) {

		if(string == null || string.equals(""))			return;

		String[] strings = string.split("\\.");

		// Either "1" or "yes" in any case turns the flag on.
		if(strings[0].equalsIgnoreCase("1") || strings[0].equalsIgnoreCase("YES")) {

			isFreeReview = true;
		}
		else {
			isFreeReview = false;
		}
	}

	/**
	 * Writes a summary of the parsed fields to the log under tag "test", then returns Object's
	 * default text rather than that summary.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("name : " + name + " / name2 : " + name2 + "\n");

		if (function != null) {
			sb.append("function : ");

			for (int i = 0; i < function.size(); ++i) {
				sb.append(function.get(i) + ", ");
			}
			sb.append("\n");
		}

		sb.append("image : " + image + "\n");
		sb.append("thumb : " + thumb + "\n");

		if (clarity != null) {
			sb.append("clarity : ");
			for (int i = 0; i < clarity.size(); ++i) {
				sb.append(String.valueOf(clarity.get(i)) + ", ");
			}
			sb.append(clarityBlend + " \n");
		}
		
		sb.append("use slider type : " + use_slider_types);

		Log.i("test", sb.toString());
		
		return super.toString();
	}
}
