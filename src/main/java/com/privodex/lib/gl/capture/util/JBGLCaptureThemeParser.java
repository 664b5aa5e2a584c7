/*
 * Reads an XML asset into a list of capture themes, each holding its filters, and each filter
 * holding its image-processing steps. Every theme element yields a theme whose image names lose
 * their extension and whose flags treat 1, true or yes, in any case, as true. Each filter inherits
 * its theme's free-with-review flag and also its premium flag unless it sets one of its own. A
 * filter's steps come from its first processes element as one group with an opacity, or else
 * straight from its process elements. Any exception stops the parse, and the themes built so far
 * are returned.
 */
package com.privodex.lib.gl.capture.util;

import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureProcess;
import com.privodex.lib.gl.capture.model.JBGLCaptureProcessGroup;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBParseUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JBGLCaptureThemeParser {

	public static String TAG = JBGLCaptureThemeParser.class.getSimpleName();

	/**
	 * Keeps the text before the first dot, so "sky.night.png" becomes "sky"; a name with no dot is
	 * kept whole, and an absent attribute, which DOM reads as an empty string, stays empty.
	 */
	private static String stringWithoutExtension( String fileName ) {
		String[] fileNameString = fileName.split( "\\." );
		StringBuilder strBuilder = new StringBuilder( fileNameString[ 0 ]);
		return strBuilder.toString();
	}

	public static ArrayList<JBGLCaptureTheme> parse( String filePath ) {

		// document 생성 후 작업
		ArrayList<JBGLCaptureTheme> list = new ArrayList<JBGLCaptureTheme>();
		try {

			InputStream is = JBAssetUtil.open( filePath );
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse( is );

			// 인접 텍스트 노드 정리
			doc.getDocumentElement().normalize();

			// theme 노드에서 시작
			NodeList themeNodeList = doc.getElementsByTagName( "theme" );

			for ( int i = 0; i < themeNodeList.getLength(); ++i ) {

				Node themeNode = themeNodeList.item(i);
				if ( themeNode != null && themeNode.getNodeType() == Node.ELEMENT_NODE ) {

					Element themeElement = (Element) themeNode;

					JBGLCaptureTheme theme = new JBGLCaptureTheme();

					// Flag values are lowercased before this lookup, so "YES" and "True" count as
					// true, while any other text or an absent attribute counts as false.
					Set<String> trueSet = new HashSet<String>(Arrays.asList("1", "true", "yes"));

					// DOM getAttribute returns an empty string for a missing attribute, so absent
					// names become empty strings, not null.
					theme.name = themeElement.getAttribute("name");
					theme.imageName = stringWithoutExtension(themeElement.getAttribute("image"));
					theme.imageTextName = stringWithoutExtension( themeElement.getAttribute( "imageText" ) );
					theme.thumbImageName = stringWithoutExtension( themeElement.getAttribute( "thumb" ) );
					theme.freeWithReview = trueSet.contains(themeElement.getAttribute("free_with_review").toLowerCase());
					theme.premium = trueSet.contains(themeElement.getAttribute("premium").toLowerCase());
					// The theme joins the result before its filters are read, so if a filter
					// throws later, the theme stays with only the filters added before the
					// failure.
					list.add( theme );

					// getElementsByTagName matches filter elements at any depth below the theme,
					// not only direct children.
					NodeList filterNodeList = themeElement.getElementsByTagName( "filter" );
					for ( int j = 0; j < filterNodeList.getLength(); ++j ) {

						Node filterNode = filterNodeList.item( j );
						if ( filterNode != null && filterNode.getNodeType() == Node.ELEMENT_NODE ) {

							Element filterElement = (Element) filterNode;

							JBGLCaptureFilter filter = new JBGLCaptureFilter();
							filter.name = filterElement.getAttribute( "name" );

							filter.theme = theme;

							if ( !filterElement.getAttribute( "default_opacity" ).isEmpty() ) {
								filter.defaultOpacity = Float.parseFloat( filterElement.getAttribute("default_opacity") );
							}

							if ( !filterElement.getAttribute( "reset_opacity" ).isEmpty() ) {
								// Boolean.parseBoolean accepts only "true", in any case, so unlike
								// the premium flags, "1" or "yes" here gives false.
								filter.resetOpacity = Boolean.parseBoolean( filterElement.getAttribute("reset_opacity") );
							}

							if ( !filterElement.getAttribute( "image" ).isEmpty() ) {
								// The first pass already leaves no dot, so the result is the text
								// before the first dot.
								filter.imageName = stringWithoutExtension(stringWithoutExtension( filterElement.getAttribute("image") ) );
							}

							boolean premium;
							if ( !filterElement.getAttribute( "premium" ).isEmpty() ) {
								premium = trueSet.contains( filterElement.getAttribute("premium").toLowerCase() );
							}
							else {
								premium = theme.premium;
							}
							filter.premium = premium;
							// Free-with-review always comes from the theme; a filter cannot
							// override it.
							filter.freeWithReview = theme.freeWithReview;

							theme.getFilters().add(filter);

							NodeList processesNodeList = filterElement.getElementsByTagName( "processes" );
							if( processesNodeList.getLength() > 0 ) {

								// Only the first processes element is used; its process elements
								// all go into one group.
								Element processesElement = (Element) processesNodeList.item( 0 );
								JBGLCaptureProcessGroup processGroup = new JBGLCaptureProcessGroup();
								// The opacity parse on the next line throws NumberFormatException
								// for a missing or non-numeric value, which ends the whole parse
								// through the outer catch.
								processGroup.setName( "Group" );

								// 불투명도 적용
								processGroup.setOpacity( Float.parseFloat( processesElement.getAttribute( "opacity" ) ) );
								filter.getProcesses().add( processGroup );

								NodeList processNodeList = processesElement.getElementsByTagName( "process" );
								for ( int k = 0; k < processNodeList.getLength(); ++k ) {

									// getElementsByTagName returns only element nodes, so the cast
									// holds.
									Element processElement = (Element) processNodeList.item( k );
									JBGLCaptureProcess process = new JBGLCaptureProcess();
									process.setProcessAttributes( JBParseUtil.getAttributeMap( processElement ) );

									processGroup.addProcess( process );
								}
							}
							else {

								// Without a processes element, every process element under the
								// filter, at any depth, is added directly to the filter, with no
								// group or opacity.
								NodeList processNodeList = filterElement.getElementsByTagName("process");
								for ( int k = 0; k < processNodeList.getLength(); ++k ) {

									Element processElement = (Element) processNodeList.item(k);
									JBGLCaptureProcess process = new JBGLCaptureProcess();
									process.setProcessAttributes(JBParseUtil.getAttributeMap(processElement));

									filter.getProcesses().add(process);
								}
							}
						}
					}
				}
			}
		} catch ( Exception e ) {
			// Errors are printed, not rethrown; the caller gets the themes collected before the
			// failure, which may be an empty list.
			e.printStackTrace();
		}

		return list;
	}
}
