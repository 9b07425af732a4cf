package com.velvedex.ncw.entity.registry;

import com.velvedex.ncoweb.nova.Nova;

/**
 * The registry's answer: one "entity" child per entity registered or removed, with its status.
 */
public class NCWEntityRegisterResponse extends Nova
{
    public NCWEntityRegisterResponse()
    {
        super("entityregisterresponse");
    }
}
