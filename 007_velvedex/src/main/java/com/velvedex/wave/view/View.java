/*
 * Keeps one alert-list view: its name, access list, optional data source name, and its display
 * columns and sort columns, each ordered by a sequence number. A view is loaded from a file, from
 * raw text, from a parsed Nova tree or from a ParsedView; XML text or WAVE text is parsed into a
 * Nova tree that processChildren turns into VisualEntry and SortColumn lists. Each change to the
 * lists rebuilds the cached field and "order by" SQL fragments through generateSql and stamps
 * _timeStamp. The filtered getters check each field against the alerts.status table of a data
 * source and drop missing ones. getNovaString serialises the view back to WAVE text, which write
 * saves after backUp has renamed the old file.
 */
package com.velvedex.wave.view;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.XMLDataParser;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

public class View implements ViewConstants, CommandConstants
{
	private String		_viewName= null;
	private String		_acl= null;
	public static final
	String				VERSION_STRING= "#697378bf33707cb4782a79b7852a61ad876d82b77f396aad757e82b84d2a59b7857774bc336078ba867382b6333b41781d";
	public static final
	String				VIEWS= "view";
	public static final
	String				COLUMNS= "columns";
	public static final
	String				SORTING= "sorting";
	public static final
	String				VERSION= "version";
	public static final
	String				VIEW_NAME= "viewName";
	public static final
	String				ACL= "acl";
	public static final
	String				OS_NAME= "datasource";

	/**
	 * One queue shared by every view; modifyFromString puts a resync command on it.
	 */
	private static CommandQueue _commandQueue= CommandQueue.getInstance();

	private List		_columns= null;
	private List		_sorting= null;

	/**
	 * Both parsers are static, so every view shares them; _xdp is replaced with a new
	 * Xerces-backed parser on each XML parse.
	 */
	static WAVEDataParser		_wdp= new WAVEDataParser();
	static XMLDataParser		_xdp= null;

	/**
	 * Read once when the class loads; file paths are built by plain concatenation with it, so the
	 * property must end with a path separator.
	 */
	static String				viewsDir= WebtopProps.getInstance().getFileProperty("views.directory");

	/**
	 * Milliseconds since the epoch of the last load or change; it stays 0 in the constructors that
	 * never set it.
	 */
	protected long		_timeStamp;

	/**
	 * Cached SQL fragments, null until generateSql finds at least one sort or column; getOrderSql
	 * and getFieldsSql return them as they are.
	 */
	private String				_sqlOrderString=	null;
	private String				_sqlFieldsString=	null;
	private String				_osName=			null;

	/**
	 * Loads the view file named fileName from the views directory; a missing viewName or acl, or a
	 * parse error, raises ViewCorruptException.
	 */
	public
	View(String fileName) throws FileNotFoundException, IOException, ViewCorruptException
	{
		String			data=		null;
		Nova			myNova=		null;

		_columns= Collections.synchronizedList(new ArrayList(12));
		_sorting= Collections.synchronizedList(new ArrayList(6));

		data= Utility.readFile(viewsDir + fileName);
		createFromString(data);
		generateSql();
		_timeStamp= new java.util.Date().getTime();
	}

	/**
	 * Builds an empty view; both lists are empty, so generateSql leaves the SQL fragments null.
	 */
	public
	View(String viewName, String acl, String osName)
	{
		_columns= Collections.synchronizedList(new ArrayList(12));
		_sorting= Collections.synchronizedList(new ArrayList(6));

		_acl= acl;
		_viewName= viewName;
		_osName= osName;
		generateSql();
	}

	/**
	 * With useFile true the argument is a file name under the views directory; otherwise it is the
	 * view text itself.
	 */
	public
	View(String dataSource, boolean useFile) throws FileNotFoundException, IOException, ViewCorruptException
	{
		if (useFile)
			dataSource= Utility.readFile(viewsDir + dataSource);

		// Fields start out null, so in this constructor the lists are always created here.
		if (_columns == null || _sorting == null)
		{
			_columns= Collections.synchronizedList(new ArrayList(12));
			_sorting= Collections.synchronizedList(new ArrayList(6));
		}

		createFromString(dataSource);
		_timeStamp= new java.util.Date().getTime();
	}

