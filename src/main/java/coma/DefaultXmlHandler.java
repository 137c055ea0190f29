package coma;

import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the config handlers, and used as it is to skip an element. It keeps the character data
 * of the current element, reports every end tag to closingElement, and at the end tag named
 * closingTag gives the events back to the handler that the processor had when this one was made.
 */
public class DefaultXmlHandler extends DefaultHandler {

	private XmlProcessor xp;
	
	private String closingTag;
	
	private ContentHandler previousHandler;
	
	private StringBuilder charBuffer = new StringBuilder();

	public DefaultXmlHandler(XmlProcessor xp, String closingTag) {
		this.xp = xp;
		this.closingTag = closingTag;
		previousHandler = xp.getContentHandler();
	}

	public void resetCharBuffer() {
		charBuffer.setLength(0);
	}

	public String getCharBuffer() {
		return charBuffer.toString();
	}

	public void characters(char[] ch, int start, int length) {
		charBuffer.append(ch, start, length);
	}

	public void endElement(String namespace, String localName, String qName) {
		closingElement(namespace, localName, qName);
		if (localName.equalsIgnoreCase(closingTag))
			xp.setContentHandler(previousHandler);
	}

	/**
	 * Called at every end tag. This one ignores it, so a plain DefaultXmlHandler skips an element.
	 */
	public void closingElement(String namespace, String localName, String qName) {
	}
}
