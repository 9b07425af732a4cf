/*
 * Loads, edits and saves a view definition. The definition is a text file with a view(...) line
 * for name, acl and datasource, column(...) lines in display order, and an order(...) line.
 * ParsedColumn parses each line, and parseView sorts the results into header fields, the sort
 * field and direction, and the column list. The editing methods change collist in memory, and
 * saveView writes the whole definition back, first renaming the previous file to .bak. The cols
 * count sits beside collist and bounds every loop that reads columns, so it must track the list's
 * size.
 */
package com.velvedex.wave.view;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ParsedView
{
    String viewname;
    String viewdata;
    Vector collist;
    String acl;
    /**
     * These defaults remain when the file has no order line, or when its order text ends in
     * neither asc nor desc.
     */
    String ordertext = "Serial asc";
    String order = "Serial";
    String ordertype = "asc";
    /**
     * addColumn and removeColumnAt adjust this count, while swapColumns and setColumn leave it
     * unchanged because they keep the list's size.
     */
    int cols;
    String fieldstring = null;
    String titles[];
    String fields[];

    /**
     * Base directory for saveView, taken from Utility.expandPath with the views.directory key and
     * a default pattern.
     */
    String viewsdir = Utility.expandPath("views.directory", "%%/config/views/");

    String osName = null;

    public ParsedView(String filename)
            throws FileNotFoundException, IOException
    {
        // The whole file is read, then parsed; a line without "(" throws RuntimeException from
        // ParsedColumn.
        viewdata = Utility.readFile(filename);

        parseView(viewdata);
    }

    public ParsedView()
    {
        viewname = null;
        acl = null;
        osName = null;
        cols = 0;

        String order = "Serial";
        String ordertype = "asc";

        collist = new Vector();
    }

    public void setName(String newname)
    {
        viewname = newname;
    }

    public void setACL(String aclname)
    {
        acl = aclname;
    }

    public void setOS(String osName)
    {
    }

    /**
     * Appends at the end and increments cols, so saveView and the getters include the new column.
     */
    public void addColumn(String field, String title)
    {
        Hashtable h = new Hashtable();
        h.put("field", field);
        h.put("title", title);
        cols++;
        collist.addElement(new ParsedColumn("column", h));

    }

    /**
     * Moves column m to position n. After inserting at n, the old element sits at m+1 when n <= m,
     * and stays at m when n > m. The temporary table is never used.
     */
    public void swapColumns(int n, int m)
    {
        Hashtable tmp = new Hashtable();
        tmp.put("field", "tmpfield");
        tmp.put("title", "tmptitle");
        ParsedColumn save = (ParsedColumn) collist.elementAt(m);

        collist.insertElementAt(save, n);
        collist.removeElementAt(n > m ? m : m + 1);
    }

    /**
     * Replaces in place; n must be an existing index, and cols does not change.
     */
    public void setColumn(int n, String field, String title)
    {
        Hashtable h = new Hashtable();
        h.put("field", field);
        h.put("title", title);
        collist.setElementAt(new ParsedColumn("column", h), n);

    }

    public void removeColumnAt(int index)
    {
        cols--;
        collist.removeElementAt(index);
    }

    /**
     * Writes into viewsdir after renaming any existing filename.view to filename.bak. If writing
     * fails, the IOException is rethrown with only its message, and the .bak file remains.
     */
    public void saveView(String filename)
            throws IOException
    {
        LogFile.println("backing up view file " + filename);
        File f1 = new File(viewsdir + filename + ".view");
        File f2 = new File(viewsdir + filename + ".bak");

        f1.renameTo(f2);
        try
        {
            FileWriter f = new FileWriter(viewsdir + filename + ".view");
            f.write("view(name=\"" + viewname + "\",acl=\"" + acl + "\",datasource=\"" + osName + "\")\n");

            // Only the first cols entries are written, in list order.
            for(int n = 0; n < cols; n++)
                f.write(((ParsedColumn) collist.elementAt(n)).getWritable());

            // Order and direction are joined by one space, which parseView splits again on load.
            f.write("order(order=\"" + order + " " + ordertype + "\")\n");
            f.close();
        }
        catch(IOException e)
        {
            LogFile.println("Error saving view file " + filename);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Unlike saveView, this uses the name as given, without the viewsdir prefix, and renames the
     * file to .bak rather than deleting it.
     */
    public void destroy(String filename)
    {
        LogFile.println("backing up view file " + filename);
        File f1 = new File(filename + ".view");
        File f2 = new File(filename + ".bak");

        f1.renameTo(f2);
        LogFile.println("Removed view " + filename);
    }

    /**
     * Later view or order lines overwrite earlier ones, and every line of any other type goes into
     * the column list. The tokenizer skips empty lines.
     */
    private void parseView(String page)
    {
        StringTokenizer st1 = new StringTokenizer(page, "\n");

        Vector tmpcollist = new Vector();
        while(st1.hasMoreTokens())
        {
            String tmp = st1.nextToken();

            ParsedColumn m = new ParsedColumn(tmp);

            String type = m.getType();

            if(type.equals("view"))
            {
                viewname = m.getStringAttrib("name", "Anonymous View");
                acl = m.getStringAttrib("acl", null);
                osName = m.getStringAttrib("datasource", null);
            }
            else if(type.equals("order"))
            {
                ordertext = m.getStringAttrib("order", "Serial asc");
                // For "Serial asc", lastIndexOf("asc") is 7, so substring(0, 6) gives Serial; the
                // minus one drops the separating space. Text ending in neither word keeps the
                // previous order and type.
                if(ordertext.endsWith("asc"))
                {
                    ordertype = "asc";
                    order = ordertext.substring(0, ordertext.lastIndexOf("asc") - 1);
                }
                else if(ordertext.endsWith("desc"))
                {
                    ordertype = "desc";
                    order = ordertext.substring(0, ordertext.lastIndexOf("desc") - 1);
                }
                order = order.trim();
            }
            else//should be a column
               {
                tmpcollist.addElement(m);
            }
        }

        cols = tmpcollist.size();
        collist = tmpcollist;
    }

    public String getName()
    {
        return viewname;
    }

    public String getACL()
    {
        return acl;
    }

    public String getOS()
    {
        return osName;
    }

    public String getFieldsAsCSV()
    {
        StringBuffer bf = new StringBuffer();
        for(int n = 0; n < cols; n++)
        {
            bf.append(((ParsedColumn) collist.elementAt(n)).getFieldName());
            // No comma follows the last field, so three columns give Node,Summary,Severity; field
            // names are not quoted.
            if(n + 1 != cols)
                bf.append(",");
        }
        fieldstring = bf.toString();
        return fieldstring;
    }

    //convenience method for holding model data
    public String[] getFieldsAsArray()
    {
        // The array is also stored in the fields field, which each call replaces.
        fields = new String[cols];

        for(int n = 0; n < cols; n++)
            fields[n] = ((ParsedColumn) collist.elementAt(n)).getFieldName();
        return fields;
    }

    public String getTitle(int n)
    {
        // An index at or past cols gives null; a negative index throws from elementAt.
        if(n < cols)
            return ((ParsedColumn) collist.elementAt(n)).getTitle();

        return null;
    }

    //convenience method for holding model titles
    public String[] getTitlesAsArray()
    {
        titles = new String[cols];

        for(int n = 0; n < cols; n++)
            titles[n] = ((ParsedColumn) collist.elementAt(n)).getTitle();

        return titles;
    }

    public String getOrder()
    {
        return order;
    }

    public String getOrderType()
    {
        return ordertype;
    }

    public void setOrder(String field)
    {
        order = field;
    }

    public void setOrderType(String type)
    {
        ordertype = type;
    }

    public int getSize()
    {
        return cols;
    }
}
