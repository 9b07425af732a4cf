package com.velvedex.ncw.datasource.assignment;

import java.util.List;

/**
 * Provides the read servers an assigninator chooses from.
 */
public interface NCWAssigninatorProvider
{
    List getReadServerList();
}
