/*
 * Checked exception whose message ACLManager raises when a new ACL name already exists or contains
 * disallowed characters.
 */
package com.velvedex.wave.acl;

public class AclException extends Exception
{
  public AclException(String s)
  {
    super(s);
  }
}
