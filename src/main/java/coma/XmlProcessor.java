package coma;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A namespace-aware SAX parser over one input. The handler may be switched in the middle of a
 * parse, so that an element's content can be handed to a handler of its own.
 */
public class XmlProcessor {

	private XMLReader reader;
	
	private InputSource input;

	public XmlProcessor(InputSource input) throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Without namespace awareness the handlers' localName arguments would be empty.
		factory.setNamespaceAware(true);
		reader = factory.newSAXParser().getXMLReader();
		this.input = input;
	}

	public ContentHandler getContentHandler() {
		return reader.getContentHandler();
	}

	/**
	 * The handler receives every event from now on, also when the parse is already running.
	 */
	public void setContentHandler(ContentHandler handler) {
		reader.setContentHandler(handler);
	}

	public void parse() throws IOException, SAXException {
		reader.parse(input);
	}
}
