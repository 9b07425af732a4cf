package com.velvedex.ncw.utility;

public abstract interface NCWBringUpable
{
  public abstract void doBringUp()
    throws BringUpException;
}
