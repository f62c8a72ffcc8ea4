/*
 * Stores kXML Element trees as flat text files of "key:value" lines rather than as XML markup, and
 * reads such files back either as an Element of child elements or as an ArrayListEx of KeyValue
 * entries. One shared instance holds a default namespace that the shorter builder overloads use,
 * so setNameSpace must run before building elements that need a namespace. loadFile also builds
 * its children through that shared instance. File paths come from Helper.composeMagazineFile. I/O
 * errors are reported through logging rather than thrown: the save methods then return false and
 * the load methods return what they could read.
 */
package fenrotro.helpers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.kxml2.kdom.Element;

public class XMLHelper {
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static XMLHelper mInstance = null;
	/**
	 * Empty until setNameSpace is called; loadFile's children get whatever value is set at load
	 * time.
	 */
	private String mNameSpace = "";
	
	/* Singleton Pattern */
	public static XMLHelper getInstance(){
		if (mInstance == null) {
			mInstance = new XMLHelper();
		}
		return mInstance;
	}
	
	public void setNameSpace(String _nameSpace){
		mNameSpace = _nameSpace;
	}
	
	public Element getNewElement(String elementName, String elementValue){
		return getNewElement(elementName, elementValue, this.mNameSpace);
	}
	
	/**
	 * Unlike the other builders, this adds no child, so the element has no text at index 0.
	 */
	public Element getNewElement(String elementName){
		Element newElement = new Element().createElement(this.mNameSpace, elementName); 
		return newElement;
	}
	
	public Element getNewElementNamespace(String elementName, String namespace){
		Element newElement = new Element().createElement(namespace, elementName); 
		return newElement;
	}
	
	/**
	 * The type goes to addChild together with an empty value.
	 */
	public Element getNewElement(String elementName, int type){
		return getNewElement(elementName, "", this.mNameSpace, type);
	}
	
	public Element getNewElement(String elementName, String elementValue, String namespace){
		return getNewElement(elementName, elementValue, namespace, Element.TEXT);
	}
	
	public Element getNewElement(String elementName, String elementValue, String namespace, int type){
		Element newElement = new Element().createElement(namespace, elementName);
		// Each element built here has exactly one child at index 0, which is the text saveFile
		// reads with getText(0).
		newElement.addChild(type, elementValue);
		return newElement;
	}
	
	public boolean saveFile(String _dir, String _fileName, Element _elements){
		boolean bRet = false;
		Helper.displayMessage(null, "XML to save: (dir, filename):" + _dir + "," + _fileName);
		
		FileOutputStream oFisOut = null;
        try {      
            File oFile = new File(Helper.composeMagazineFile(_dir, _fileName));
            oFisOut = new FileOutputStream(oFile);
            
	        // Writes one line per direct child using the text at its index 0, so deeper nesting is
	        // not saved; for example, child "name" with text "Ann" becomes "name:Ann\r\n".
	        for (int i=0; i < _elements.getChildCount() ; i++) {
	        	String sKey = ((Element)_elements.getChild(i)).getName();
	        	String sValue = ((Element)_elements.getChild(i)).getText(0);
	        	// lines of text in the file
	        	oFisOut.write((sKey+":"+sValue+"\r\n").getBytes());
	        }
	        // Set only after every line is written; a later failure on close still returns true.
	        bRet = true;
        } catch (IOException e) {
        	Helper.displayMessage(null, "XML save, Error: " + e);
        } finally {
        	try {
				if (oFisOut != null) oFisOut.close();
			} catch (Exception e) {Helper.displayMessage(null, "XML save, finally, Error: " + e);}
        }				
		return bRet;
	}

