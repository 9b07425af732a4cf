package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncoweb.nova.Nova;

/**
 * Provides a method signature to be used to implement an Entity updater worker.
 */
interface EntityUpdaterWorker
{
   /**
    * Updates the entity with the passed update Nova.
    */
   void updateEntity( Nova update, Entity entityToUpdate ) throws Exception;
}
