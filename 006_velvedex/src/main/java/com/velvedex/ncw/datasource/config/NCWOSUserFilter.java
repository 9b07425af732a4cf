package com.velvedex.ncw.datasource.config;

/**
 * Holds a user's filter text with an on/off switch; empty text means no filter.
 */
public class NCWOSUserFilter {
  protected String _filter = ""; // empty string is "no filter"
  protected boolean _filterEnabled = false;

  public NCWOSUserFilter() {
    // do nothing
  }

  public String getFilter() {
    return _filter;
  }

  public void setFilter( String f ) throws NullPointerException {
    if ( f == null ) // exception generating setter
    {
      throw new NullPointerException();
    }

    _filter = f;
  }

  /**
   * An empty filter counts as disabled even when _filterEnabled is true.
   */
  public boolean filterEnabled() {
    // if filter is in an enabled state and is non-empty
    // return _filterEnabled, else false (ie not enabled)

    if ( ( _filter == null ) || "".equals( _filter ) ) {
      return false;
    }

    return _filterEnabled;
  }

  public void setFilterEnabled( boolean b ) {
    _filterEnabled = b;
  }
}