	/**
	 * Unlike createFromString, a missing datasource property leaves _osName null rather than "".
	 */
	public
	View(Nova baseNova) throws IOException, ViewCorruptException
	{
		_columns= Collections.synchronizedList(new ArrayList(12));
		_sorting= Collections.synchronizedList(new ArrayList(6));

		try
		{
			_viewName= (String)baseNova.getProperty(VIEW_NAME);
			_acl= (String)baseNova.getProperty(ACL);
			try
			{
				_osName= (String)baseNova.getProperty(OS_NAME);
			}
			catch (NoSuchItemException Nsie) {} // not there ... fail quietly
			processChildren(baseNova);
		}
		catch (NoSuchItemException Nsie)
		{
			throw new ViewCorruptException(Nsie.getMessage());
		}
		
		_timeStamp= new java.util.Date().getTime();
	}

	/**
	 * viewName and acl are required and any missing one becomes a ViewCorruptException; datasource
	 * is optional and defaults to "". The lists must already exist, since processChildren appends
	 * to them.
	 */
	private void
	createFromString(String data) throws ViewCorruptException
	{
		try
		{
			Nova			myNova=		null;

			// Any occurrence of "xml" in the text picks the XML parser, even inside a value; all
			// other text goes to the WAVE parser.
			if (data.indexOf("xml") != -1)// we are dealing with xml data
			{
				_xdp= new XMLDataParser("org.apache.xerces.parsers.SAXParser");
				myNova= _xdp.parseString(data);
			}	
			else
				myNova= _wdp.parseString(data);
			_viewName= (String)myNova.getProperty(VIEW_NAME);
			_acl= (String)myNova.getProperty(ACL);
			try
			{
				_osName= (String)myNova.getProperty(OS_NAME);
			}
			catch (NoSuchItemException Nsie)
			{
				_osName= "";
			}
			processChildren(myNova);
		}
		catch (NoSuchItemException Nsie)
		{
			throw new ViewCorruptException(Nsie.getMessage());
		}
		catch (ParseException Pe)
		{
			throw new ViewCorruptException(Pe.getMessage());
		}
		catch(SAXException se)
		{
			throw new ViewCorruptException(se.getMessage());
		}
	}

	/**
	 * A null or empty name selects the factory's default data source.
	 */
	protected NCWDataSource
	getDataSource(String dataSourceName) throws NCWDataSourceException
	{
		NCWDataSource	dataSource= null;

		if (dataSourceName == null || dataSourceName.length() == 0)
			dataSource= NCWDataSourceFactory.getInstance().getDefaultDataSource();
		else
			dataSource= NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);

		return dataSource;
	}
/**
 *	Get a list of VisualEntries that are filtered by those that
 *	actually exist in the ObjectServer table.
 */
	public List
	getFilteredVisualEntries(String dataSourceName)
	{
		List						filteredList= new ArrayList();

		List						visualEntries= getVisualEntries();
		VisualEntry					visEntry= null;
		Iterator					iterator= visualEntries.iterator();
		NCWRelationalDataSource		dataSource= null;
		// The table reference and address are built once and reused; only the field part changes
		// for each entry tested.
		NCWTableReference			viewTable= new NCWTableReference("alerts", "status");
		NCWFieldAddress				address= new NCWFieldAddress(viewTable, "Serial");

		try
		{
			// The cast requires a relational data source; a failed cast, lookup or field check is
			// caught below and the entries matched so far are returned.
			dataSource= (NCWRelationalDataSource)getDataSource(dataSourceName);
			while (iterator.hasNext())
			{
				visEntry= (VisualEntry)iterator.next();
				address.setField(visEntry.getFieldName());
				if (dataSource.fieldExists(address))
					filteredList.add(visEntry);
			}
		}
		catch (Throwable Th)
		{
			Utility.printStackTrace(Th);
		}

		return filteredList;
	}
