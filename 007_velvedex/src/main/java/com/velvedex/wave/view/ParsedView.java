/*
 * Holds one view: a name, an access-control name, a data source name, a list of ParsedColumn
 * entries and a sort field with its direction. Reading a file parses each line through
 * ParsedColumn. A view line sets the header, an order line sets the sort, and every other line
 * becomes a column in file order. saveView writes the same layout back. cols must stay equal to
 * the size of collist, because saving and the field and title getters loop up to cols.
 */
package com.velvedex.wave.view;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ParsedView
{

    String viewname,
           viewdata;

    Vector collist;
    int cols;
    String acl;
    String order;
    String ordertype;
    String ordertext = "Serial asc";
    String fieldstring = null;
    String osName;
    String titles[], fields[];

    /**
     * Prepended to file names by plain concatenation, so without a trailing separator the name is
     * joined onto the last directory name.
     */
    String viewsdir = WebtopProps.getInstance().getFileProperty("views.directory");

    public ParsedView(String filename) throws FileNotFoundException, IOException
    {
        order = "Serial";
        osName = null;
        ordertype = "asc";

        viewdata = Utility.readFile(filename);
        // A line with no '(' makes ParsedColumn throw a RuntimeException that escapes this
        // constructor; empty lines are skipped by the tokenizer.
        parseView(viewdata);
    }

    public ParsedView()
    {
        viewname = null;
        acl = null;
        osName = null;
        cols = 0;
        order = "Serial";
        ordertype = "asc";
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
    {}

    public void addColumn(String field, String title)
    {
        Hashtable h = new Hashtable();
        h.put("field", field);
        h.put("title", title);
        cols++;
        collist.addElement(new ParsedColumn("column", h));
    }
    
    /**
     * Moves the column at src to dest rather than exchanging two. [A,B,C] with dest 0 and src 2
     * becomes [C,A,B,C] after the insert and [C,A,B] after removing index 3. With dest 2 and src 0
     * it becomes [B,A,C].
     */
    public void swapColumns(int dest, int src)
    {
		Hashtable tmp = new Hashtable();
	    tmp.put("field", "tmpfield");
        tmp.put("title", "tmptitle");
    	ParsedColumn save = (ParsedColumn) collist.elementAt(src);
    	// Inserting at dest moves the old element at src to src+1 when dest <= src; it stays at
    	// src when dest > src. The tmp table is never used.
    	collist.insertElementAt(save, dest);
    	collist.removeElementAt(dest > src ? src : src+1);
    }

    /**
     * Replaces the column in place and leaves cols unchanged; n must already exist, or
     * setElementAt throws ArrayIndexOutOfBoundsException.
     */
    public void setColumn(int n, String field, String title)
    { // this function may not be safe.
        Hashtable h = new Hashtable();
        h.put("field", field);
        h.put("title", title);
        collist.setElementAt(new ParsedColumn("column", h), n);
    }

    public void removeColumnAt(int index)
    {
        // cols drops before the removal, so an out-of-range index throws after cols has already
        // changed.
        cols--;
        collist.removeElementAt(index);
    }

    public void saveView(String filename) throws IOException
    {
        // Both targets are checked before the rename, so a rejected name throws before any file is
        // touched.
        checkInViewsDir(viewsdir + filename + ".view", filename);
        checkInViewsDir(viewsdir + filename + ".bak", filename);
        LogFile.println("backing up view file " + filename);
        File f1 = new File(viewsdir + filename + ".view");
        File f2 = new File(viewsdir + filename + ".bak");
        // The rename result is ignored; when no .view file exists yet, the write goes ahead with
        // no backup.
        f1.renameTo(f2);
        try
        {
            FileWriter writer = new FileWriter(viewsdir + filename + ".view");
            writer.write("view(name=\"" + viewname + "\",acl=\"" + acl + "\",datasource=\"" + osName + "\")\n");

            for (int n = 0; n < cols; n++)
            {
                writer.write(((ParsedColumn)collist.elementAt(n)).getWritable());
            }
            // Produces a line such as order(order="Severity desc"), which parseView splits back
            // into field and direction.
            writer.write("order(order=\"" + order + " " + ordertype + "\")\n");
            writer.close();
        }
        catch (IOException e)
        {
            LogFile.println("Error saving view file " + filename);
            throw new IOException(e.getMessage());
        }
    }

    private void checkInViewsDir(String path, String filename) throws IOException
    {
        // The base is the parent of viewsdir + "x": "/data/views/" gives /data/views, while
        // "/data/views" gives /data. A name like ../etc/x resolves to /data/etc/x.view, which does
        // not start with /data/views/, so it is refused.
        File base = new File(viewsdir + "x").getAbsoluteFile().getParentFile();
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        if (!new File(path).getCanonicalPath().startsWith(basePath))
            throw new IOException("Invalid view file name " + filename);
    }

    /**
     * Takes the name as a full path without viewsdir, and renames the .view file to .bak rather
     * than deleting it.
     */
    public void destroy(String filename)
    {
        LogFile.println("backing up view file " + filename);
        File f1 = new File(filename + ".view");
        File f2 = new File(filename + ".bak");
        f1.renameTo(f2);
        LogFile.println("Removed view " + filename);
    }

    private void parseView(String page)
    {
        StringTokenizer st1 = new StringTokenizer(page, "\n");

        Vector tmpcollist = new Vector();
        while (st1.hasMoreTokens())
        {
            String tmp = st1.nextToken();
            ParsedColumn m = new ParsedColumn(tmp);

            String type = m.getType();

            if (type.equals("view"))
            {
                viewname = m.getStringAttrib("name", "Anonymous View");
                acl = m.getStringAttrib("acl", null);
                osName = m.getStringAttrib("datasource", null);
            }
            else if (type.equals("order"))
            {
                // "Severity desc" gives order Severity and type desc by cutting the word and the
                // one character before it. Text ending in neither keeps the previous order and
                // type.
                ordertext = m.getStringAttrib("order", "Serial asc");
                if (ordertext.endsWith("asc"))
                {
                    ordertype = "asc";
                    order = ordertext.substring(0, ordertext.lastIndexOf("asc") - 1);
                }
                else if (ordertext.endsWith("desc"))
                {
                    ordertype = "desc";
                    order = ordertext.substring(0, ordertext.lastIndexOf("desc") - 1);
                }
                order = order.trim();
            }
            else
            {
                tmpcollist.addElement(m);
            }
        }
        // Every line that is neither a view nor an order line, whatever its type word, counts as a
        // column.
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

    /**
     * Fields Node and Summary give "Node,Summary"; with no columns the result is an empty string.
     */
    public String getFieldsAsCSV()
    { // returns the field names as a comma-separated string
        StringBuffer bf = new StringBuffer();
        for (int n = 0; n < cols; n++)
        {
            bf.append(((ParsedColumn)collist.elementAt(n)).getFieldName());
            if ((n + 1) != cols)
                bf.append(",");
        }
        fieldstring = bf.toString();
        return fieldstring;
    }

    public String[] getFieldsAsArray()
    {
        fields = new String[cols];

        for (int n = 0; n < cols; n++)
        {
            fields[n] = ((ParsedColumn)collist.elementAt(n)).getFieldName();
        }
        return fields;
    }

    /**
     * A negative n still reaches elementAt and throws ArrayIndexOutOfBoundsException.
     */
    public String getTitle(int n)
    { //returns null if nothing at n
        if (n < cols)
            return ((ParsedColumn)collist.elementAt(n)).getTitle();
        else
            return null;
    }

    public String[] getTitlesAsArray()
    {
        titles = new String[cols];
        for (int n = 0; n < cols; n++)
        {
            titles[n] = ((ParsedColumn)collist.elementAt(n)).getTitle();
        }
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
