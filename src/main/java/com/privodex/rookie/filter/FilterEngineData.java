/*
 * Builds one named filter engine entry from an XML element: its name attribute becomes the engine
 * name, and each descendant "process" element becomes a FilterProcess, in document order, from its
 * name and value attributes. The second constructor takes a name and process list as given.
 */
package com.privodex.rookie.filter;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilterEngineData {

	// 필터 이름.
	private String name;
	
	// 프로세스 목록.
	private ArrayList<FilterProcess> processList;

	
	public FilterEngineData(Node node) {
		
		Element element = (Element) node;
		
		setName(element.getAttribute("name"));
		
		if (processList == null) {
			processList = new ArrayList<FilterProcess>();
		}
		else {
			processList.clear();
		}
		
		// getElementsByTagName matches descendants at any depth, not only direct children, so
		// nested process elements are included too.
		NodeList elementNodeList = element.getElementsByTagName("process");
		
		for (int temp = 0; temp < elementNodeList.getLength(); temp++) {
			
			Node nNode = elementNodeList.item(temp);
			Element nElement = (Element)nNode;

			processList.add(new FilterProcess(
					nElement.getAttribute("name"),
					nElement.getAttribute("value"))
					);
			
		}
		
	}

	
	/**
	 * Keeps the caller's list reference without copying, so later changes to that list show
	 * through getProcessList.
	 */
	public FilterEngineData(String name, ArrayList<FilterProcess> processList) {
		this.name = name;
		this.processList = processList;
	}


	private void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public ArrayList<FilterProcess> getProcessList() {
		return processList;
	}
	
	
}
