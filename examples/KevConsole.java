// Host example: stands for the host console that runs the event list plug-in (002_kev, candle.kev)
// in its framework (the stand-in in stubs/candle). It does the console's part and no more.

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import candle.fw.model.MutablePBased;
import candle.fw.pres.WindowAdapter;
import candle.kev.adapters.AELEventViewerAdapter;

import com.velvedex.wave.applets.ael.AELFilterStruct;

/**
 * Opens one event list view, as the console restores a saved one: the adapter gets its saved
 * properties, then is shown, which opens its login and configuration dialogs.
 * Arguments: [host [port [user [datasource entitygroup entity]]]], by default 127.0.0.1 8080; the
 * last three give a saved filter (property AELFilter), which skips the configuration dialog.
 */
public class KevConsole
{
    public static void main(final String[] args) throws Exception
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    open(args);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    static void open(String[] args) throws Exception
    {
        JFrame frame = new JFrame("Console - Active Event List");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(900, 600);

        AELEventViewerAdapter.registerAdapter();
        AELEventViewerAdapter adapter = new AELEventViewerAdapter();
        adapter.setParent(new WindowAdapter(frame));
        MutablePBased state = adapter.getState();
        state.putProperty("property.hostname", args.length > 0 ? args[0] : "127.0.0.1");
        state.putProperty("property.port", args.length > 1 ? args[1] : "8080");
        state.putProperty("property.username", args.length > 2 ? args[2] : null);
        if (args.length > 5) {
            AELFilterStruct filter = new AELFilterStruct();
            filter.setDatasource(args[3]);
            filter.setEntityGroup(args[4]);
            filter.setEntityName(args[5]);
            state.putProperty("AELFilter", filter);
        }
        frame.getContentPane().add((Component) adapter.getComponent());
        frame.setVisible(true);

        adapter.updateComponentFromState();
        adapter.updateComponentFromModel(null);
        adapter.activate();
        frame.validate();
    }
}
