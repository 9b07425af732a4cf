/*
 * Copies a server property bag describing an entity's status and contents onto an Entity. The
 * status code chooses the path. Fail-back marks the entity modified and fires an update, leaving
 * its data in place. Any other status except OK and failing-over flushes the data. OK and
 * failing-over go on to copy the view, state change, display name, metric, serials, changed and
 * deleted serials and top-N settings, with the optional groups read inside separate try blocks.
 */
package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.utility.Utility;

import java.util.Vector;

class ProcessedEntityUpdaterWorker
  implements EntityUpdaterWorker
{
  public void updateEntity(Nova entityNova, Entity entity)
    throws Exception
  {
    if ((entityNova == null) || (entity == null))
      return;

    Object[] args =
      { entityNova };
    Utility.appletDebug(4, "D0048",
			DebugMessages.D0048, args);

    // A null status makes the intValue call below throw, and that exception propagates to the
    // caller.
    Integer status = (Integer) entityNova.getProperty("statuscode");
    entity.setStatusCode(status);

    // This path returns without flushing, so the entity keeps its previous data.
    if (status.intValue() == Entity.SC_SERVER_FAILING_BACK)
    {
      entity.setModified(true);

      // connection lost: signal the error state to the UI and return
      entity.fireUpdate();

      return;
    }
    else if (status.intValue() != Entity.SC_OK &&
	status.intValue() != Entity.SC_SERVER_FAILING_OVER)
    {
      // any other failure: clear the backing data so it is not used
      entity.flushData();
      // Unlike the fail-back path, no update is fired here.
      entity.setModified(true);
      return;
    }

    Long stateChange = (Long) entityNova.getProperty("statechange");
    String displayName = (String) entityNova.getProperty("displayname");
    String view = (String) entityNova.getProperty("view");
    entity.setView(view);
    entity.setStateChange(stateChange);
    entity.setDisplayName(displayName);

    try
    {
      Long metric = (Long) entityNova.getProperty("metric");
      entity.setMetric(metric);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // set serials before the others
    Vector serials = null;
    try
    {
      serials = (Vector) entityNova.getProperty("serials");
      entity.setSerials(serials, false);
    }
    catch (Exception e)
    {
      // the server might not provide this property
    }

    Vector changedSerials = null;
    try
    {
      changedSerials = (Vector) entityNova.getProperty("updatedrows");
	  entity.setChangedSerials(changedSerials);
    }
    catch (Exception e)
    {
      // no changed serials supplied
    }

    Vector deletedSerials = null;
    try
    {
      // Read here but applied only at the end, after the serials and top-N settings.
      deletedSerials = (Vector) entityNova.getProperty("deletedrows");
    }
    catch (Exception e)
    {
      // no deleted serials supplied
    }

    // These reads share one try, so a failure on one skips the rest; for example, a bad top-n
    // value leaves the distribution and severities unset.
    try
    {
      entity.setTopNSupported((Boolean) entityNova.getProperty("top-n enabled"));
      entity.setTopNLimit((Integer) entityNova.getProperty("top-n value"));
      entity.setUnToppedDistributionValues(
		      (Integer[]) entityNova.getProperty("distribution"));
      entity.setUnToppedMaxSeverity(
		      (Integer) entityNova.getProperty("maxseverity"));
      entity.setUnToppedMinSeverity(
		      (Integer) entityNova.getProperty("minseverity"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // deleted serials are set last
    entity.setDeletedSerials(deletedSerials);
    entity.setModified(true);
  }  //  updateEntity()
}
