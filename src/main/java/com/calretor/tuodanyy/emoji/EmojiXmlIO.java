/*
 * Saves one emoji pack's picture list as an XML file named after the pack id in the emoji
 * directory, and reads it back into a new EmojiTypeInfo. toXml writes one item element per big
 * picture, with the big path as its first attribute and the matching small path as pic_small.
 * EmojiInfoHandler reads the attributes by position, so that order must stay. saveXmlFile writes
 * the text to <pid>.xml and loadEmojiInfo parses the same name, so both need the same pid.
 */
package com.calretor.tuodanyy.emoji;

import android.content.Context;
import android.util.Xml;

import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.bean.EmojiTypeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class EmojiXmlIO {
	
	public static String toXml(EmojiTypeInfo packInfo) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			
			serializer.startDocument("utf-8", true);
			serializer.startTag("", "");
			
			// Both lists are indexed by the same i up to the size of the big list, so the small
			// list must be at least as long. Otherwise an IndexOutOfBoundsException escapes,
			// because the catches below do not cover it.
			for (int i=0; i<packInfo.getPicListBigs().size(); i++) {
				serializer.startTag("", "item");
					serializer.attribute("", "", packInfo.getPicListBigs().get(i));
					serializer.attribute("", "pic_small", packInfo.getPicListSmalls().get(i));
				serializer.endTag("", "item");
			}

			serializer.endTag("", "");
			serializer.endDocument();
            
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		return writer.toString();
	}
	
	public static boolean saveXmlFile(Context context,String info,int pid){
		boolean isSuccess=false;
		try {	
			File file=new File(AppPaths.EMOJI_DIR);
			if(!file.exists()){
				file.mkdirs();
			}
			// For example, pid 12 gives EMOJI_DIR followed by 12.xml, overwriting any earlier
			// file.
			String fileStr=AppPaths.EMOJI_DIR+pid+".xml";
			OutputStream out = new FileOutputStream(fileStr);
			OutputStreamWriter writer = new OutputStreamWriter(out);
		
			try {
				writer.write(info);
				writer.close();
				out.close();
				// True only when the write and both closes succeed; open or write failures return
				// false without logging.
				isSuccess=true;
			} catch (IOException e) {
				
			}
			
		} catch (FileNotFoundException e) {

		}
		return isSuccess;
	}
	
	public static EmojiTypeInfo loadEmojiInfo(int pid){
		SAXParserFactory factory = SAXParserFactory.newInstance();
		EmojiInfoHandler handler;
		// Returned as is when the file is missing or parsing fails, so callers get an
		// EmojiTypeInfo whose lists were never set here.
		EmojiTypeInfo typeInfo=new EmojiTypeInfo();
		try {
			SAXParser parser = factory.newSAXParser();
			
			XMLReader xmlReader = parser.getXMLReader();
			
			handler = new EmojiInfoHandler();
			xmlReader.setContentHandler(handler);
			
			String fileStr=AppPaths.EMOJI_DIR+pid+".xml";
			FileInputStream inputStream = new FileInputStream(fileStr);
			if(inputStream != null){
				xmlReader.parse(new InputSource(inputStream));
			}
			typeInfo=handler.getInfo();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		return typeInfo;
	}
	
	/**
	 * Collects parallel lists in which index i of bigPics and of smallPics come from the same item
	 * element, and attaches them to info at the end of the document.
	 */
	private static class EmojiInfoHandler extends DefaultHandler{
		private  EmojiTypeInfo info=null;
		private ArrayList<String> bigPics=null;
		private ArrayList<String> smallPics=null;
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			
			info=new EmojiTypeInfo();
			bigPics=new ArrayList<String>();
			smallPics=new ArrayList<String>();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if(localName.equals("item")){
				// getValue(1) is null for an item that has only one attribute, which adds a null
				// small path.
				bigPics.add(attributes.getValue(0));
				smallPics.add(attributes.getValue(1));
			};
			
			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			info.setPicListBigs(bigPics);
			info.setPicListSmalls(smallPics);
		}
		
		public EmojiTypeInfo getInfo(){
			return info;
		}
	}
}
