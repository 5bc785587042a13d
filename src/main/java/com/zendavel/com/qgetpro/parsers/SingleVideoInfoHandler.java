/*
 * Collects one video's title and thumbnail URLs from an XML document as a SAX handler.
 * startDocument creates a fresh YoutubeVideoData. startElement and endElement keep a stack of open
 * element names, and characters checks the top of that stack to decide whether text belongs to a
 * title. getVideo returns the object filled in by the latest parse, or null before any parse has
 * started.
 */
package com.zendavel.com.qgetpro.parsers;

import com.zendavel.com.qgetpro.datatype.YoutubeVideoData;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SingleVideoInfoHandler extends DefaultHandler {
	/**
	 * The top entry is the innermost open element, so text inside a child of title is not counted
	 * as title text.
	 */
	private Stack<String> elementStack = new Stack<String>();
	private YoutubeVideoData video;
	private int photoNum=0;
	private StringBuilder titleText = new StringBuilder();
	String TAG="SingleVideoInfoHandler";
	public YoutubeVideoData getVideo() {
		return video;
	}
    @Override
    public void startDocument() throws SAXException {
       video=new YoutubeVideoData();
    }
    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException {
        elementStack.push(qName);  
        if ("title".equalsIgnoreCase(qName)) {
            // Each title element starts from empty, so when several appear the title is taken from
            // the last one that had text.
            titleText.setLength(0);
        }
    	if(qName.equalsIgnoreCase("media:thumbnail")&&"default".equalsIgnoreCase(atts.getValue("yt:name"))){
    		video.setThumbnail(atts.getValue("url"));
    	}else if(qName.equalsIgnoreCase("media:thumbnail")&&"hqdefault".equalsIgnoreCase(atts.getValue("yt:name"))){
    		video.setlargestThumbnail(atts.getValue("url"));
    	}

    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)throws SAXException {
        elementStack.pop();
    }

    @Override
    public void characters(char[] ch, int start, int length)throws SAXException {    
        super.characters(ch, start, length);
        // characters may arrive in several chunks, so they are collected until the title is whole.
        if ("title".equalsIgnoreCase(getCurremtElement())) {
    		titleText.append(ch, start, length);
    		video.setTitle(titleText.toString());
    	}
    }
    private String getCurremtElement() {
        return this.elementStack.peek();
    }

}
