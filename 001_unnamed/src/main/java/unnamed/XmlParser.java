package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The pull parser of the configuration files: kXML's parser, moving from tag to tag, with its
 * parse errors turned into ConfigException. Event types are kXML's: START_TAG 2, END_TAG 3.
 */
final class XmlParser {
    private final KXmlParser parser = new KXmlParser();

    void setInput(Reader reader) {
        try {
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new ConfigException(e.getMessage());
        }
    }

    /**
     * Moves to the next start tag, end tag or the end of the document; text between tags is
     * passed over. Moving on from the end of the document throws, so no loop runs past it.
     */
    int next() throws IOException {
        try {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new ConfigException("unexpected end of document");
            }
            int type;
            do {
                type = parser.next();
            } while (type == XmlPullParser.TEXT);
            return type;
        } catch (XmlPullParserException e) {
            throw new ConfigException(e.getMessage());
        }
    }

    int getEventType() {
        try {
            return parser.getEventType();
        } catch (XmlPullParserException e) {
            throw new ConfigException(e.getMessage());
        }
    }

    String getName() {
        return parser.getName();
    }

    /**
     * Reads the text of the element whose start tag is current, leaving its end tag current.
     */
    String getText() throws IOException {
        try {
            return parser.nextText();
        } catch (XmlPullParserException e) {
            throw new ConfigException(e.getMessage());
        }
    }

    /**
     * Passes over the element whose start tag is current, leaving its end tag current.
     */
    void skipSubTree() throws IOException {
        try {
            parser.skipSubTree();
        } catch (XmlPullParserException e) {
            throw new ConfigException(e.getMessage());
        }
    }
}