/**
 *	Get a list of Filtered entries as an array
 */
	public String[]
	getFilteredFieldsAsArray(String dataSourceName)
	{
		List						filteredList= new ArrayList();

		List						visualEntries= getVisualEntries();
		VisualEntry					visEntry= null;
		Iterator					iterator= visualEntries.iterator();
		NCWRelationalDataSource		dataSource= null;
		NCWTableReference			viewTable= new NCWTableReference("alerts", "status");
		NCWFieldAddress				address= new NCWFieldAddress(viewTable, "Serial");

		try
		{
			dataSource= (NCWRelationalDataSource)getDataSource(dataSourceName);
			while (iterator.hasNext())
			{
				visEntry= (VisualEntry)iterator.next();
				address.setField(visEntry.getFieldName());
				if (dataSource.fieldExists(address))
					filteredList.add(visEntry.getFieldName());
			}
		}
		catch (Throwable Th)
		{
			Utility.printStackTrace(Th);
		}

		// Same test as getFilteredVisualEntries, but only field names are kept, in list order
		// rather than sequence order.
		return (String[])filteredList.toArray(new String[filteredList.size()]);
	}
/**
 *	Get the list of VisualEntries in this view
 */
	public List
	getVisualEntries()
	{
		// A new list, so callers can change it without touching _columns, though the VisualEntry
		// objects are shared.
		List					visualEntries= new ArrayList();
		Iterator				iterator= _columns.iterator();
		VisualEntry				visEntry= null;

		while (iterator.hasNext())
		{
			visEntry= (VisualEntry)iterator.next();
			visualEntries.add(visEntry);
		}
		return visualEntries;
	}

	public long
	getTimeStamp()
	{
		return _timeStamp;
	}

	public VisualEntry
	getVisualEntry(int index)
	{
		// Only the upper bound is checked: an index at or past the end gives null, while a
		// negative index reaches List.get and throws IndexOutOfBoundsException.
		if (index < _columns.size())
			return (VisualEntry)_columns.get(index);
		else
			return null;
	}

	public SortColumn
	getSortColumn(int index)
	{
		if (index < _sorting.size())
			return (SortColumn)_sorting.get(index);
		else
			return null;
	}

	/**
	 * Called after every change to the lists so getFieldsSql and getOrderSql stay current.
	 */
	private void
	generateSql()
	{
		generateFieldsSql();
		generateOrderSql();
	}

	public String
	getOrderSql()
	{
		return _sqlOrderString;
	}

	public String
	getFieldsSql()
	{
		return _sqlFieldsString;
	}

	/**
	 * An empty column list returns early and keeps whatever fields string was built before.
	 */
	private void
	generateFieldsSql()
	{
		if (_columns == null || _columns.size() < 1)
			return;

		StringBuffer			sqlFieldsBufferString= new StringBuffer(256);
		// Sequence numbers are used as array indexes, so they must be exactly 0 to size-1 with no
		// duplicates; otherwise a slot stays null or the index is out of range.
		String[]				fields= new String[_columns.size()];
		Iterator				columns= _columns.iterator();
		int						i;
		VisualEntry				visualEntry= null;

		while (columns.hasNext())
		{
			visualEntry= (VisualEntry)columns.next();
			// Example: entries Node (sequence 1) and Summary (sequence 0) give fields
			// {"Summary","Node"} and the string "Summary,Node".
			fields[visualEntry.getSequence()]= visualEntry.getFieldName();
		}

		for (i= 0; i < _columns.size() - 1; i++)
			sqlFieldsBufferString.append(fields[i]).append(",");
		sqlFieldsBufferString.append(fields[_columns.size() - 1]);
		_sqlFieldsString= sqlFieldsBufferString.toString();
	}

	/**
	 * Example: Severity desc at sequence 0 and LastOccurrence asc at sequence 1 give " order by
	 * Severity desc,LastOccurrence asc".
	 */
	private void
	generateOrderSql()
	{
		if (_sorting.size() == 0)
			return;

		StringBuffer			sqlOrderBufferString= new StringBuffer(64);
		Iterator				sorts= _sorting.iterator();
		// Indexed by sequence number, so the same 0 to size-1 rule as for columns applies.
		StringBuffer			elements[]= new StringBuffer[_sorting.size()];
		int						i;
		SortColumn				sortColumn= null;

		sqlOrderBufferString.append(" order by ");
		while(sorts.hasNext())
		{
			sortColumn= (SortColumn)sorts.next();
			elements[sortColumn.getSequence()]= new StringBuffer(32);
			elements[sortColumn.getSequence()].append(sortColumn.getField()).append(" ").append(sortColumn.getOrderType());
		}

		for (i= 0; i < _sorting.size() - 1; i++)
		{
			sqlOrderBufferString.append(elements[i]).append(",");
		}
		sqlOrderBufferString.append(elements[_sorting.size() - 1]);

		_sqlOrderString= sqlOrderBufferString.toString();
	}

	/**
	 * Any exception ends the scan quietly and returns the sort columns matched so far.
	 */
	public List
	getFilteredSortColumns(String dataSourceName)
	{
		List						filteredSorts= new ArrayList();
		Iterator					sorts= _sorting.iterator();
		NCWTableReference			viewTable= new NCWTableReference("alerts", "status");
		NCWFieldAddress				address= new NCWFieldAddress(viewTable, "Serial");

		try
		{
			NCWRelationalDataSource		dataSource= (NCWRelationalDataSource)getDataSource(dataSourceName);
			while (sorts.hasNext())
			{
				SortColumn sortColumn = (SortColumn)sorts.next();
				String field = sortColumn.getField();
				address.setField(field);
				if (dataSource.fieldExists(address))
					filteredSorts.add(sortColumn);
			}
		}
		catch(Exception e)
		{
		}
		return filteredSorts;
	}

	/**
	 * Falls back to " order by Severity desc " when no sort column survives the filter.
	 */
	public String
	getFilteredSortStatement(String dataSource)
	{
		String statement = " order by Severity desc ";
		List sortCols = getFilteredSortColumns(dataSource);
		if (sortCols.size() > 0)
		{
			StringBuffer statementBuf = new StringBuffer(" order by");
			int j = 0;
			// Walks the filtered list in list order, not by sequence; Severity desc and Node asc
			// give " order by Severity desc, Node asc".
			for (Iterator i = sortCols.iterator(); i.hasNext(); j++)
			{
				SortColumn sortCol = (SortColumn)i.next();
				statementBuf.append(" ").append(sortCol.getField());
				statementBuf.append(" ").append(sortCol.getOrderType());
				if (j != sortCols.size() - 1)
					statementBuf.append(",");
			}
			statement = statementBuf.toString();
		}
		return statement;
	}

	/**
	 * Joins the filtered field names with commas; with no matching fields the result is "".
	 */
	public String
	getFilteredFieldsStatement(String dataSourceName)
	{
		StringBuffer		fieldsAsString= new StringBuffer("");
		String				fields[]= getFilteredFieldsAsArray(dataSourceName);

		for (int i= 0; i < fields.length; i ++)
		{
			if (fieldsAsString.length() > 0)
				fieldsAsString.append(",");
			fieldsAsString.append(fields[i]);
		}
		
		return fieldsAsString.toString();
	}

	/**
	 * A null field name does nothing; an existing sequence number has its field and order replaced
	 * in place.
	 */
	public void
	setOrder(String fieldName, String order, int sequence)
	{
		Iterator				iterator= _sorting.iterator();
		SortColumn				sortColumn= null;

		if (fieldName == null)
		{
			return;
		}

		// When no sort has this sequence, addSort appends one at the next free sequence, not at
		// the requested one; if the field is already sorted on, addSort ignores it and only the
		// timestamp changes.
		while (iterator.hasNext())
		{
			sortColumn= (SortColumn)iterator.next();
			if (sequence == sortColumn.getSequence())
			{
				sortColumn.setField(fieldName);
				sortColumn.setOrder(order);
				generateSql();
				_timeStamp= new java.util.Date().getTime();
				return;
			}
		}

		// we get here if this is a sort that was not in the view originally.
		addSort(fieldName, order);
		_timeStamp= new java.util.Date().getTime();
	}

	/**
	 * Places each field name at its sequence number, with the same 0 to size-1 rule as
	 * generateFieldsSql.
	 */
	public String[]
	getFieldsAsArray()
	{
		Iterator				iterator= _columns.iterator();
		String[]				fieldsAsArray= new String[_columns.size()];
		VisualEntry				column= null;

		while (iterator.hasNext())
		{
			column= (VisualEntry)iterator.next();
			fieldsAsArray[column.getSequence()]= column.getFieldName();
		}
		return fieldsAsArray;
	}

	/**
	 * Same layout as getFieldsAsArray but holds the column titles.
	 */
	public String[]
	getTitlesAsArray()
	{
		Iterator				iterator= _columns.iterator();
		String[]				fieldsAsArray= new String[_columns.size()];
		VisualEntry				column= null;

		while (iterator.hasNext())
		{
			column= (VisualEntry)iterator.next();
			fieldsAsArray[column.getSequence()]= column.getFieldTitle();
		}
		return fieldsAsArray;
	}

	/**
	 * Saves to viewsDir + viewName + ".view", with VERSION_STRING as the first line and the Nova
	 * text after it.
	 */
	public void
	write() throws IOException
	{
		FileWriter			f;
		String				fileName;

		fileName= _viewName;
		// Renames the current file to .bak before the new one is written, so the old content is
		// kept.
		backUp();
		try
		{
			// On failure the error is logged and rethrown as a new IOException carrying only the
			// message.
			f= new FileWriter(viewsDir + fileName + ".view");
			f.write(VERSION_STRING);
			f.write("\n");
			f.write(getNovaString());
			f.close();
		}
		catch (IOException e)
		{
			LogFile.println("Error saving view file " + fileName);
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Removal is only the rename done by backUp, so the old view stays on disk as a .bak file.
	 */
	public void
	destroy()
	{
		backUp();
		LogFile.println("Removed view " + _viewName);
	}

	public void
	backUp()
	{
		String				fileName;
		File				f1;
		File				f2;

		fileName= _viewName;
		LogFile.println("backing up view file " + fileName);
		f1= new File(viewsDir + fileName + ".view");
		f2= new File(viewsDir + fileName + ".bak");
		// The boolean result of renameTo is ignored, so a missing .view file passes without
		// notice.
		f1.renameTo(f2);
	}

	public int
	getSize()
	{
		return _columns.size();
	}

	/**
	 * Linear search by sequence number; null when no sort column has it.
	 */
	public String
	getOrder(int sequenceNumber)
	{
		Iterator				iterator= _sorting.iterator();
		SortColumn				sortColumn= null;

		while (iterator.hasNext())
		{
			sortColumn= (SortColumn)iterator.next();
			if (sequenceNumber == sortColumn.getSequence())
				return sortColumn.getField();
		}

		return null;
	}

	/**
	 * Field names indexed by sequence number, with the same 0 to size-1 rule as generateOrderSql.
	 */
	public String[]
	getOrder()
	{
		Iterator				iterator= _sorting.iterator();
		String[]				orders= new String[_sorting.size()];
		SortColumn				sortColumn= null;

		while (iterator.hasNext())
		{
			sortColumn= (SortColumn)iterator.next();
			orders[sortColumn.getSequence()]= sortColumn.getField();
		}
		return orders;
	}

	/**
	 * Same search as getOrder(int) but returns the order type.
	 */
	public String
	getOrderType(int sequenceNumber)
	{
		Iterator				iterator= _sorting.iterator();
		SortColumn				sortColumn= null;

		while (iterator.hasNext())
		{
			sortColumn= (SortColumn)iterator.next();
			if (sequenceNumber == sortColumn.getSequence())
				return sortColumn.getOrderType();
		}

		return null;
	}

	public String[]
	getOrderType()
	{
		Iterator				iterator= _sorting.iterator();
		String[]				orders= new String[_sorting.size()];
		SortColumn				sortColumn= null;

		while (iterator.hasNext())
		{
			sortColumn= (SortColumn)iterator.next();
			orders[sortColumn.getSequence()]= sortColumn.getOrderType();
		}
		return orders;
	}

	/**
	 * Replaces the whole view from new text and then asks for a resync of all clients through the
	 * shared command queue.
	 */
	public void
	modifyFromString(String data) throws ViewCorruptException
	{
		try
		{
			Nova			myNova=		null;

			if (data.indexOf("xml") != -1)// we are dealing with xml data
			{
				_xdp= new XMLDataParser("org.apache.xerces.parsers.SAXParser");
				myNova= _xdp.parseString(data);
			}	
			else
				myNova= _wdp.parseString(data);
			_viewName= (String)myNova.getProperty(VIEW_NAME);
			_acl= (String)myNova.getProperty(ACL);
			try
			{
				_osName= (String)myNova.getProperty(OS_NAME);
			}
			catch (NoSuchItemException Nsie)
			{
				_osName= "";
			}
			// The lists are cleared only after parsing and reading the properties, so a parse
			// error or a missing viewName leaves the old columns and sorts in place.
			_columns.clear();
			_sorting.clear();
			processChildren(myNova);
			_timeStamp= new java.util.Date().getTime();
			// Queued after the new state and timestamp are set, so the resync sees the updated
			// view.
			createViewResyncCommand();
		}
		catch (NoSuchItemException Nsie)
		{
			throw new ViewCorruptException(Nsie.getMessage());
		}
		catch (ParseException Pe)
		{
			throw new ViewCorruptException(Pe.getMessage());
		}
		catch (SAXException se)
		{
			throw new ViewCorruptException(se.getMessage());
		}
	}

	/**
	 * Children of any other type are ignored; several columns or sorting blocks are all appended,
	 * and the SQL is rebuilt once at the end.
	 */
	private void
	processChildren(Nova processNova) throws ViewCorruptException
	{
		Nova				columns= null;
		Nova				sorts= null;
		Nova				tmpNova= null;
		Enumeration			children= processNova.getNova();
		while (children.hasMoreElements())
		{
			tmpNova= (Nova)children.nextElement();
			if (COLUMNS.equals(tmpNova.getType()))
			{
				addColumns(tmpNova);
			}
			else if (SORTING.equals(tmpNova.getType()))
			{
				addSorting(tmpNova);
			}
		}
		generateSql();
	}

	/**
	 * A null name is ignored; any other name also changes the file that write and backUp use.
	 */
	public void
	setName(String viewName)
	{
		if (viewName == null)
			return;
		_viewName= viewName;
		_timeStamp= new java.util.Date().getTime();
	}

	public String
	getName()
	{
		return _viewName;
	}

	public void
	setAcl(String acl)
	{
		if (acl == null)
			return;
		_acl= acl;
		_timeStamp= new java.util.Date().getTime();
	}

	public String
	getAcl()
	{
		return _acl;
	}

	/**
	 * Rejects an empty name or a field already shown, logging at debug level 2; a new column gets
	 * the current size as its sequence, placing it last.
	 */
	public void
	addColumn(String fieldName, String title, int columnWidth, int titleJustify, int dataJustify)
	{
		Iterator iterator= null;
		VisualEntry visualEntry= null;

		if (fieldName == null || fieldName.length() == 0)
		{
			Utility.debug(2, "View.addColumn No field name specified!");
			return;
		}

	// check if the field exists
		iterator= _columns.iterator();
		// Duplicates are found by exact, case-sensitive comparison of field names.
		while (iterator.hasNext())
		{
			VisualEntry next= (VisualEntry)iterator.next();
			if (fieldName.equals(next.getFieldName()))
			{
				Utility.debug(2, "View.addColumn Field already exists in this view! " + fieldName);
				return;
			}
		}

		visualEntry= new VisualEntry(title, fieldName, _columns.size(), _osName);
		visualEntry.setColumnWidth(columnWidth);
		visualEntry.setTitleJustify(titleJustify);
		visualEntry.setDataJustify(dataJustify);
		_columns.add(visualEntry);
		generateSql();
		_timeStamp= new java.util.Date().getTime();
	}

	/**
	 * Same rules as addColumn: no empty names, no duplicate fields, and the new sort goes last, at
	 * sequence _sorting.size().
	 */
	public void
	addSort(String fieldName, String order)
	{
		Iterator iterator= null;
		SortColumn sortColumn= null;
		if (fieldName == null || fieldName.length() == 0)
		{
			Utility.debug(2, "View.addSort No field name specified!");
			return;
		}

	// check if the field exists
		iterator= _sorting.iterator();
		while (iterator.hasNext())
		{
			SortColumn next= (SortColumn)iterator.next();
			if (fieldName.equals(next.getField()))
			{
				Utility.debug(2, "View.addSort Field already exists in this view! " + fieldName);
				return;
			}
		}

		sortColumn= new SortColumn(fieldName, order);
		sortColumn.setSequence(_sorting.size());
		_sorting.add(sortColumn);
		generateSql();
		_timeStamp= new java.util.Date().getTime();
	}

	/**
	 * A child without a sequenceNumber gets its position within this block; three such children
	 * get 0, 1 and 2. The counter restarts for each block, so a second columns block reuses those
	 * numbers.
	 */
	private void
	addColumns(Nova columnsNova) throws ViewCorruptException
	{
		Enumeration columns= columnsNova.getNova();
		Nova tmpNova= null;
		VisualEntry visEnt= null;
		int i= 0;
		while (columns.hasMoreElements())
		{
			tmpNova= (Nova)columns.nextElement();
			try
			{
				tmpNova.getProperty("sequenceNumber");
			}
			catch (NoSuchItemException ne)
			{
				// Written back into the Nova itself, so the tree passed in is changed.
				tmpNova.setProperty("sequenceNumber", "" + i);
			}
			visEnt= new VisualEntry(tmpNova, _osName);
			_columns.add(visEnt);
			i++;
		}
	}

	/**
	 * Numbers missing sequence values the same way addColumns does.
	 */
	private void
	addSorting(Nova sortingNova) throws ViewCorruptException
	{
		Enumeration sorts= sortingNova.getNova();
		Nova tmpNova= null;
		SortColumn sortColumn= null;
		int i= 0;

		while (sorts.hasMoreElements())
		{
			tmpNova= (Nova)sorts.nextElement();
			try
			{
				tmpNova.getProperty("sequenceNumber");
			}
			catch (NoSuchItemException ne)
			{
				tmpNova.setProperty("sequenceNumber", "" + i);
			}
			sortColumn= new SortColumn(tmpNova);
			_sorting.add(sortColumn);
			i++;
		}
	}

	/**
	 * A null parsedView returns at once, leaving every field, both lists included, null.
	 */
	View(ParsedView parsedView)
	{
		String[]		titles=		null;
		String[]		fields=		null;

		if (parsedView == null)
			return;

		_viewName=	parsedView.getName();
		_acl=		parsedView.getACL();
		_osName=	parsedView.getOS();
		titles=		parsedView.getTitlesAsArray();
		fields=		parsedView.getFieldsAsArray();
		_columns=	VisualEntry.getEntries(titles, fields, _osName);
		_sorting=	Collections.synchronizedList(new ArrayList(6));
		// A ParsedView holds one order field and type, so the view gets exactly one sort column.
		_sorting.add(new SortColumn(parsedView.getOrder(), parsedView.getOrderType()));
		generateSql();
	}

	public String
	toString()
	{
		return getNovaString();
	}

	/**
	 * Example with name Default, acl all, no data source and one column and one sort:
	 * "view(viewName=\"Default\",acl=\"all\")\n{\n", then "columns\n{\n...}\n", then
	 * "sorting\n{\n...}\n", then the closing "}\n".
	 */
	public String
	getNovaString()
	{
		StringBuffer				data= new StringBuffer(1024);

		addViewData(data);
		addColumnsToNovaString(data);
		addSortingToNovaString(data);
		data.append("}").append("\n");
		return data.toString();
	}

	private void
	addViewData(StringBuffer data)
	{
		data.append(VIEWS).append("(").append(VIEW_NAME).append("=\"");
		data.append(_viewName).append("\",").append(ACL).append("=\"").append(_acl);
		// The datasource property is written only when it is non-empty, matching the loaders that
		// treat it as optional.
		if (_osName != null && !_osName.equals(""))
		{
			data.append("\",").append(OS_NAME).append("=\"").append(_osName);
		}
		data.append("\")").append("\n{\n");
	}

	private void
	addSortingToNovaString(StringBuffer data)
	{
		Iterator				sorts= _sorting.iterator();

		data.append(SORTING);
		// An empty list writes only the keyword, with no braces and no newline.
		if (!sorts.hasNext())
			return;

		data.append("\n{\n");

		while (sorts.hasNext())
			data.append( ((SortColumn)sorts.next()).getNovaString() );

		data.append("}").append("\n");
	}
	
	private void
	addColumnsToNovaString(StringBuffer data)
	{
		Iterator				columns= _columns.iterator();

		data.append(COLUMNS);
		if (!columns.hasNext())
			return;

		data.append("\n{\n");
		while (columns.hasNext())
			data.append( ((VisualEntry)columns.next()).getNovaString() );
		data.append("}").append("\n");
	}

	/**
	 * The command text "resync all" goes on the singleton queue; what it triggers is handled by
	 * the queue's consumers.
	 */
	void
	createViewResyncCommand()
	{
		Command				viewCommand=		new Command("resync all");

		_commandQueue.addCommand(viewCommand);
	}

	public String
	getOS()
	{
		return _osName;
	}

	/**
	 * Unlike the other setters, a null value is accepted and the timestamp is not changed; columns
	 * added later get the new name through addColumn.
	 */
	public void
	setOS(String osName)
	{
		_osName= osName;
	}
}
