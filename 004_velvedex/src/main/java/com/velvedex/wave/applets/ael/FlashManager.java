/*
 * Drives a blink cycle for registered JCTable instances. A single background thread flips the
 * shared FLASH_NOW flag every _flashTime milliseconds and fires row-change events for the rows
 * each showing table displays, so code that reads flashNow can draw cells in the current phase.
 * All state is static. getInstance creates the one listener that tracks the flash preferences, and
 * maybeStartFlashing hands that instance to the thread, so getInstance must run first. Preference
 * changes start or stop flashing, and dispose detaches the listeners and lets the loop end.
 */
package com.velvedex.wave.applets.ael;

import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.TableDataModel;
import com.velvedex.ncoweb.nova.NovaJCDataSource;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeEvent;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeListener;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.utility.Utility;

import java.util.Vector;

/**
 * manager which flashes the visible rows of the registered tables.
 */
public class FlashManager implements Runnable, PreferenceChangeListener
{
    /**
     * Created lazily by getInstance and used as the flashing thread's Runnable.
     */
    protected static FlashManager _instance = null;

    /**
     * the actual flashing thread
     */
    protected static Thread _flashThread = null;

    /**
     * Registered tables, created on the first addTable. Duplicates are allowed, and removeTable
     * drops only the first occurrence.
     */
    protected static Vector _tables = null;

    /**
     * is the flashing enabled.
     */
    protected static boolean _flashEnabled = true;

    /**
    * how long to wait inbetween flashes.
    */
    protected static int _flashTime = 400;

    /**
     * a boolean to represent if a cell should be drawn as flashed or non-flashed.
     */
    protected static boolean FLASH_NOW = false;

    protected static PreferenceManager _preferenceManager = null;

    public static synchronized FlashManager getInstance()
    {
        if(_instance == null)
        {
            _instance = new FlashManager();
        }
        return _instance;
    }

    protected FlashManager()
    {
        _preferenceManager = PreferenceManager.getInstance();
        // Registering returns the current preference value, so the enabled state and interval come
        // from preferences before any thread starts.
        _flashEnabled = _preferenceManager.addBooleanPreferenceListener("ael_user_properties_flash_enabled", this);
        _flashTime = _preferenceManager.addIntegerPreferenceListener("ael_user_properties_flash_time", this);
    }

    public static synchronized void addTable(JCTable table)
    {
        if(_tables == null)
        {
            _tables = new Vector(10);
        }
        _tables.add(table);
    }

    public static synchronized void removeTable(JCTable table)
    {
        if(_tables == null || table == null)
        {
            return;
        }
        _tables.remove(table);
    }

    /**
     * start the flashing if there are tables registered, no flashing thread
     * is running, and the flashing is enabled.
     */
    public static void maybeStartFlashing()
    {
        // With no tables nothing starts, so flashing begins only after a table is registered and
        // flashing is enabled.
        if(_tables == null || _tables.size() == 0)
        {
            return;
        }
        if(_flashThread == null && _flashEnabled)
        {
            // The Runnable is _instance; if getInstance has not run yet, it is null and the
            // started thread does nothing.
            _flashThread = new Thread(_instance, "AEL Flashing Thread");
            _flashThread.start();
        }
    }

    /**
     * true if flashed cells should currently be drawn as flashed.
     */
    public static boolean flashNow()
    {
        return FLASH_NOW;
    }

    /**
     * turn flashing off.(set FLASH_NOW=false and tell table repaint.)
     */
    protected static void stopFlashing()
    {
        // Resetting the phase and repainting every table leaves all cells drawn unflashed.
        FLASH_NOW = false;
        if(_tables == null)
        {
            return;
        }
        for(int i = 0; i < _tables.size(); i++)
        {
            JCTable table = (JCTable) _tables.get(i);
            table.repaint();
        }
    }

