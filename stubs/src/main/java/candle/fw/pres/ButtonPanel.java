// Stand-in for the host console framework's dialog button row (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JPanel;

/** The row of buttons of a dialog adapter; each button calls the adapter's edit method. */
public class ButtonPanel extends JPanel
{
    private final Hashtable buttons_ = new Hashtable();

    ButtonPanel(final DialogAdapter owner, int buttons)
    {
        super(new FlowLayout(FlowLayout.RIGHT));
        int[] ids = { DialogAdapter.OK, DialogAdapter.CANCEL, DialogAdapter.HELP };
        String[] labels = { "OK", "Cancel", "Help" };
        for (int i = 0; i < ids.length; i++) {
            if ((buttons & ids[i]) == 0)
                continue;
            final int id = ids[i];
            JButton button = new JButton(labels[i]);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    EditEvent edit = new EditEvent(owner);
                    if (id == DialogAdapter.OK)
                        owner.editOK(edit);
                    else if (id == DialogAdapter.CANCEL)
                        owner.editCancel(edit);
                    else
                        owner.editHelp(edit);
                }
            });
            buttons_.put(new Integer(id), button);
            add(button);
        }
    }

    /** The button of the given id (DialogAdapter.OK, CANCEL or HELP), or null if the dialog has none. */
    public JButton getButton(int id)
    {
        return (JButton) buttons_.get(new Integer(id));
    }
}
