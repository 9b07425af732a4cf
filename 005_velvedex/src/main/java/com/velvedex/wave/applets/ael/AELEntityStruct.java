package com.velvedex.wave.applets.ael;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable value holder for one entity; missing XML attributes stay null.
 */
public class AELEntityStruct implements Serializable {

  private String view = null;

  private String name = null;

  private String sql = null;

  /**
   * Sharing this value with AELFilterStruct is allowed; it only has to stay fixed for serialized
   * forms of this class to keep loading.
   */
  private static final long serialVersionUID = 262144L;

  /**
   * Creates a new AELEntityStruct object from the specified entity name, view
   * and SQL.
   * 
   */
  public AELEntityStruct(String name, 
                         String view, 
                         String sql) {
    this.name = name;
    this.view = view;
    this.sql = sql;
  }

  /**
   * Returns a string representing the name of the entity.
   * 
   */
  public String getName() {
    return name;
  }

  /**
   * Returns a string representing the view that the entity belongs to.
   * 
   */
  public String getView() {
    return view;
  }

  /**
   * Returns a string representing the SQL of the entity.
   * 
   */
  public String getSQL() {
    return sql;
  }

  /**
   * Default serialization is used, so renaming or retyping a field changes the stream form.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
    in.defaultReadObject();
  }

  private void writeObject(ObjectOutputStream out) throws IOException,ClassNotFoundException {
    out.defaultWriteObject();
  }

}
