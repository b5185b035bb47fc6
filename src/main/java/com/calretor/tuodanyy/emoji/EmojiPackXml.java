/*
 * Turns a list of emoji packs into XML that records only each pack's numeric id. It saves that
 * text to a per-user file in the emoji directory and parses it back into EmojiTypeInfo objects
 * carrying just those ids. The file name is the hash of the current user's id string plus .xml,
 * built the same way in saveXmlFile and loadPackList, so a list loads only for the user who saved
 * it. Callers pass toXml's output to saveXmlFile. Failures are printed or swallowed rather than
 * thrown, so callers must check the results.
 */
package com.calretor.tuodanyy.emoji;

import android.content.Context;
import android.util.Xml;

import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.EmojiTypeInfo;
import com.calretor.tuodanyy.util.HashUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class EmojiPackXml {
	
	/**
	 * Writes an XML declaration marked standalone, then one wrapper element per pack holding a
	 * pkgId element with the id as decimal text. If the serializer throws, the exception is
	 * printed and whatever the StringWriter already holds is returned, so the result may be
	 * partial.
	 */
	public static String toXml(List<EmojiTypeInfo> packList) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			
			serializer.startDocument("utf-8", true);
			serializer.startTag("", "");
			
			for(EmojiTypeInfo info:packList){
				serializer.startTag("", "");
					serializer.startTag("", "pkgId");
					serializer.text(info.getPackID()+"");
					serializer.endTag("", "pkgId");
				serializer.endTag("", "");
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

	/**
	 * Creates the emoji directory when it is absent and overwrites the user's file with info.
	 * Returns true only when the write and both closes succeed; a path that cannot be opened or a
	 * write error gives false with nothing logged.
	 */
	public static boolean saveXmlFile(Context context,String info){
		boolean isSuccess=false;
		try {	
			File file=new File(AppPaths.EMOJI_DIR);
			if(!file.exists()){
				file.mkdirs();
			}
			// Must match the name built in loadPackList, or saved lists will not be found.
			String fileStr=AppPaths.EMOJI_DIR+HashUtil.hash(MyApplication.getInstance().getUserIdString()+"")+".xml";
			OutputStream out = new FileOutputStream(fileStr);
			OutputStreamWriter writer = new OutputStreamWriter(out);
			try {
				writer.write(info);
				writer.close();
				out.close();
				isSuccess=true;
			} catch (IOException e) {
				
			}
			
		} catch (FileNotFoundException e) {

		}
		return isSuccess;
	}
	
	public static List<EmojiTypeInfo> loadPackList(){
		SAXParserFactory factory = SAXParserFactory.newInstance();
		PackListHandler handler;
		List<EmojiTypeInfo> packList=new ArrayList<EmojiTypeInfo>();
		try {
			SAXParser parser = factory.newSAXParser();
			
			XMLReader xmlReader = parser.getXMLReader();
			
			handler = new PackListHandler();
			xmlReader.setContentHandler(handler);
			
			String fileStr=AppPaths.EMOJI_DIR+HashUtil.hash(MyApplication.getInstance().getUserIdString()+"")+".xml";
			// A missing file makes this constructor throw FileNotFoundException, which is an
			// IOException, so the catch below returns the initial empty list.
			FileInputStream inputStream = new FileInputStream(fileStr);
			if(inputStream != null){
				xmlReader.parse(new InputSource(inputStream));
			}
			// Reached only after a full parse. Any exception above skips it and leaves packList
			// empty, including a NumberFormatException from a pkgId whose text is not an integer.
			packList=handler.getPacks();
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
		return packList;
	}
	
	/**
	 * Builds one EmojiTypeInfo per wrapper element: startElement creates it, characters sets its
	 * id while the most recently opened tag is pkgId, and endElement adds it to packs.
	 */
	private static class PackListHandler extends DefaultHandler{
		private List<EmojiTypeInfo> packs=null;
		private EmojiTypeInfo currentPack=null;
		private String currentTag;
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			
			// The list is created per document, so getPacks returns null only if parsing never
			// reached the document start.
			packs=new ArrayList<EmojiTypeInfo>();

		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if(localName.equals("")){
				currentPack=new EmojiTypeInfo();
			}
			
			currentTag=localName;
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(currentTag!="" && currentTag.equals("pkgId")){
				String pid=new String(ch,start,length);
				currentPack.setPackID(Integer.parseInt(pid));
			}
			
			super.characters(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if(localName.equals("")){
				packs.add(currentPack);
			}
			
			super.endElement(uri, localName, qName);
		}
		
		public List<EmojiTypeInfo> getPacks(){
			return packs;
		}
	}
}
