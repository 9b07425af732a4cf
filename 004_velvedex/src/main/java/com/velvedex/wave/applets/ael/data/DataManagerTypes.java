/*
 * Keys that DataManagerFactory.getDataManager matches with equals to choose which DataManager to
 * build and cache per Context; an unknown key is only logged and yields null.
 */
package com.velvedex.wave.applets.ael.data;

/**
 * Type keys accepted by <code>DataManagerFactory</code>.
 */
public
interface DataManagerTypes {

  /**
   * Each value also keys the cached manager in a context's map, so values must stay distinct or
   * two types would share one slot.
   */
  String DETAILSMANAGER          = "DetailsManager";

  String ENTITYMANAGER            = "EntityManager";
  String COLORMANAGER             = "ColorManager";
  String CONVERSIONMANAGER        = "ConversionsManager";
  String VIEWMANAGER              = "ViewManager";
  String FILTERMANAGER            = "FilterManager";
  String MENUMANAGER              = "MenuManager";

  String TRANSIENTENTITYREGISTER  = "TransienEntityRegister";

}
