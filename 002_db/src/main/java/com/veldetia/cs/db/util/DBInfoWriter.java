package com.veldetia.cs.db.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This class is responsible to store a <code>Map</code>
 * containing <code>DBInfo</code> objects in a file.
 * @see DBInfo
 */
class DBInfoWriter
{
    private Logger log = Logger.getLogger("com.veldetia.cs.db.util");


    /**
     * Writes the content of the provided <code>Map</code> in the file
     * specified as the output
     * @param output the path to the file, where the content has to be written.
     * @param info the <code>Map</code> which contains the DBINFO
     * objects
     * @throws IOException re-throws exceptions to callers
     * @see DBInfo
     */
    void write(String output, Map<String, DBInfo> info) throws IOException
    {
        // The file is created or truncated right away, so a failure after this point leaves a
        // partial file.
        FileWriter out = new FileWriter(output);

        // On success, closeDocument closes the writer. On an IOException, the catch block closes
        // it before rethrowing.
        try
        {
            log.fine("Opening file: " + output + " for writing");
            openDocument(out);

            // Systems are written in the map's iteration order, so the file order follows the kind
            // of Map passed in.
            for (DBInfo dbi : info.values())
            {
                log.fine("Adding system info to file for system: " +
                                                          dbi.getSystemName());
                addSystem(dbi, out);
            }

            closeDocument(out);

            log.fine("Closed file: " + output);
        }
        catch (IOException ioe)
        {
            out.close();

            log.warning(
                "Caught IOException while writing DB_INFO_FILE: " +
                ioe.getMessage());
            throw ioe;
        }
    }

    /**
     * Writes the document header to the <code>Writer</code>
     * specified
     * @param out the writer which corresponds to the document which is
     * being processed
     * @throws IOException rethrows <code>IOException</code> to callers
     * @see java.io.Writer
     */
    private void openDocument(Writer out) throws IOException
    {
        StringBuffer tmp = new StringBuffer(100);
        tmp.append("<?xml version=\"1.0\" standalone=\"yes\" ?>\n");
        tmp.append("<db-info>\n");

        out.write(tmp.toString());
    }

    /**
     * Writes the document footer to the <code>Writer</code>
     * specified and closes it
     * @param out the writer which corresponds to the document which is
     * being processed
     * @throws IOException rethrows <code>IOException</code> to callers
     * @see java.io.Writer
     */
    private void closeDocument(Writer out) throws IOException
    {
        // Flush and close happen here, so this must be the last write to the writer.
        out.write("</db-info>\n");
        out.flush();
        out.close();
    }

    /**
     * Adds the <code>DBInfo</code> object to the DBINFO XML
     * file.
     * @param dbi the <code>DBInfo</code> object that contains the database
     * info for a particular CS system.
     * @param out the <code>Writer</code> object which corresponds to the
     * DBINFO XML file.
     * @see DBInfo
     * @see java.io.Writer
     */
    private void addSystem(DBInfo dbi, Writer out) throws IOException
    {
        // Values are XML-escaped, so markup characters read back as they were. A null getter
        // result is written as the text null.
        StringBuffer buf = new StringBuffer(256);

        // The upper-case NAME attribute and these element names must match the constants in
        // DBInfoReader.
        buf.append("   <system NAME=\"");
        buf.append(escape(dbi.getSystemName()));
        buf.append("\">\n");
        buf.append("      <database>");
        buf.append(escape(dbi.getDatabaseName()));
        buf.append("</database>\n");
        buf.append("      <db-url>");
        buf.append(escape(dbi.getDBURL()));
        buf.append("</db-url>\n");
        buf.append("      <username>");
        buf.append(escape(dbi.getUserName()));
        buf.append("</username>\n");
        buf.append("      <password>");
        buf.append(escape(dbi.getPassword()));
        buf.append("</password>\n");
        buf.append("   </system>\n");

        out.write(buf.toString());
    }

    /**
     * Escapes the XML markup characters of a value; null becomes the text null.
     * @param value the value to be written
     * @return the escaped text
     */
    private static String escape(String value)
    {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\"", "&quot;");
    }
}
