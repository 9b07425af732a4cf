/*
 * Declares the operations for creating entity groups and for adding or modifying entities. Each
 * add and modify comes in two forms: one takes a filter string and one takes an array of
 * dependency names, and each form exists with and without a path and group. The loader calls the
 * name-only addEntity forms with updateResource and save set to false and the store type from
 * getDefaultStoreOption. String and String[] are unrelated types, so a literal null in the filter
 * or depends position matches both overloads and will not compile without a cast.
 */
package com.velvedex.wave.entity;

public interface EntityFactory extends EntityConstants
{
  /**
   * EntityLoader uses this to ask for the group named <default>, passing a null path.
   */
  public EntityGroup getNewEntityGroup(String groupName,
                                       String relativePath[]);

  /**
   * The store type EntityLoaderType1 passes for every entity it adds; EntityGroup writes type 0
   * members inside the group file and has type 1 members save themselves.
   */
  public int getDefaultStoreOption();

  public void setDefaultStoreOption(int stoteOption);

  /**
   * Filter form that also takes the entity's path and group name; the depends form below differs
   * only in its third parameter.
   */
  public EntityChange addEntity(String[] path,
                                String name,
                                String filter,
                                String view,
                                String metricLabel,
                                String metricShow,
                                String metricOf,
                                String group,
                                boolean updateResource,
                                int storeType,
                                boolean save) throws
      CantModifyEntityException,
      com.velvedex.wave.entity.EntityException;

  public EntityChange addEntity(String[] path,
                                String name,
                                String[] depends,
                                String view,
                                String metricLabel,
                                String metricShow,
                                String metricOf,
                                String group,
                                boolean updateResource,
                                int storeType,
                                boolean save) throws
      CantModifyEntityException,
      com.velvedex.wave.entity.EntityException;

  /**
   * Modify counterpart of the filter form; unlike the depends form, it does not declare
   * CantModifyEntityException.
   */
  public EntityChange modifyEntity(String[] path,
                                   String name,
                                   String filter,
                                   String view,
                                   String metricLabel,
                                   String metricShow,
                                   String metricOf,
                                   String group,
                                   int storeType,
                                   boolean save) throws
      NoSuchEntityException,
      com.velvedex.wave.entity.EntityException;

  /**
   * Depends form of modify; it also declares CantModifyEntityException.
   */
  public EntityChange modifyEntity(String[] path,
                                   String name,
                                   String depends[],
                                   String view,
                                   String metricLabel,
                                   String metricShow,
                                   String metricOf,
                                   String group,
                                   int storeType,
                                   boolean save) throws
      NoSuchEntityException,
      CantModifyEntityException,
      com.velvedex.wave.entity.EntityException;

  /**
   * Name-only filter form; EntityLoaderType1 calls it for each entity line and ignores the
   * returned EntityChange.
   */
  public EntityChange addEntity(String name,
                                String filter,
                                String view,
                                String metricLabel,
                                String metricShow,
                                String metricOf,
                                boolean updateResource,
                                int storeType,
                                boolean save) throws
      CantModifyEntityException,
      EntityException;

  /**
   * Name-only depends form; EntityLoaderType1 calls it for each entitylist line after splitting
   * the line's list attribute on |.
   */
  public EntityChange addEntity(String name,
                                String[] depends,
                                String view,
                                String metricLabel,
                                String metricShow,
                                String metricOf,
                                boolean updateResource,
                                int storeType,
                                boolean save) throws
      CantModifyEntityException,
      EntityException;

  public EntityChange modifyEntity(String name,
                                   String filter,
                                   String view,
                                   String metricLabel,
                                   String metricShow,
                                   String metricOf,
                                   int storeType,
                                   boolean save) throws
      NoSuchEntityException,
      EntityException;

  /**
   * Like the depends form that takes a path, it also declares CantModifyEntityException.
   */
  public EntityChange modifyEntity(String name,
                                   String depends[],
                                   String view,
                                   String metricLabel,
                                   String metricShow,
                                   String metricOf,
                                   int storeType,
                                   boolean save) throws
      NoSuchEntityException,
      CantModifyEntityException,
      EntityException;

  public void dumpEntityInfo();

}
