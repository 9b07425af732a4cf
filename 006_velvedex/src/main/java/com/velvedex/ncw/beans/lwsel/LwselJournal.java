/*
 * Turns a journal Nova document into an array of journal text entries plus one column title,
 * reading them through a PathEngine. setPathEngine must be called before setJournalNova, which
 * reads every row, builds the entries in list order and then stores the title and entries
 * together. The two getters only return what the last setJournalNova call produced and are null
 * before that.
 */
package com.velvedex.ncw.beans.lwsel;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;

import java.util.Iterator;
import java.util.List;

public class LwselJournal implements LwselEventDetailsPaths{

    protected PathEngine _pathEngine = null;

    protected LwselJournalEntry[] _journalEntries = null;

    protected LwselJournalFieldTitle _journalFieldTitle = null;

    protected void setJournalEntries(LwselJournalEntry[] journalEntries)
    {
        _journalEntries = journalEntries;
    }

    public LwselJournalFieldTitle getJournalFieldTitle()
    {
        return _journalFieldTitle;
    }

    protected void setJournalFieldTitle(LwselJournalFieldTitle journalFieldTitle)
    {
        _journalFieldTitle = journalFieldTitle;
    }

    public LwselJournalEntry[] getJournalEntries()
    {
        return _journalEntries;
    }

    void setPathEngine(PathEngine pathEngine)
    {
        _pathEngine = pathEngine;
    }

    protected PathEngine getPathEngine()
    {
        return _pathEngine;
    }

    /**
     * The entries array is sized from the row list, so an empty list gives a zero-length array
     * rather than null.
     */
    void setJournalNova(Nova journalNova)
    {
        int count = 0;
        Nova rowNova = null;
        // Only rows under the first data element are read.
        List rows = getPathEngine().getNovaListValues("/data[1]/row", journalNova, true);
        Iterator iterator = rows.iterator();
        LwselJournalEntry[] journalEntries = new LwselJournalEntry[rows.size()];
        LwselJournalFieldTitle journalFieldTitle = new LwselJournalFieldTitle();
        String value = null;

        while(iterator.hasNext())
        {
            rowNova = (Nova)iterator.next();
            value = getValue(rowNova);
            journalEntries[count] = new LwselJournalEntry();
            journalEntries[count].setValue(value);
            count++;
        }

        // The title comes from the first title element's fieldTitle attribute, not from any row.
        String journalFieldTitleValue = getJournalFieldTitle(journalNova);

        journalFieldTitle.setFieldTitle(journalFieldTitleValue);
        setJournalFieldTitle(journalFieldTitle);
        setJournalEntries(journalEntries);
    }

    protected String getJournalFieldTitle(Nova nova)
    {
        return getPathEngine().getStringValue("/titles[1]/title[1]/@fieldTitle", nova, true);
    }

    protected String getValue(Nova rowNova)
    {
        return getPathEngine().getStringValue("@journal", rowNova, true);
    }
}
