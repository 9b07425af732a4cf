package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.config.NCWUserIdentifier;
import com.velvedex.ncw.datasource.db.NCWTableReference;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NCWJournalUpdateRequest
    extends NCWSimpleSQLUpdateRequest
    implements NCWRowIdentifierProvider
{
  protected NCWTableReference _tableReference =
      new NCWTableReference("alerts", "journal");

  protected static final int MAX_JOURNAL_CHUNK = 255;
  protected static final String SQL_BASE =
      "insert into {0} values ( ''{1}'',"
      + "{2},{3},{4},''{5}'',''{6}'',''{7}'',''{8}'',''{9}'',''{10}'',"
      + "''{11}'',''{12}'',''{13}'',''{14}'',''{15}'',''{16}'',''{17}'',''{18}'',''{19}'',''{20}'' );"
      + " ";

  protected static final String SYNC_SQL_BASE = "sync table {0};";

  protected String _journalEntry = "";
  protected Object[] _rowIds = null;
  protected NCWUserIdentifier _userId = null;

  public NCWJournalUpdateRequest()
  {
  }

  /**
   * Sets the reference to the database and journal table to use when using
   * this update request.
   *
   * @param ref a non-null reference to a table
   * @throws NullPointerException     if the given ref is null
   * @throws IllegalArgumentException if the ref has null data
   */
  public void setTableReference(NCWTableReference ref)
      throws NullPointerException, IllegalArgumentException
  {
    if (ref == null)
      throw new NullPointerException();

    if (ref.getDatabaseName() == null || "".equals(ref.getDatabaseName())
        || ref.getTableName() == null || "".equals(ref.getTableName()))
      throw new IllegalArgumentException(
          "Expected database and table names!");

    _tableReference = ref;
  }

  /**
   * Gets the table reference for use in obtaining the database and table
   * to update.
   *
   * @return a non-null NCWTableReference
   */
  public NCWTableReference getTableReference()
  {
    return _tableReference;
  }

  /**
   * Returns the type of SQL update request, one of:
   * <pre>
   * 	UPDATE		- the SQL update request will perform an update
   * 	INSERT		- the SQL update will perform an insert
   * 	DELETE		- the SQL update will perform a deletion
   * 	BULK_TABLE_LOAD	- the SQL update will perform a bulk table load
   * 	OTHER		- the SQL uodate request is some SQL request not
   * 			  described by one of the above
   * </pre>
   *
   * @return one of the possible update types
   * @see NCWTableUpdate
   */
  public int getUpdateType()
  {
    return 1;
  }

  /**
   * Sets the journal entry content. This will be strored in the Journal table.
   *
   * @param journalEntry a non-null journal entry
   * @throws NullPointerException if the journal entry is null
   */
  public void setJournalEntry(String journalEntry)
      throws NullPointerException
  {
    if (journalEntry == null)
      throw new NullPointerException();

    _journalEntry = journalEntry;
  }

  /**
   * Gets the journal entry
   *
   * @return a non-null String journal entry
   */
  public String getJournalEntry()
  {
    return _journalEntry;
  }

  /**
   * Sets the user identifier that will be assigned to this update request.
   *
   * @param uid a non-null NCWUserIdentifier
   */
  public void setUserID(NCWUserIdentifier uid)
      throws NullPointerException
  {
    if (uid == null)
      throw new NullPointerException();

    _userId = uid;
  }

  /**
   * @param rowIds an Object[] of row identifiers
   */
  public void setRowIdentifiers(Object[] rowIds)
  {
    _rowIds = rowIds;
  }

  /**
   * Gets the row identifiers.
   *
   * @return the row identifiers, or null if none were set
   */
  public Object[] getRowIdentifiers()
  {
    return _rowIds;
  }

  public NCWUserIdentifier getUserId()
  {
    return _userId;
  }

  /**
   * Gets and returns the SQL to execute.
   */
  public String getSQL()
      throws NullPointerException
  {
    String[] cutJournalEntry = null;
    String head, tail;
    StringBuffer concatonatedEntries = new StringBuffer();
    Object[] serialNums = getRowIdentifiers();
    String journalEntry = getJournalEntry();
    Integer userId = new Integer(getUserId().getId());
    NCWTableReference tableRef = getTableReference();
    String tableStr = tableRef.getDatabaseName() + "." +
        tableRef.getTableName();
    if (serialNums == null)
      throw new NullPointerException("No row ids!");

    if (journalEntry.length() > MAX_JOURNAL_CHUNK)
    {
      int chunks = journalEntry.length() / MAX_JOURNAL_CHUNK;

      if ((chunks * MAX_JOURNAL_CHUNK) == journalEntry.length())
        cutJournalEntry = new String[chunks];
      else
        cutJournalEntry = new String[chunks + 1];
      head = "";
      tail = journalEntry;
      for (int i = 0; i < (cutJournalEntry.length - 1); i++)
      {
        head = tail.substring(0, MAX_JOURNAL_CHUNK);
        tail = tail.substring(MAX_JOURNAL_CHUNK);

        cutJournalEntry[i] = head;

      }
      cutJournalEntry[cutJournalEntry.length - 1] = tail;
    }
    else
      cutJournalEntry = new String[]
          {
          journalEntry};

    Date timestampSource = Calendar.getInstance(TimeZone.getTimeZone("UTC")).
        getTime();
    long ltimeStamp = timestampSource.getTime() / 1000;

    int argBase = 4;

    for (int n = 0; n < serialNums.length; n++)
    {
      Object[] args = new Object[21];

      args[0] = tableStr;
      args[1] = serialNums[n].toString() + ":" + userId + ":" + ltimeStamp;
      args[2] = serialNums[n].toString();
      args[3] = "" + userId.intValue();
      args[4] = "" + ltimeStamp;

      int i;
      for (i = 1; i <= cutJournalEntry.length && i <= 16; i++)
        args[argBase + i] =
            NCWOSUtils.escapeString(cutJournalEntry[i - 1]);

      for (; i <= 16; i++)
        args[argBase + i] = "";

      concatonatedEntries.append(MessageFormat.format(SQL_BASE,
          args));
    }

    Object[] args =
        {
        tableStr
    };
    concatonatedEntries.append(MessageFormat.format(SYNC_SQL_BASE, args));

    return concatonatedEntries.toString();
  }
}
