/*
 * Parses a db-info XML document with SAX into DBInfo entries, which are put into a caller-supplied
 * map keyed by system name. startElement opens an entry for each system element from its NAME
 * attribute, and characters buffers the text of the child elements. endElement passes that text to
 * the matching DBInfo setter and, when the system element closes, stores the entry and clears it.
 * The buffer and current entry are shared state, so the handler relies on callbacks arriving in
 * document order from one parse. Parser errors and even warnings are rethrown as unchecked
 * SAXRuntimeException, which ends the parse.
 */
package com.veldetia.cs.db.util;

import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class DBInfoReader extends DefaultHandler
{

    private static final String SYSTEM = "system";
    private static final String DATABASE = "database";
    private static final String DB_URL = "db-url";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String DBINFO = "db-info";
    private static final String NAME = "NAME";

    /**
     * The map passed in by the caller; entries are put into it directly.
     */
    private Map<String,DBInfo> dbinfo;
    /**
     * Entry for the system element being read; it is null outside one, which makes characters drop
     * text.
     */
    private DBInfo current = null;
    private Logger log;

    /**
     * Constructor
     * @param results where the parsed DBInfo objects are to be collected in.
     */
    DBInfoReader(Map<String,DBInfo> results)
    {
        super();
        dbinfo = results;
        log = Logger.getLogger("com.veldetia.cs.db.util");
    }

    /**
     * Text gathered since the last element end; null until a chunk arrives after that end.
     */
    private StringBuffer cData = null;
    /**
     * Set when a system element starts and not cleared afterwards; until then endElement does
     * nothing.
     */
    private boolean tableOpen = false	;

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // ignore character data outside a system element
        if (current == null)
        {
            return;
        }

        // The buffer is created before the whitespace test, so an element holding only whitespace
        // ends with an empty, non-null buffer and its setter receives an empty string.
        if (null == cData)
        {
            cData = new StringBuffer();
        }
        String result = new String(ch, start, length);
        String temp = result.trim();

        if ( temp == null || (0 == temp.length() ) )
        {
            return;
        }

        // Chunks with content are appended untrimmed, so for the text " a " the setter receives "
        // a ".
        cData.append(result);
    }




    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // A parser without namespace processing may report an empty local name, so the qualified
        // name is used instead.
        if ("".equals (localName))
        {
            localName = qName;
        }

        // An element end with no buffered text is skipped.
        if (false == tableOpen || null == cData)
            return;

        String result = cData.toString();
        // Reset so that each element sees only the text after the previous end tag.
        cData = null;


        if (localName.equals(DATABASE))
        {
            log.finest("Found the name of the database instance: " + result);
            current.setDatabase(result);
        }
        else if (localName.equals(DB_URL))
        {
            log.finest("Found the database URL: " + result);
            current.setDBURL(result);
        }
        else if (localName.equals(USERNAME))
        {
            log.finest("Found the database username: " + result);
            current.setUserName(result);
        }
        else if (localName.equals(PASSWORD))
        {
            // Unlike the other fields, the value itself is not logged.
            log.finest("Found the database password");
            current.setPassword(result);
        }
        else if (localName.equals(SYSTEM))
        {
            log.finest("Adding new system to hashtable: " +
                            current.getSystemName());
            // A later system with the same NAME replaces the earlier entry in the map.
            dbinfo.put(current.getSystemName(), current);
            current = null;
        }

    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void error(SAXParseException e) {
        // A recoverable error ends the parse instead of being ignored, as DefaultHandler would do.
        throw new SAXRuntimeException(e.getMessage());
    }

    @Override
    public void fatalError(SAXParseException e) {
        throw new SAXRuntimeException(e.getMessage());
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void notationDecl(String name, String publicId, String systemId) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // Returning null lets the parser resolve external entities itself.
        return null;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void skippedEntity(String name) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void startElement(
                    String uri,
                    String localName,
                    String qName,
                    Attributes attributes)
    {
        if ("".equals (localName))
        {
            localName = qName;
        }

        if (localName.equals(SYSTEM))
        {
            String system_name = attributes.getValue(NAME);

            // A missing or empty NAME aborts parsing, since the entry would have no map key.
            if (system_name == null || system_name.length() == 0)
            {
                throw new SAXRuntimeException("The system name isn't " +
                                "specified after the system tag");
            }

            log.finest("Found the name of the system: " + system_name);
            current = new DBInfo(system_name);

            tableOpen = true;
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void unparsedEntityDecl(
                    String name,
                    String publicId,
                    String systemId,
                    String notationName) {
    }

    @Override
    public void warning(SAXParseException e) {
        // Warnings abort parsing as well.
        throw new SAXRuntimeException(e.getMessage());
    }
}
