/*
 * Extends a list-style table with selection, sorting and scrolling behaviour of its own. The
 * constructor installs custom mouse and key handlers, a mouse-wheel listener and a default cell
 * style. Sorting is remembered in two fields, so setDataSource can clear the view-to-data row
 * mapping and re-apply the last sort to new data. Mouse handling maps plain, Ctrl, Shift and
 * Ctrl+Alt clicks to row-level selection edits. doSmartMatch translates view rows to data rows
 * through getDataRow before comparing values.
 */
package com.velvedex.wave.applets.ael;

import com.klg.jclass.table.ActionInitiator;
import com.klg.jclass.table.JCCellBorder;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCListTable;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.KeyInputHandler;
import com.klg.jclass.table.MouseInputHandler;
import com.klg.jclass.table.SortableDataViewModel;
import com.klg.jclass.table.TableDataModel;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class ListTableEx
extends JCListTable
implements ActionInitiator {

	/**
	 * Column and direction of the last successful sort; -1 in either field means there is no sort
	 * to restore.
	 */
	protected int previous_sort_column = -1;
	protected int previous_sort_direction = -1;

	/**
	 * Any exception from installing the look-and-feel delegate is logged and swallowed, so
	 * constructing or updating the table does not fail because of it.
	 */
	public void setUI(ComponentUI newUI) {
		try {
			super.setUI(newUI);
		}
		catch (Exception e) {
			ClientLogger.logException(e);
			ClientLogger.log(0,
							 "ListTableEx.setUI() Failed to setUI() " +
							 e.getMessage());
		}
	}

	public ListTableEx() {
		setSelectionPolicy(3);
		// Replaces the inherited handler fields, so presses and key strokes go through the inner
		// classes below rather than the base handlers.
		mouseHandler = new SmartMouseInputSelectHandler(this);
		keyHandler = new SmartKeyHandler(this);
		setRowLabelDisplay(false);
		setSelectedBackground(Color.white);
		setFocusIndicator(1);
		setFocusColor(Color.black);
		setAutoScroll(3);

		setHorizSBDisplay(0);
		setVertSBDisplay(0);
		setHorizSBPosition(1);
		setVertSBPosition(1);
		setAllowCellResize(2);
		setTraverseCycle(false);

		cell_border_width = 0;
		component_border_width = 0;
		frame_border_width = 1;
		margin_width = 0;
		margin_height = 0;
		frame_border = new JCCellBorder();
		((JCCellBorder) frame_border).setBorderType(4);

		this.setBackground( (Color) UIManager.get("Label.background") );
		default_cell_style = new JCCellStyle();
		default_cell_style.setVerticalAlignment(1);
		default_cell_style.setCellBorderSides(0);
		default_cell_style.setCellBorderColorMode(1);

		setCellStyle( -998, -998, default_cell_style);

		addAction(this, 2);

		// Mouse Wheel Event.
		this.addMouseWheelListener(new MouseWheelHandler(vsb, hsb));

	}

	public void setRepaintRequired(boolean val) {
		super.setRepaintRequired(val);
	}

	/**
	 * Accepts every event, so this check never filters one out.
	 */
	public boolean isMatch(AWTEvent e) {
		return true;
	}

	public int getSortColumn() {
		return sort_column;
	}

	public int getSortDirection() {
		return sort_direction;
	}

	/**
	 * The row map is reset before the new model is attached, so no old sort order is applied to
	 * it. The remembered sort is then re-applied.
	 */
	public void setDataSource(TableDataModel dataModel) {
		resetRowMap();
		super.setDataSource(dataModel);
		maybeRestoreSorting();
	}

	public boolean sortByColumn(int column, int sortDir) {
		// Depends on the current sort_direction field, not the requested sortDir. Repeating the
		// column last sorted while that field is 1 clears the remembered sort and restores the
		// unsorted row order.
		if( sort_direction == 1  &&
				column == previous_sort_column) {

			previous_sort_column = -1;
			previous_sort_direction = -1;
			resetRowMap();
			return false; // already sorted this way on this column: clear the sorting

		}

		boolean success = super.sortByColumn(column, sortDir);
		if( success) {
			// Only a successful sort is remembered, so a failed request leaves the earlier state
			// to be restored.
			previous_sort_column = sort_column;
			previous_sort_direction = sort_direction;
		}

		return success;
	}

	public void maybeRestoreSorting() {
		resetRowMap();

		// Calls super to skip the toggle check in this class's sortByColumn, which would otherwise
		// clear the sort it is meant to restore.
		if( previous_sort_column >= 0  &&  previous_sort_direction >= 0)
			super.sortByColumn(previous_sort_column, previous_sort_direction);

	}

	public void resetRowMap() {
		((SortableDataViewModel) dataView).resetRowMap();
	}

	public void paintComponent(Graphics g) {
		try {
			// A painting failure is reported as E0066 with its message, not passed on to the
			// caller.
			super.paintComponent(g);
		}
		catch (Exception e) {
			Object args[] = {e.getMessage()};
			ErrorMessages.println("E0066", ErrorMessages.E0066, args);
		}
	}

	/**
	 * Counts a row as selected when its first column is selected. Returns 0 when no data source is
	 * set.
	 */
	public int getNumSelectedRows() {
		int count = 0;
		TableDataModel dm = getDataSource();
		if( dm != null) {
			for (int i = 0; i < dm.getNumRows(); i++)
				if( isSelected(i, 0))
					++count;
		}

		return count;

	}

	public class SmartMouseInputSelectHandler
	extends MouseInputHandler {

		public SmartMouseInputSelectHandler(JCTable table) {
			super(table);
		}

		public void mousePressed(MouseEvent e) {

			JCCellPosition cellPosition = table.XYToCell(e.getX(), e.getY());

			if( SwingUtilities.isRightMouseButton( e))
				rightMousePressed( e, cellPosition);
			else
				leftMousePressed( e, cellPosition);
		}

		protected void rightMousePressed(MouseEvent e,
													 JCCellPosition cellPosition) {
			// A right click on a cell that is already selected, or one made with Ctrl or Shift
			// held, leaves the selection unchanged. Only a plain right click on an unselected cell
			// gets the default handling.
			if( ! table.isSelected( cellPosition.row, cellPosition.column) &&
				!e.isControlDown() && !e.isShiftDown())
				super.mousePressed( e);
		}

		protected void leftMousePressed(MouseEvent e,
													 JCCellPosition cellPosition) {

			// Ctrl+Alt first lets the base handler select the clicked cell, then adds every row
			// with an equal value in that column. Ctrl alone toggles the row, Shift extends a
			// range, and a plain click gets the default handling.
			if( e.isControlDown()) {
				if( e.isAltDown()) {
					super.mousePressed(e);
					ListTableEx.this.doSmartMatch( cellPosition);
				}
				else
					doControlSelect( cellPosition.row);
			} else
				if( e.isShiftDown())
					doShiftSelect( cellPosition.row);
				else {
					super.mousePressed( e);
				}
		}

		/**
		 * Rebuilds the selection without the given row. Ranges are normalised so start is not
		 * after end. Example: range 2..6 with row 4 gives 2..3 (2+(4-2-1)) and 5..6. Row 2 gives
		 * 3..6, row 6 gives 2..5, and a single-row range equal to the row is dropped. Column
		 * bounds are kept, and ranges not touching the row are copied as they are.
		 */
		protected void removeRowSelection  (int row) {
			Collection cells = ListTableEx.this.getSelectedCells();
			if( cells == null)
				return;

			Vector new_selected_cells = new Vector();
			Iterator iterator = cells.iterator();
			while( iterator.hasNext()) {
				JCCellRange cr = (JCCellRange) iterator.next();

				int start = cr.start_row;
				int end = cr.end_row;
				if( cr.start_row > cr.end_row) {
					start = cr.end_row;
					end = cr.start_row;
				}

				if( row > start && row < end) {
					//Need to split a simple range into two.
					JCCellRange cr1 = new JCCellRange();
					cr1.start_row = start;
					cr1.end_row = start + (row - start - 1);
					cr1.start_column = cr.start_column;
					cr1.end_column = cr.end_column;

					JCCellRange cr2 = new JCCellRange();
					cr2.start_row = row + 1;
					cr2.end_row = end;
					cr2.start_column = cr.start_column;
					cr2.end_column = cr.end_column;

					new_selected_cells.add( cr1);
					new_selected_cells.add( cr2);
				} else
					if( row == start) {
						// Move start row down, except if start == end)
						if( start != end) {
							JCCellRange cr1 = new JCCellRange();
							cr1.start_row = start + 1;
							cr1.end_row = end;
							cr1.start_column = cr.start_column;
							cr1.end_column = cr.end_column;
							new_selected_cells.add( cr1);
						}
					} else
						if( row == end) {
							// Move end row up, except if start == end)
							if( start != end) {
								JCCellRange cr1 = new JCCellRange();
								cr1.start_row = start;
								cr1.end_row = end - 1;
								cr1.start_column = cr.start_column;
								cr1.end_column = cr.end_column;
								new_selected_cells.add( cr1);
							}
						} else // not on start, end or between start and end
						// so just copy it across.
						new_selected_cells.add( cr);
			}

			// The selection is cleared before the rebuilt ranges are set, so the removed row does
			// not stay selected.
			ListTableEx.this.clearSelection();
			ListTableEx.this.setSelectedCells( new_selected_cells);
		}

		protected void doControlSelect( int row) {
			// An unselected row is added to an existing selection, or becomes the whole selection
			// when none exists. A selected row is removed.
			if( ! table.isSelected( row, 0)) {
				if( ListTableEx.this.getSelectedCells() != null)
					ListTableEx.this.addRowSelection(row, row);
			else
				ListTableEx.this.setRowSelection(row, row);
				
			} else
				removeRowSelection( row);
		}

		protected void doShiftSelect( int row) {
			Collection cells = ListTableEx.this.getSelectedCells();

			// With nothing selected, Shift-click selects every row from 0 to the clicked row.
			if( cells == null) {
				ListTableEx.this.setRowSelection(0, row); // select first row to specified row

				return;
			}

			Iterator iterator = cells.iterator();
			if( iterator.hasNext()) {
				// The anchor is the start row of the first stored range. Example: a first range
				// starting at 3 and a Shift-click on row 7 gives the selection 3..7. An empty
				// collection leaves the selection as it is.
				JCCellRange cr = (JCCellRange) iterator.next();

				ListTableEx.this.clearSelection();
				ListTableEx.this.setRowSelection(cr.start_row, row);

			}
		}
	} // Smart Mouse

	protected void doSmartMatch( JCCellPosition cp) {
		TableDataModel dm = getDataSource();
		try {
			// cp.row is a view row, so it is mapped to its data row before the value is read. The
			// loop maps each view row the same way and selects view row i, so matches are right
			// under any sort.
			int row = getDataRow( cp.row);
			Object value = dm.getTableDataItem( row, cp.column);

			for (int i = 0; i < dm.getNumRows(); i++) {
				Object cellValue = dm.getTableDataItem( getDataRow( i), cp.column);
				if( value.equals( cellValue))
					addRowSelection( i, i);
			}

		}
		catch (Exception e) {
			// Any failure, including the NullPointerException thrown when the clicked value is
			// null, is reported as E0067 with the cell position.
			Object args[] = {e.getMessage(), new Integer( cp.row), new Integer( cp.column)};
			ErrorMessages.println("E0067", ErrorMessages.E0067, args);
		}

	}

	/**
	 * Maps a view row to its row in the data model when the view is sortable. Otherwise view and
	 * data rows are the same.
	 */
	public int getDataRow(int row) {
		if( dataView instanceof SortableDataViewModel)
			return ((SortableDataViewModel) dataView).getDataRow( row);

		return row;
	}

	public class SmartKeyHandler
	extends KeyInputHandler {
		/**
		 * Only these arrow and page keys reach the base handler. keyPressed drops all other keys,
		 * including the keypad variants of keys not listed.
		 */
		int _standardKeys[] = {
			KeyEvent.VK_KP_UP,
			KeyEvent.VK_UP,
			KeyEvent.VK_KP_DOWN,
			KeyEvent.VK_DOWN,
			KeyEvent.VK_KP_LEFT,
			KeyEvent.VK_LEFT,
			KeyEvent.VK_KP_RIGHT,
			KeyEvent.VK_RIGHT,
			KeyEvent.VK_PAGE_UP,
			KeyEvent.VK_PAGE_DOWN,};

		public SmartKeyHandler(JCTable table) {
			super(table);

		}

		public void keyPressed(KeyEvent e) {
			if( isStandardTableKey( e.getKeyCode()))
				super.keyPressed( e);
		}

		protected boolean isStandardTableKey( int keycode) {
			for( int i = 0;i < _standardKeys.length;i++)
				if( _standardKeys[i] == keycode)
					return true;

			return false;
		}
	}

	protected class MouseWheelHandler implements MouseWheelListener
	{
		protected JScrollBar _vsb ;
		protected JScrollBar _hsb ;

		public MouseWheelHandler(JScrollBar vsb, JScrollBar hsb)
		{
			_vsb = vsb ;
			_hsb = hsb ;
		}

		  public void mouseWheelMoved(MouseWheelEvent e)
		  {
			  // A zero scroll amount does nothing.
			  if(e.getScrollAmount() == 0)
				  return ;

			  JScrollBar toScroll = _vsb ;

			  int direction = 0;

			  // The vertical bar is preferred. The horizontal bar is used only when the vertical
			  // one is null or hidden, and nothing scrolls when neither is usable.
			  if((toScroll == null) || !toScroll.isVisible())
			  {
				  toScroll = _hsb ;
				  if((toScroll == null) || !toScroll.isVisible())
					  return ;
			  }

			  // Negative wheel rotation scrolls back and positive rotation scrolls forward. Scroll
			  // types other than unit and block are ignored.
			  direction = (e.getWheelRotation() < 0) ? -1 : 1;

			  if(e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
				  // user wants to scroll by unit
				  scrollByUnits(toScroll, direction, e.getScrollAmount());
			  else if (e.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL)
				  // user wants to scroll by block
				  scrollByBlock(toScroll, direction);

		  }

		  /**
		   * Scroll the scroll bar by wheel scroll amount units,
		   * as defined by the scroll bar's unit increment.
		   * <code>direction</code> is negative
		   * or positive depending on whether the wheel was scrolled
		   * up or down.
		   */
		  void scrollByUnits(JScrollBar scrollbar, int direction, int units)
		  {
			  // Example: 3 units with a unit increment of 16 in direction -1 gives a delta of -48.
			  int delta = units;

			  if(direction > 0 )
				  delta *= scrollbar.getUnitIncrement(direction) ;
			  else
				  delta *= -scrollbar.getUnitIncrement(direction) ;

			  int oldValue = scrollbar.getValue() ;
			  int newValue =  oldValue + delta ;

			  // Check for overflow.
			  if(delta > 0 && newValue < oldValue)
				  newValue = scrollbar.getMaximum();

			  else if (delta < 0 && newValue > oldValue)
				  newValue =  scrollbar.getMinimum();

			  scrollbar.setValue(newValue) ;
		  }



		  /**
		   * Scroll the scroll bar by one block, as defined by the
		   * scroll bar's block increment.
		   * <code>direction</code> is negative
		   * or positive depending on whether to scroll back or forward.
		   */
		  void scrollByBlock(JScrollBar scrollbar,
				  int direction)
		  {
			  int oldValue = scrollbar.getValue() ;
			  int blockIncrement = scrollbar.getBlockIncrement(direction) ;
			  // Example: a block increment of 100 in direction -1 moves the value back by 100.
			  int delta = blockIncrement * ((direction > 0) ? 1 : -1) ;

			  scrollbar.setValue(oldValue + delta) ;

		  }
	}
}
