/*
 * Shows a modal dialog with a label and one text field for a numeric service id. OK accepts the id
 * only when it parses as an int and teva_.isServiceId approves it. Any other input shows an error
 * and leaves the dialog open. Callers read the entered text through getServiceId once the dialog
 * is done.
 */
package candle.kev.adapters;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.kev.resources.KevBundle;
import candle.kev.resources.KevIds;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog used to enter a service Id.
 */
class AELServicesDialog extends DialogAdapter implements KevIds
{
   /** Text field to enter Service Id */
   JTextField serviceName = new JTextField();

   /** Tracing and debugging */
   private static Unit unit = null;

   static
   {
      unit = new Unit("AELServicesDialog", "candle.kev.adapters",
         "$Revision: 1.0 $");
   }

   private static Bundle resBundle = KevBundle.getBundle();

   AELEventViewerAdapter teva_ = null;

   /**
    * Constructs an AELServicesDialog for entering a service Id
    */
   public AELServicesDialog(AELEventViewerAdapter teva)
   {
      super(teva.getCandleFrame(), true, 3, false);
      teva_ = teva;
      Dimension screen = dialog.getToolkit().getScreenSize();
      // The centering point uses the window size at this moment, before pack is called at the end
      // of the constructor.
      Point point = new Point(
         (screen.width - getWindow().getSize().width) / 2,
         (screen.height - getWindow().getSize().height) / 2);
      setTitle(resBundle.getString("KEV_ID_SERVICE_ID_TITLE"));
      setSuitableLocation(point, teva.getCandleFrame());
      final JPanel servicesPanel = new JPanel(new GridLayout(2, 1));
      final JLabel servicesLabel = new JLabel(
         resBundle.getString("KEV_ID_SERVICE_ID"));
      servicesPanel.add(servicesLabel);
      servicesPanel.add(serviceName);
      getClientPane().add(servicesPanel, BorderLayout.CENTER);
      getWindow().pack();
   }

   /**
    * User has pressed the "OK" button
    */
   public void editOK(EditEvent e)
   {
      Function traceFunction = null;
      traceFunction = unit.entry(entryOf.Public, "editOK(EditEvent)");
      String serviceId = getServiceId();
      // Blank text shows the error directly. "12a" fails parseInt and shows the error from the
      // catch. "42" closes the dialog only if teva_.isServiceId("42") returns true. The catch also
      // takes any exception thrown by isServiceId itself.
      if (serviceId.length() > 0)
      {
         try
         {
            Integer.parseInt(serviceId);
            if (!teva_.isServiceId(serviceId))
            {
               teva_.showError(resBundle
                  .getString("KEV_ID_INVALID_SERVICE"), resBundle
                  .getString("KEV_ID_INVALID_SERVICE_TITLE"));
               return;
            }
         }
         catch (Exception exc)
         {
            teva_.showError(resBundle
               .getString("KEV_ID_INVALID_SERVICE"), resBundle
               .getString("KEV_ID_INVALID_SERVICE_TITLE"));
            return;
         }
         close();
      }
      else
      {
         teva_.showError(resBundle
            .getString("KEV_ID_INVALID_SERVICE"), resBundle
            .getString("KEV_ID_INVALID_SERVICE_TITLE"));
      }
      traceFunction.exit();
   }

   /**
    * returns service Id
    * 
    * @return Service Id
    */
   public String getServiceId()
   {
      // Returns the raw field text even after Cancel, so the value alone does not tell how the
      // dialog was closed.
      return serviceName.getText();
   }

   /**
    * User has pressed the "Cancel" button
    */
   public void editCancel(EditEvent e)
   {
      Function traceFunction = null;
      traceFunction = unit.entry(entryOf.Public, "editCancel(EditEvent)");
      close();
      traceFunction.exit();
   }

}
