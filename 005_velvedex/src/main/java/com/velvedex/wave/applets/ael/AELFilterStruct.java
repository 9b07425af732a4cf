/*
 * Serializable holder for one filter selection: entity, group, data source, template SQL, URL and
 * view, service name and resources. All fields stay null until set, and no setter checks its
 * input. AELApplicationWrapper.init passes an instance to the login object's setAELParameters.
 */
package com.velvedex.wave.applets.ael;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class AELFilterStruct implements Serializable {

  private String entityName = null;

  private String entityGroup = null;

  private String datasource = null;

  private String templateSQL = null;

  private String templateURL = null;

  private String templateView = null;

  private String serviceName = null;

  /**
   * The setter keeps the caller's list itself, so later changes to that list show through the
   * getter.
   */
  private ArrayList itmResources = null;

  /**
   * Serialized forms stay readable only while this value is unchanged; it matches the value in
   * AELEntityStruct.
   */
  private static final long serialVersionUID = 262144L;

  public AELFilterStruct() {
  }

  public String getDatasource() {
    return datasource;
  }

  public void setDatasource(String datasource) {
    this.datasource = datasource;
  }

  public String getEntityGroup() {
    return entityGroup;
  }

  public void setEntityGroup(String entityGroup) {
    this.entityGroup = entityGroup;
  }

  public String getEntityName() {
    return entityName;
  }

  public void setEntityName(String entityName) {
    this.entityName = entityName;
  }

  public String getTemplateSQL() {
    return templateSQL;
  }

  public void setTemplateSQL(String templateSQL) {
    this.templateSQL = templateSQL;
  }

  public String getTemplateURL() {
    return templateURL;
  }

  public void setTemplateURL(String templateURL) {
    this.templateURL = templateURL;
  }

  public String getTemplateView() {
    return templateView;
  }

  public void setTemplateView(String templateView) {
    this.templateView = templateView;
  }

  public ArrayList getItmResources() {
    return itmResources;
  }

  public void setItmResources(ArrayList itmResources) {
    this.itmResources = itmResources;
  }

  public String getServiceName() {
    return serviceName;
  }

  public void setServiceName(String service) {
    this.serviceName = service;
  }

  /**
   * Both hooks only call the default mechanism, so every non-transient field above is written and
   * read as is.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
    in.defaultReadObject();
  }

  private void writeObject(ObjectOutputStream out) throws IOException,ClassNotFoundException {
    out.defaultWriteObject();
  }
  
}
