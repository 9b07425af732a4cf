/*
 * Collects template definitions from a SAX parse of a template XML document. startElement copies
 * the name attribute of TemplateFilter, and the value attribute of Description, Query, URL, View,
 * FilterByITM and ServiceSpecific, into pending fields. When a TemplateFilter element ends,
 * endElement turns those pending fields into one AELTemplateStruct keyed by name. The finished map
 * is read through getTemplateList after parsing.
 */
package com.velvedex.wave.applets.ael;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AELTemplateXMLHandler_2_0 extends DefaultHandler {

  private String name = null;
  private String description = null;
  private String query = null;
  private String service = null;
  private String view = null;
  private String filterByItm = null;
  private String url = null;
  /**
   * Keyed by template name; a later TemplateFilter with the same name replaces the earlier entry.
   */
  private HashMap templateList = new HashMap();

  public void startElement(String uri, String localName,
                           String qName, Attributes attributes) {

    if (qName.equals("TemplateFilter")) {
      name = attributes.getValue("name");
    }
    else if (qName.equals("Description")) {
      description = attributes.getValue("value");
    }
    else if (qName.equals("Query")) {
      query =  attributes.getValue("value");
    }
     else if (qName.equals("URL")) {
        url =  attributes.getValue("value");
    }
    else if (qName.equals("View")) {
      view = attributes.getValue("value");
    }
    else if (qName.equals("FilterByITM")) {
      filterByItm = attributes.getValue("value");
    }
    else if (qName.equals("ServiceSpecific")) {
      service = attributes.getValue("value");
    }
  }

  public void endElement(String uri, String localName, String qName) {
    if (localName.equals("TemplateFilter")) {

      boolean isService = false;
      boolean isFilterByItm = true;

      try {
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing or other
        // value leaves the template not service-specific.
        isService = Boolean.valueOf(service).booleanValue();
      }
      catch (Exception exc) {
        // don't care
      }

      try {
        // A missing FilterByITM defaults to true, while "false" or any other text turns filtering
        // off.
        isFilterByItm= filterByItm == null || Boolean.valueOf(filterByItm).booleanValue();
      }
      catch (Exception exc) {
        // don't care
      }

      AELTemplateStruct struct =
          new AELTemplateStruct(name,
                                description,
                                query,
                                view,
                                url,
                                isService,
                                isFilterByItm);
      // Pending values are cleared so the next template does not inherit them; name is not
      // cleared, but each TemplateFilter start sets it again.
      query = null;
      description = null;
      view = null;
      url = null;
      service = null;
      filterByItm = null;
      templateList.put(name, struct);
    }
  }

  public HashMap getTemplateList() {
    return templateList;
  }

}
