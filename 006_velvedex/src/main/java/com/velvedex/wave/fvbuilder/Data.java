/*
 * Contract for data items that expose a readable and writable os property.
 */
package com.velvedex.wave.fvbuilder;

public interface Data {

  public String getOs();

  public void setOs(String os);

}
