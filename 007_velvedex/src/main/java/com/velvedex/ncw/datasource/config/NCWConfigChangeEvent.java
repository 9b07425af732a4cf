package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.wave.utility.Utility;

/**
 * Encapsulates information on a change in the visual configuration
 * from the NSDB (datasource).
 */
public class NCWConfigChangeEvent {
  /**
   * Configuration Changed... resynchronized.
   */
  public static final int RESYNCHRONIZED = 1;

  /**
   * Indicates that resynchronization is in progress.
   */
  public static final int IS_RESYNCHRONIZING = 2;

  /**
   * To indicate that the connection to the datasource has been lost, but
   * may be recovered.
   */
  public static final int DATASOURCE_CONNECTION_LOST = 3;

  /**
   * Used when the constructor is given a type outside the three accepted values.
   */
  public static final int UNKNOWN = 4;

  protected int _type = UNKNOWN;

  protected NCWDataSource _source = null;

  /**
   * An invalid type is logged and turned into UNKNOWN instead of failing construction.
   */
  public NCWConfigChangeEvent(NCWDataSource source, int type) {
    setSource(source);

    try {
      setType(type);
    }
    catch (NCWDataSourceConfigException dsce) {
      Utility.printStackTrace(dsce);
      _type = UNKNOWN;
    }
  }

  protected void setType(int type)
      throws NCWDataSourceConfigException {
    // UNKNOWN itself is rejected, so it can only be reached through the constructor fallback.
    if (type != RESYNCHRONIZED && type != IS_RESYNCHRONIZING
        && type != DATASOURCE_CONNECTION_LOST) {
      throw new NCWDataSourceConfigException("NCWConfigChangeEvent.setType() "
          + "invalid type passed "
          + type);
    }

    _type = type;
  }

  public void setSource(NCWDataSource source) {
    _source = source;
  }

  public NCWDataSource getSource() {
    return _source;
  }

  public int getType() {
    return _type;
  }

}
