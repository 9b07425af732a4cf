package com.velvedex.wave.applets.ael.glue;

/**
 * Every glue this factory hands out shares one HttpGlue, and so one host and portal prefix.
 */
public class GlueFactory {
  protected HttpGlue _httpglue = null;
  protected String _host = null;

  /**
   * @param host The host.
   * @param portalPrepend The portal prepend.
   */
  public GlueFactory(String host, String portalPrepend) {
    // Made once here; each getter below returns a new wrapper around the same instance.
    _httpglue = new HttpGlue(host, portalPrepend);
  }

  /**
   * @return The http post glue.
   */
  public HttpPostGlue getHttpPostGlue() {
    return new HttpPostGlue(_httpglue);
  }

  /**
   * @return The http get glue.
   */
  public HttpGetGlue getHttpGetGlue() {
    return new HttpGetGlue(_httpglue);
  }
}
