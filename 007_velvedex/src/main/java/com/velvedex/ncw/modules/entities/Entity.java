/*
 * Holds an entity name and exposes it as a JNDI Reference with one "EntityName" string address,
 * naming "EntityFactory" as the factory class and no factory location.
 */
package com.velvedex.ncw.modules.entities;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

public class Entity implements Referenceable {
    String name;
    
    public Entity(String ename) {
        this.name = ename;
    }
    
    public Reference getReference() throws NamingException {
        return new Reference("Entity",
            new StringRefAddr("EntityName", this.name),
            "EntityFactory",
            null /* Factory location */
        
        );
    }
    
    public String getEntityName() {
        return this.name;
    }
}
