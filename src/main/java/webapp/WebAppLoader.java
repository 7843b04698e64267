/*
 * Reads the XML descriptor at the application's xmlPath with SAX and copies what it finds into
 * that WebApplication's fields. Each element's attributes are stored in startElement, while isApp
 * and isJars, set on the opening tag and cleared in endElement, limit some elements to their
 * parents. The parse must finish before WebApplication can check or download jars.
 */
package webapp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class WebAppLoader extends HandlerBase
{
	WebApplication app;
	boolean isApp;
	boolean isJars;
	
	public WebAppLoader(WebApplication app)
	{
		this.app = app;
	}
	
	public InputStream getInputStream() throws IOException
	{
		// xmlPath is opened as a URL, so any scheme the URL class handles, such as http or file,
		// works.
		URL url = new URL(app.xmlPath);
		InputStream in = new BufferedInputStream(url.openStream());
		return in;
	}
	
	public void load() throws Exception
	{
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setValidating(false);
		f.setNamespaceAware(false);
		// the descriptor comes from the network, so external entities are not resolved
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		SAXParser p = f.newSAXParser();
		// This object is passed as the handler, so the callbacks below receive every element.
		p.parse(getInputStream(), this);
	}
	
	
	
	public void setDocumentLocator(Locator locator)
	{
		
	}
	
	public void startDocument() throws SAXException
	{
		
	}
	
	public void endDocument() throws SAXException
	{
		
	}

	public void startElement(String name, AttributeList atts) throws SAXException
    {

		// The application name is taken from its name attribute, and the flag lets the javacDir
		// and main elements be read only inside it.
		if (name.equals("application"))
    	{
    		isApp = true;
    		app.name=atts.getValue("name");
    	}
    	// The non-short-circuit & still gives a correct boolean, as both sides are evaluated.
    	if (name.equals("javacDir") & isApp)
    		app.javacDir = atts.getValue("dir");
    	else
    	if ( name.equals("main") & isApp)
    	{
    		app.mainClass  = atts.getValue("class");
    		// A missing wmArgs or args attribute yields null, which startApp skips when building
    		// the command.
    		app.setWmArgs(atts.getValue("wmArgs"));
    		app.setArgs(atts.getValue("args"));
    	}
    	else
    	if ( name.equals("docbase") )
    	{
    		// docbase and jars are accepted at any depth, not only inside application.
    		app.docBase = atts.getValue("url");
    	}
    	else
    	if ( name.equals("jars") )
    	{
    		this.isJars = true;
    	}
    	else
    	if ( name.equals("jar") & isJars)
    	{
    		// A missing or non-numeric size makes Long.parseLong throw and aborts the parse; a
    		// missing name gives a null key, which Hashtable rejects with an exception.
    		app.jars.addJar(new Jar(atts.getValue("name"), Long.parseLong(atts.getValue("size"))));
    	}
      
    }
    
    public void endElement(String name) throws SAXException
    {
    	// Closing tags reset the flags, so jar elements after the jars element are ignored.
    	if (name.equals("jars"))
    	{
    		isJars = false;	
    	}
    	else
    	if (name.equals("application"))
    	{
    		isApp = false;
    	}
    	
    }
 
    public void characters(char[] ch, int start, int length) throws SAXException
    {
    	
    }
    
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
    {
    	
    }
    
    public void processingInstruction(String target, String data) throws SAXException
    {
    	
    }
 
 
  	

}
