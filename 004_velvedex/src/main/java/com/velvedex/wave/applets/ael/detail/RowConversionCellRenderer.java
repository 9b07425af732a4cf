package com.velvedex.wave.applets.ael.detail;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.renderers.JCStringCellRenderer;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCTableCellInfo;
import com.klg.jclass.table.TableDataModel;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;
import com.velvedex.wave.applets.ael.data.ConversionManager;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;

import java.awt.Graphics;
import java.awt.Rectangle;

public class RowConversionCellRenderer extends JCStringCellRenderer
{
	protected ConversionManager _conversionManager = null;
        protected com.velvedex.ncoweb.nova.Nova _viewColumns = null;
	protected String _dataSourceName = null;

	public RowConversionCellRenderer(ConversionManager cm, Nova viewColumns, String dataSourceName)
	{
	    _conversionManager = cm;
	    _viewColumns = viewColumns;
	    _dataSourceName = dataSourceName;
	}
 

    public void draw(Graphics gc, JCCellInfo info, Object object, boolean selected)
    {
	if((object != null) && (info instanceof JCTableCellInfo))
	    {
		JCTableCellInfo cellInfo = (JCTableCellInfo) info;
		JCTable table = cellInfo.getTable();
		TableDataModel ds = table.getDataSource();
		if(ds instanceof NovaJCDataSource)
		    {
			NovaJCDataSource nds = (NovaJCDataSource) ds;
			int row = cellInfo.getRow();
			int column = cellInfo.getColumn();
			if((column == 0) && (row >= 0) && (_viewColumns != null))
			    {
				object = getColumnTitle(object.toString());
			    }
			else if((column > 0) && (row >= 0))
			    {
				try
				    {
					// We have to adjust this column index
					// because extra columns get added to the
					// NovaJCDataSource (checkbox and row context columns)
					// and we don't have the additional column names.
					// The column index adjustment only applies when looking up the column name.
					String colname = (String)nds.getTableDataItem(row, column-1);
					if(colname == null)
					    {
						// This is the expected condition for columns
						// that don't require conversion (at the moment
						// only the checkbox column qualifies), so ignore
						// and exit.
						super.draw(gc, info, object, selected);
						return;
					    }
					// Get conversion; keep the original value if there is none.
					Object conversion = _conversionManager
					    .maybeGetConversion(nds, row, column,
								colname, object,
								false, _dataSourceName);
					if(conversion != null)
					    {
						object = conversion;
					    }
				    }
				catch(Exception e)
				    {
					Object args[] = new Object[3];
					args[0] = e.getMessage();
					args[1] = new Integer(row);
					args[2] = new Integer(column);
					ErrorMessages.println("E0085", ErrorMessages.E0085,  args);
				    }
			    }
		    }
	    }
	if(object != null)
	    {
		Rectangle rc = info.getDrawingArea();
		// To avoid display problems with multi-line content,
		// replace line separator characters with spaces.
		object = maybeClipText(gc, rc, object.toString());
		super.draw(gc, info, object, selected);
	    }
    }



    protected String getColumnTitle(String columnName)
    {
	try
	    {
		int numColumns = _viewColumns.getNovaCount();
		
		for(int i = 0; i < numColumns; i++)
		{
		    Nova colData = _viewColumns.getNovaAt(i);

		    String name = (String) colData.getProperty("fieldName");
		    if (name.equals(columnName))
			{
			    return (String) colData.getProperty("fieldTitle");
			}
		}
		return columnName;
	    }
	catch (Exception e)
	    {
		System.err.println("RowConversionCellRenderer.getColumnTitle() caught exception "+e.getMessage());
		return columnName;
	    }
    }


    final static String LINE_SEPARATOR = System.getProperty("line.separator");


    protected String maybeClipText(Graphics g, Rectangle bounds, String label)
    {
	if((label == null) || (label.length() == 0))
	    {
		return "";
	    }

	for(int i = 0; i < LINE_SEPARATOR.length(); i ++)
	    {
		label = label.replace(LINE_SEPARATOR.charAt(i), ' ');
		label = label.trim();
	    }
	return label;
    }
}