    /**
     * implementation of the flash thread.
     */
    public void run()
    {
        Utility.appletDebug(0, "D0058", DebugMessages.D0058);
        while(_flashEnabled)
        {
            // Each pass flips the phase once, so a cell alternates between flashed and plain every
            // _flashTime milliseconds.
            FLASH_NOW = !FLASH_NOW;
            int i = 0;
            try
            {
                for(; i < _tables.size(); i++)
                {
                    JCTable _table = (JCTable) _tables.get(i);
                    // Hidden tables are skipped, and only tables backed by NovaJCDataSource
                    // receive row events.
                    if(!_table.isShowing())
                    {
                        continue;
                    }
                    TableDataModel dm = _table.getDataSource();
                    if(dm instanceof NovaJCDataSource)
                    {
                        JCCellRange cellRange = _table.getVisibleCells();
                        if(cellRange != null)
                        {
                            // The visible range is widened by one row above, and the loop bound
                            // includes end_row. For example, visible rows 5 to 9 of 20 give start
                            // 4 and end 10, firing rows 4 through 9; a range that starts at 0
                            // stays at 0.
                            int start = cellRange.start_row > 0 ? cellRange.start_row - 1 : cellRange.start_row;
                            int end = cellRange.end_row < _table.getNumRows() ? cellRange.end_row + 1 : cellRange.end_row;
                            for(int j = start; j < end; j++)
                            {
                                ((NovaJCDataSource) dm).fireRowChanged(j);
                            }
                        }
                    }
                }

                // A negative interval makes sleep throw IllegalArgumentException, which the
                // generic handler logs before sleeping 700 ms; a zero interval loops with no
                // pause.
                Thread.sleep(_flashTime);
            }
            catch(InterruptedException e)
            {
                // An interrupt clears the thread field and calls maybeStartFlashing, which starts
                // a new thread while flashing is enabled and tables exist.
                _flashThread = null;
                maybeStartFlashing();
            }
            catch(Exception ex)
            {
                Object args[] = { ex.getMessage() };
                WarningMessages.println("W0024", WarningMessages.W0024, args);
                try
                {
                    Thread.sleep(_flashTime > 0 ? _flashTime : 700);
                }
                catch(InterruptedException ie)
                {
                    // the next pass checks _flashEnabled again
                }
            }
        }
        // Once _flashEnabled is false the loop ends; the field is cleared so flashing can be
        // restarted, and cells are repainted unflashed.
        _flashThread = null;
        stopFlashing();
        Utility.appletDebug(0, "D0059", DebugMessages.D0059);
    }
    
    /**
     * track flash time and enable/disable flash preferences.
     */
    public void preferenceChangePerformed(PreferenceChangeEvent event)
    {
        String name = event.getName();
        if(name.equals("ael_user_properties_flash_enabled"))
        {
            try
            {
                Boolean val = (Boolean) event.getNewValue();

                _flashEnabled = val.booleanValue();
            }
            catch(ClassCastException e)
            {
                // A value of another type falls back to enabled. Turning flashing off repaints at
                // once, before the thread notices the flag and exits.
                _flashEnabled = true;
            }
            if(!_flashEnabled)
            {
                stopFlashing();
            }
            else
            {
                maybeStartFlashing();
            }
        }
        else if(name.equals("ael_user_properties_flash_time"))
        {
            try
            {
                Integer val = (Integer) event.getNewValue();

                _flashTime = val.intValue();
            }
            catch(ClassCastException e)
            {
                // A non-Integer value falls back to a 700 ms interval.
                _flashTime = 700;
            }
        }
    }
    
    public void dispose()
    {
        // The listeners are removed only once, because the manager field is cleared and a second
        // dispose skips this block.
        if(_preferenceManager != null && _instance != null)
        {
            _preferenceManager.removePreferenceChangeListener("ael_user_properties_flash_enabled", _instance);
            _preferenceManager.removePreferenceChangeListener("ael_user_properties_flash_time", _instance);
            _preferenceManager = null;           
        }
        if(_flashThread != null)
        {
            // Clearing the flag ends the thread at its next loop check through stopFlashing, and
            // stops maybeStartFlashing from starting another.
            _flashEnabled = false;
        }
    }

}
