/*
 * Cursor over a sequence of Nova records: steps backward and forward, reads or sets the position,
 * and reports count, data source name and writability.
 */
package com.velvedex.wave.applets.ael.common;

import com.velvedex.ncoweb.nova.Nova;

public interface AlertDataSource 
{

    public Nova getPrevious();
    public Nova getNext();
    public Nova getCurrent();
    public boolean hasNext();
    public boolean hasPrevious();
    public int getPosition();
    public void setPosition(int position);
    public int getCount();
    public String getDataSourceName();
    public boolean isWriteable();


}
