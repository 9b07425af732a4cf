/*
 * Keeps named filter boxes and view boxes in two maps and reads and writes them as XML files under
 * a data directory. load builds a file path from the access kind and box name, confines it to that
 * directory, and parses the file with Digester, whose creation factories are handed this object.
 * If the file is missing, load creates an empty box and saves it. save writes the named box
 * through writeFilterBox or writeViewBox into a ".new" file and then swaps it in for the live
 * file. One shared instance exists; load and save are synchronized on it and both overwrite the
 * pathname field.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.DataBox;
import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.fvbuilder.SortColumn;
import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.ViewBox;
import com.velvedex.wave.fvbuilder.VisualEntry;
import com.velvedex.wave.fvbuilder.WebtopUser;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class XMLDAO
	extends DAO
{

	/**
	 * Base of every path built by load and save; access is appended straight after it with no
	 * separator added in between.
	 */
	private String rootdir = null;
	
	private XMLDAO()
	{
		init();
	}

	/**
	 * Created eagerly when the class loads, so the constructor has run init and rootdir is set
	 * before getInstance can return it.
	 */
	private static XMLDAO _instance = new XMLDAO();
	
	public static XMLDAO getInstance()
	{
		return _instance;
	}

	private void init()
	{
		rootdir = Utility.expandPath("data.file","%%/config/data");
	}
	
	/**
	 * Both maps are keyed by box name and guarded by synchronizing on the map itself; being
	 * TreeMaps, getFilterBoxes and getViewBoxes return boxes in name order.
	 */
	private TreeMap filterboxes = new TreeMap();
	private TreeMap viewboxes = new TreeMap();
	private WebtopUser user = null;
	
	/**
	 * Path of the XML file used by the most recent load or save; load's error messages and
	 * getPathname report it.
	 */
	private String pathname = null;
	/**
	 * Derived in save as pathname plus ".old" and ".new", the backup and staging siblings of the
	 * live file.
	 */
	private String pathnameOld = null;
	private String pathnameNew = null;

	public String getPathname()
	{
		return pathname;
	}

	public void setPathname(String pathname)
	{
		this.pathname = pathname;
	}
	public void setUser(WebtopUser user){
		this.user=user;
	}
	public WebtopUser getUser(){
		return this.user;
	}
	/**
	 * Any datatype other than "filter" looks up a view box; the result is null when no box of the
	 * requested kind has that name.
	 */
	public DataBox getDataBox(String name, String datatype)
	{
		DataBox db = null;
		if (datatype.equals("filter")) {
			db = getFilterBox(name);
		} else {
			db = getViewBox(name);
		}
		return db;
	}
	
	public FilterBox createFilterBox(String name)
		throws IllegalArgumentException
	{
		FilterBox filterbox;
		synchronized (filterboxes)
		{
			// The duplicate check and the put happen under the same lock, so two callers cannot
			// both register the same name.
			if (filterboxes.get(name) != null)
			{
				throw new IllegalArgumentException("Duplicate filter box '" + name + "'");
			}

			LogFile.println("XMLDAO: Creating filter box '" + name + "'");
			// The box is bound to this DAO, which removeFilterBox later compares against.
			filterbox = new XMLFilterBox(this, name);
			synchronized (filterboxes) {
				filterboxes.put(name, filterbox);
			}
		}

		return filterbox;
	}
	
	public ViewBox createViewBox(String name)
		throws IllegalArgumentException
	{
		ViewBox viewbox;
		synchronized (viewboxes)
		{
			if (viewboxes.get(name) != null)
			{
				throw new IllegalArgumentException("Duplicate view box '" + name + "'");
			}

			LogFile.println("XMLDAO: Creating view box '" + name + "'");
			viewbox = new XMLViewBox(this, name);
			synchronized (viewboxes) {
				viewboxes.put(name, viewbox);
			}
		}
		
		return viewbox;
	}
	
	/**
	 * Returns null for a name that has no box.
	 */
	public FilterBox getFilterBox(String name)
	{
		FilterBox box;
		synchronized (filterboxes)
		{
			box = (FilterBox)filterboxes.get(name);
		}
		return box;
	}

	public ViewBox getViewBox(String name)
	{
		ViewBox box;
		synchronized (viewboxes)
		{
			box = (ViewBox)viewboxes.get(name);
		}
		return box;
	}
	
	public void removeFilterBox(FilterBox filterbox)
		throws IllegalArgumentException
	{
		// Only a box whose getXMLDAO is this instance is accepted; removal is then by name, and a
		// name not in the map leaves it unchanged.
		if (this != filterbox.getXMLDAO())
		{
			throw new IllegalArgumentException("Filter box not associated with this data source");
		}
		LogFile.println("XMLDAO: Removing filter box '" + filterbox.getBoxname() + "'");
		synchronized (filterboxes)
		{
			filterboxes.remove(filterbox.getBoxname());
		}
	}
	
	public void removeViewBox(ViewBox viewbox)
		throws IllegalArgumentException
	{
		if (this != viewbox.getXMLDAO())
		{
			throw new IllegalArgumentException("View box not associated with this filemanger");
		}
		LogFile.println("XMLDAO: Removing view box '" + viewbox.getBoxname() + "'");
		synchronized (viewboxes)
		{
			viewboxes.remove(viewbox.getBoxname());
		}
	}
	
	public FilterBox[] getFilterBoxes()
	{
		FilterBox[] boxs;
		synchronized (filterboxes)
		{
			// The array is typed XMLFilterBox, which holds because createFilterBox only ever
			// stores XMLFilterBox objects; the result is a snapshot that later creates and removes
			// do not change.
			FilterBox[] results = new XMLFilterBox[filterboxes.size()];
			boxs = (FilterBox[])filterboxes.values().toArray(results);
		}
		return boxs;
	}
	
	public ViewBox[] getViewBoxes()
	{
		ViewBox[] boxs;
		synchronized (viewboxes)
		{
			ViewBox[] results = new XMLViewBox[viewboxes.size()];
			boxs = (ViewBox[])viewboxes.values().toArray(results);
		}
		return boxs;
	}

	/**
	 * Builds rootdir + access + separator, plus boxname + separator when access is "users", then
	 * type + ".xml"; for example access "users", boxname "b1", type "filter" gives rootdir +
	 * "users/b1/filter.xml". For other access values boxname is not part of the path and serves
	 * only as the map key.
	 */
	public synchronized void load(String type, String access, String boxname) throws IOException
	{
		StringBuffer sb = new StringBuffer(rootdir);
		sb.append(access);
		sb.append(File.separator);
		if(access.equals("users"))
		{
			sb.append(boxname);
			sb.append(File.separator);
		}
		// The directory is confined to rootdir before isDirectory is tested, and confined again
		// after type is appended, since type also becomes part of the path.
		checkInsideRootdir(sb.toString());
		if (!(new File(sb.toString())).isDirectory())
		{
			LogFile.println("XMLDAO: filterbox '" + boxname + "' does not exist");
			throw new IOException("filterbox '" + boxname + "' does not exist");
		}
		
		sb.append(type + ".xml");
		checkInsideRootdir(sb.toString());
		pathname = sb.toString();
		FileInputStream fis = null;
		BufferedReader br = null;
		try
		{
			LogFile.println("XMLDAO: Loading data from '" + pathname + "'");
			
			fis = new FileInputStream(pathname);
			br = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
			
			// This object is pushed as the stack root. Rules are registered only for "filter" and
			// "view", so any other type parses the file with no objects built.
			Digester digester = new Digester();
			digester.push (this);
			digester.setValidating (false);
			
			if("filter".equals(type))
			{
				digester.addFactoryCreate("filterbox", new FilterBoxCreationFactory(this));
				digester.addFactoryCreate("filterbox/filter", new FilterCreationFactory(this));
			}		
			else if("view".equals(type))
			{
				digester.addFactoryCreate("viewbox", new ViewBoxCreationFactory(this));
				digester.addFactoryCreate("viewbox/view", new ViewCreationFactory(this));
				digester.addFactoryCreate("viewbox/view/columns/visualEntry", new VisualEntryCreationFactory(this));
				digester.addFactoryCreate("viewbox/view/sorting/sortColumn", new SortColumnCreationFactory(this));
			}	

			digester.parse(br);
			// Closed and nulled here on success so the finally block does not close it again.
			br.close();
			br = null;
			fis = null;
		}
		catch(FileNotFoundException enfe)
		{		
			//if type is filter and create a new file into filter directory of a new user
			if("filter".equals(type))
			{	
				createFilterBox( boxname );
			}
			else if("view".equals(type))
			{	
				createViewBox( boxname );
			}
			// Passing "" means no view's name is found in the client data, so the new file holds
			// only the box as created.
			try
			{
				save( type, access, boxname, "");
			}
			catch ( IOException ie )
			{
				LogFile.println("XMLDAO: Error saving data for new user " + boxname + " to '" + pathname + "':" + ie.getMessage());
				throw new IOException("Error saving data for new user " + boxname + " to '" + pathname + "'");
			}
		}
		catch(NullPointerException e)
		{
			// A NullPointerException anywhere in loading is reported as an IOException whose
			// message is "relogin".
			throw new IOException("relogin");
		}
		catch (Exception e)
		{
			LogFile.println("XMLDAO: Error loading data from '" + pathname + "': " + e.getMessage());
			// After any other failure, whatever box is stored under boxname is dropped from the
			// map before the error is rethrown as an IOException.
			if("filter".equals(type))
			{	
				if (filterboxes.get(boxname) != null)
				{
					synchronized (filterboxes)
					{
						filterboxes.remove(boxname);
					}
				}
			}
			else if("view".equals(type))
			{	
				if (viewboxes.get(boxname) != null)
				{
					synchronized (viewboxes)
					{
						viewboxes.remove(boxname);
					}
				}
			}
			throw new IOException("Error loading data from '" + pathname + "'");
		}
		finally
		{
			// br is still set here only when parsing threw, because the success path already
			// closed and cleared it.
			if (br != null) {
				try {
					br.close();
				} catch (Throwable t) {
					LogFile.println("XMLDAO: Loading data from '" + pathname + "': " + t.getMessage());
				}
				br = null;
				fis = null;
			}
		}
	}
	
	/**
	 * xmlData matters only for type "view"; for filters the box is written entirely from the
	 * in-memory model.
	 */
	public synchronized void save( String type, String access, String boxname, String xmlData ) throws IOException
	{
		StringBuffer sb = new StringBuffer(rootdir);
		sb.append(access);
		sb.append(File.separator);
		if(access.equals("users"))
		{
			sb.append(boxname);
			sb.append(File.separator);
		}
		sb.append(type + ".xml");
		checkInsideRootdir(sb.toString());
		pathname = sb.toString();
		
		pathnameOld = pathname + ".old";
		pathnameNew = pathname + ".new";
		
		LogFile.println("XMLDAO: Saving data to '" + pathname + "'");
		File fileNew  = new File(pathnameNew);
		PrintWriter writer = null;
		try
		{
			// Output goes to the ".new" file, never to the live file, so a failed write leaves the
			// live file as it was.
			writer = new PrintWriter(new BufferedWriter( new OutputStreamWriter(new FileOutputStream(fileNew),"UTF-8") ));					
			writer.println("<?xml version='1.0' encoding='UTF-8'?>");
			
			if(type.equals("filter"))
			{
				FilterBox filterbox = getFilterBox(boxname);
				writeFilterBox(filterbox, writer);
			}
			else if(type.equals("view"))
			{
				String modifiedViewName = null;
				if(xmlData != null)
				{
					// Takes the first viewName attribute in the client XML; for example `<view
					// viewName="Main" os="A">` gives idx1 just past the opening quote and
					// modifiedViewName "Main".
					String tmp = "viewName=\"";
					int idx = xmlData.indexOf(tmp);
					if(idx != -1)
					{
						int idx1 = idx+tmp.length();
						modifiedViewName = xmlData.substring(idx1,xmlData.indexOf("\"",idx1));
					}
				}
				ViewBox viewbox = getViewBox(boxname);
				writeViewBox(viewbox, writer, xmlData, modifiedViewName);
			}
			
			// PrintWriter does not throw on write errors; checkError flushes and reports whether
			// any occurred, and the partial ".new" file is then deleted.
			if (writer.checkError())
			{
				writer.close();
				fileNew.delete();
				throw new IOException("Saving data to '" + pathname + "'");
			}
			writer.close();
			writer = null;
		}
		catch (IOException e)
		{
			if (writer != null)
				writer.close();
			fileNew.delete();
			throw e;
		}
		// Swap order: live file to ".old", ".new" to live, then ".old" deleted. If the second
		// rename fails, ".old" is renamed back so the previous content stays live. When no live
		// file exists yet, only the second rename runs.
		File fileOrig = new File(pathname);
		File fileOld = new File(pathnameOld);
		if (fileOrig.exists())
		{
			fileOld.delete();
			if (!fileOrig.renameTo(fileOld))
			{
				throw new IOException("Renaming '" + pathname + "' to '" + pathnameOld + "'");
			}
		}
		if (!fileNew.renameTo(fileOrig))
		{
			if (fileOld.exists())
			{
				fileOld.renameTo(fileOrig);
			}
			throw new IOException("Renaming '" + pathnameNew + "' to '" + pathname + "'");
		}
		else
		{
			fileOld.delete();
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The separator-terminated prefix stops a
	 * sibling such as base "/d/cfg" from accepting "/d/cfg2/x"; the base itself is also accepted.
	 */
	private void checkInsideRootdir(String path) throws IOException
	{
		String base = new File(rootdir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix))
		{
			LogFile.println("XMLDAO: Path '" + path + "' is outside the data directory");
			throw new IOException("Path '" + path + "' is outside the data directory");
		}
	}

	private String escapeAllSpecialCharacters(String input)
	{
		String escapedString = input;
		
		// "&" is replaced first so the ampersands in entities produced by the later replacements
		// are not escaped a second time.
		if(escapedString.indexOf("&") != -1)
		{
			escapedString = Utility.replaceString(escapedString,"&",Utility.escape("&"));
		}
		
		if(escapedString.indexOf("<") != -1)
		{
			escapedString = Utility.replaceString(escapedString,"<",Utility.escape("<"));
		}
		
		if(escapedString.indexOf(">") != -1)
		{
			escapedString = Utility.replaceString(escapedString,">",Utility.escape(">"));
		}
		
		// Double quotes become "&quot;" because every escaped value is written inside a
		// double-quoted attribute.
		if(escapedString.indexOf("\"") != -1)
		{
			escapedString = Utility.replaceString(escapedString,"\"","&quot;");
		}	
			
		return escapedString;
	}

	/**
	 * Each filter is written as an empty-bodied element with one attribute per line, preceded by a
	 * blank line; only description and sql pass through escaping. A null filters array yields an
	 * empty filterbox element.
	 */
	void writeFilterBox(FilterBox filterbox, PrintWriter writer) throws IOException
	{	
		writer.print("  <filterbox");
		writer.print(" name=\"" + filterbox.getBoxname() + "\">");
		writer.println();
		Filter[] filters = filterbox.getFilters();
		if (filters != null) {
			for (int j = 0; j < filters.length; j++) {
				writer.println("    ");
				writer.println("    <filter");
				writer.println("         name=\"" + filters[j].getFiltername() + "\"");
				String description = filters[j].getDescription();
				description = escapeAllSpecialCharacters(description);
				writer.println("         description=\"" + description + "\"");
				writer.println("         os=\"" + filters[j].getOs() + "\"");
				writer.println("         mode=\"" + filters[j].getMode() + "\"");
				writer.println("         metriclabel=\"" + filters[j].getMetriclabel() + "\"");
				writer.println("         metricshow=\"" + filters[j].getMetricshow() + "\"");
				writer.println("         metricof=\"" + filters[j].getMetricof() + "\"");
				String sql = filters[j].getSql();
				sql = escapeAllSpecialCharacters(sql);
				writer.println("         sql=\"" + sql +"\">");   
				
				writer.println("    </filter>");
			}
		}

		writer.print("  ");
		writer.println("</filterbox>");
	}
	
	/**
	 * The view whose name equals modifiedViewName is written as the raw client XML and its model
	 * rebuilt from it; every other view is serialised from its model. Because parsing follows the
	 * write, a parse error surfaces as an IOException, and save then deletes the ".new" file.
	 */
	void writeViewBox(ViewBox viewbox, PrintWriter writer, String xmlData, String modifiedViewName) throws IOException
	{
		writer.print("<viewbox");
		writer.print(" name=\"" + viewbox.getBoxname() + "\">");
		View[] views = viewbox.getViews();
		if (views != null) {	
			for (int j = 0; j < views.length; j++) {
				writer.println();
				if(modifiedViewName != null && modifiedViewName.equals(views[j].getViewName()))
				{
					writer.println(xmlData);
					try{
						Digester digester = new Digester();
							
						// Every existing column and sort entry is removed before parsing, so the
						// parsed entries replace them instead of being added alongside.
						VisualEntry[] ves = views[j].getVisualEntrys();
						for (int v = 0; v < ves.length; v++) {
							views[j].removeVisualEntry(ves[v]);
						}
						
						SortColumn[] scs = views[j].getSortColumns();
						for (int v = 0; v < scs.length; v++)
							views[j].removeSortColumn(scs[v]);
			
						// The view is the stack root and the rule paths start at "view"; only
						// columns/visualEntry and sorting/sortColumn elements are applied back to
						// the model, although the whole of xmlData was written to the file.
						digester.push (views[j]);
						digester.setValidating (false);
						// the view data comes from the client, so external entities are not resolved
						digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
						digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							
						digester.addFactoryCreate("view/columns/visualEntry", new VisualEntryCreationFactory(this));
						digester.addFactoryCreate("view/sorting/sortColumn", new SortColumnCreationFactory(this));
	
						digester.parse(new StringReader(xmlData));
							
					}
					catch(SAXException sae){
						LogFile.println("XMLDAO: Error parsing xml data of the view " + modifiedViewName + " - " + sae.getMessage());
						throw new IOException("Error parsing xml data of the view " + modifiedViewName);
					}
					catch(ParserConfigurationException pce){
						LogFile.println("XMLDAO: Error parsing xml data of the view " + modifiedViewName + " - " + pce.getMessage());
						throw new IOException("Error parsing xml data of the view " + modifiedViewName);
					}
					catch(IOException ie){
						LogFile.println("XMLDAO: Error parsing xml data of the view " + modifiedViewName + " - " + ie.getMessage());
						throw new IOException("Error parsing xml data of the view " + modifiedViewName);
					}
				}
				else
				{						
					writer.println();
					writer.print("<view");
					// Names and titles are escaped, while os, justification, width, order and
					// sequence numbers are written as they are.
					writer.print(" viewName=\"" + escapeAllSpecialCharacters(views[j].getViewName()) + "\"");
					writer.print(" os=\"" + views[j].getOs() + "\">");
					
					VisualEntry[] ves = views[j].getVisualEntrys();
					writer.println();
					writer.print("<columns>");
					for (int v = 0; v < ves.length; v++) {
						writer.println();
						writer.print("<visualEntry fieldName=\"" + escapeAllSpecialCharacters(ves[v].getFieldName()) + "\"");
						writer.print(" fieldTitle=\"" + escapeAllSpecialCharacters(ves[v].getFieldTitle()) + "\"");
						writer.print(" dataJustify=\"" + ves[v].getDataJustify() + "\"");
						writer.print(" titleJustify=\"" + ves[v].getTitleJustify() + "\"");
						writer.print(" columnWidth=\"" + ves[v].getColumnWidth() + "\"");
						writer.print(" sequenceNumber=\"" + ves[v].getSequenceNumber() + "\" />");
					}
					writer.println();
					writer.print("</columns>");
				
					writer.println();
					writer.print("<sorting>");
					SortColumn[] scs = views[j].getSortColumns();
					for (int s = 0; s < scs.length; s++) {
						writer.println();
						writer.print("<sortColumn fieldName=\"" + escapeAllSpecialCharacters(scs[s].getFieldName()) + "\"");
						writer.print(" order=\"" + scs[s].getOrder() + "\"");
						writer.print(" sequenceNumber=\"" + scs[s].getSequenceNumber() + "\" />");
					}
					writer.println();
					writer.print("</sorting>");
				
					writer.println();
					writer.print("</view>");
					writer.println();
				}
			}	
		}
		writer.println("</viewbox>");
	}
	
}
