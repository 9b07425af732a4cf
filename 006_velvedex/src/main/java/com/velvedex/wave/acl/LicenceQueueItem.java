/*
 * Records one queued licence with its feature, its session type and the time the item was created,
 * in milliseconds. LicenceReturnQueue counts these items by type and compares the timestamp with
 * its return time to decide when an item expires.
 */
package com.velvedex.wave.acl;

import com.velvedex.licence.Feature;
import com.velvedex.wave.utility.Utility;

import java.util.Date;

public class LicenceQueueItem implements SessionTypes
{
  private Feature _userLicence = null;

  private Object _licence = null;

  private long _timeStamp = -1;

  /**
   * The queue counts the item only when this is READ_ONLY_SESSION or DESKTOP_SESSION; items of
   * other types are queued but never counted.
   */
  private int _type = 0;

  public LicenceQueueItem( Object licence, Feature userLicence, int type )
  {
    _licence = licence;
    _userLicence = userLicence;
    _type = type;
    // The timestamp is fixed here, at construction, so expiry is measured from creation, not from
    // the moment the item is pushed.
    _timeStamp = ( new Date() ).getTime();

    if ( Utility.debug() )
    {
      String licenceType = null;
      // The label is built only when debugging is on; any type other than the two session codes is
      // shown as "unknown".
      switch ( _type )
      {
      case READ_ONLY_SESSION:
	 licenceType = "read-only";
	 break;
      case DESKTOP_SESSION:
	licenceType = "desktop"; break;
      default : licenceType = "unknown";
      }
      Utility.debug( 9, "Queuing ( type=" + licenceType
		     + " ) license with timestamp :" + _timeStamp );
    }
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "Queued License( type=" );
    switch ( _type )
    {
    case READ_ONLY_SESSION:
       buffer.append( "read-only" );
       break;
    case DESKTOP_SESSION:
      buffer.append( "desktop" );
      break;
    default: buffer.append( "unknown" ); break;
    }
    buffer.append( " , timestamp=" );
    buffer.append( _timeStamp );
    buffer.append( " )" );

    return buffer.toString();
  }

  public Object getLicence()
  {
    return _licence;
  }

  public int getType()
  {
    return _type;
  }

  public Feature getFeature()
  {
    return _userLicence;
  }

  public long getTimeStamp()
  {
    return _timeStamp;
  }
}
