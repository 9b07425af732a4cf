/*
 * Collects entity definitions from a SAX stream into a map from group name to the AELEntityStruct
 * list built from that group's entity elements; getEntities returns the map once parsing ends.
 */
package com.velvedex.wave.applets.ael;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AELEntitiesXMLHandler extends DefaultHandler {

  private String entityGroup = null;

  private ArrayList entityList = new ArrayList();

  private HashMap entities = new HashMap();

  public void startElement(String uri, 
                           String localName, 
                           String qName, 
                           Attributes attributes) {
    // The group name is kept until the next group element starts.
    if(qName.equals("group")) {
      entityGroup = attributes.getValue("name");
    }

    // for each entity element, store its attribute values.
    else if(qName.equals("entity")) {

      String view = attributes.getValue("view");
      String name = attributes.getValue("name");
      String sql = attributes.getValue("sql");

      // add this to the list.
      AELEntityStruct struct = new AELEntityStruct(name, view, sql);
      entityList.add(struct);
    }
  }

  public void endElement(String uri, 
                         String localName, 
                         String qName) {

    // Closing a group stores the list under its name, replacing any earlier group of the same
    // name, then starts a new list; entities after the last closing group are never stored.
    if(qName.equals("group")) {
      entities.put(entityGroup, entityList);
      entityList = new ArrayList();
    }
  }

  public HashMap getEntities() {
    return entities;
  }

}
