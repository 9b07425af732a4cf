/*
 * Holds a read-only count and a desktop count that are set once;
 * LicenceReturnQueue.getLicenceCount builds one as a snapshot of both queue totals.
 */
package com.velvedex.wave.acl;

public class LicenceQueueLicenceCount
{
  private int _readCount    = 0;
  private int _desktopCount = 0;

  public LicenceQueueLicenceCount( int readCount, int desktopCount )
  {
    _readCount    = readCount;
    _desktopCount = desktopCount;
  }

  public int getReadCount()
  {
    return _readCount;
  }

  public int getDesktopCount()
  {
    return _desktopCount;
  }
}