	public Element loadFile(String _dir, String _fileName){
		Element eRet = null;
		Helper.displayMessage(null, "XML to load: (dir, filename):"  + _dir + "," + _fileName);
		
		BufferedReader oDataIn = null;
		InputStreamReader oReader = null;
		FileInputStream oStream = null;		
		try {
			File oFile = new File(Helper.composeMagazineFile(_dir, _fileName));
			oStream = new FileInputStream( oFile);
			oReader = new InputStreamReader(oStream);
			oDataIn = new BufferedReader(oReader);
			String sText = "";
			// Created only after the file opens, so a missing file returns null, while a read
			// error midway returns the children parsed so far.
			eRet = new Element();
			while ( (sText = oDataIn.readLine()) != null) {
				if (sText.length() > 0) {
					int iPos = sText.indexOf(":");
					if (iPos > 0) {
						String sKey = sText.substring(0, iPos);
						String sValue = sText.substring(iPos+1);
						eRet.addChild(Element.ELEMENT, XMLHelper.getInstance().getNewElement(sKey, sValue));
					}
				}
			}
		} catch (IOException e) {
			Helper.displayMessage(null, "XML load, Error: " + e);
		} finally {
			try {
				if (oDataIn != null) oDataIn.close();
				if (oReader != null) oReader.close();
				if (oStream != null) oStream.close();
			} catch (Exception e) {Helper.displayMessage(null, "XML load, finally, Error: " + e);}
		}
		return eRet;
	}
	

	public boolean saveFileArrayList(String _dir, String _fileName, ArrayListEx _elements){
		boolean bRet = false;
		Helper.displayMessage(null, "XML to save: (dir, filename):" + _dir + "," + _fileName);
		
		FileOutputStream oFisOut = null;
        try {      
            File oFile = new File(Helper.composeMagazineFile(_dir, _fileName));
            oFisOut = new FileOutputStream(oFile);
            
	        for (int i=0; i < _elements.size() ; i++) {
	        	// Each entry is cast to KeyValue, and its file-format string becomes one line.
	        	oFisOut.write((((KeyValue)_elements.get(i)).toStringFileFormat()+"\r\n").getBytes());
	        }
	        bRet = true;
        } catch (IOException e) {
        	Helper.displayMessage(null, "XML save, Error: " + e);
        } finally {
        	try {
				if (oFisOut != null) oFisOut.close();
			} catch (Exception e) {Helper.displayMessage(null, "XML save, finally, Error: " + e);}
        }				
		return bRet;
	}
	
	public ArrayListEx loadFileArrayList(String _dir, String _fileName){
		// Created before the file is opened, so an unreadable file yields an empty list rather
		// than null, unlike loadFile.
		ArrayListEx list = new ArrayListEx();
		Helper.displayMessage(null, "XML to load: (dir, filename):"  + _dir + "," + _fileName);
		
		BufferedReader oDataIn = null;
		InputStreamReader oReader = null;
		FileInputStream oStream = null;		
		try {
			File oFile = new File(Helper.composeMagazineFile(_dir, _fileName));
			oStream = new FileInputStream( oFile);
			oReader = new InputStreamReader(oStream);
			oDataIn = new BufferedReader(oReader);
			String sText = "";
			while ( (sText = oDataIn.readLine()) != null) {
				if (sText.length() > 0) {
					int iPos = sText.indexOf(":");
					if (iPos > 0) {
						String sKey = sText.substring(0, iPos);
						String sValue = sText.substring(iPos+1);
						list.add(new KeyValue(sKey, sValue));
					}
				}
			}
		} catch (IOException e) {
			Log.d("XML load", "Error: " + e);
		} finally {
			try {
				if (oDataIn != null) oDataIn.close();
				if (oReader != null) oReader.close();
				if (oStream != null) oStream.close();
			} catch (Exception e) {Helper.displayMessage(null, "XML load, finally, Error: " + e);}
		}
		return list;
	}	

	/**
	 * Returns the first direct child whose name matches, ignoring namespace, or null if none does.
	 */
	public static Element getChild(Element _elements, String _elementName){
		Element eRet = null;
		for (int i=0; i < _elements.getChildCount() ; i++) {
			if (((Element)_elements.getChild(i)).getName().equals(_elementName)) {
				eRet = (Element)_elements.getChild(i);
				break;
			}
		}
		return eRet;
	}
	
	public boolean deleteFile(String _fileName){
		// Passes an empty directory to the path builder; the result is File.delete's, so false
		// means the file was not removed.
		File file = new File(Helper.composeMagazineFile("", _fileName));
		return file.delete();
	}
	
}
