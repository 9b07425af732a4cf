package com.velvedex.wave.servlets;

/**
 * A request to an inserter handler, carrying the command data, the
 * requesting user and the datasource name.
 */
public abstract class InserterHandlerRequest
{

   protected String _commandData;

   protected String _userName;

   protected String _dataSourceName;

   protected boolean _valid;


   protected InserterHandlerRequest( String commandData, String userName, String dataSourceName )
   {
      _commandData = commandData;
      _userName = userName;
      _dataSourceName = dataSourceName;
      _valid = isValid();
   }

   /** The command data
    *@return java.lang.String the command data
    */
   public String getCommandData()
   {
      return _commandData;
   }

   /** The datasource name
    *@return java.lang.String the datasource name
    */
   public String getDataSourceName()
   {
      return _dataSourceName;
   }

   /** The username who made the request
    *@return java.lang.String the username
    */
   public String getUserName()
   {
      return _userName;
   }

   /** Is this request valid?
    */
   public abstract boolean isValid();

   protected abstract void init();
}
