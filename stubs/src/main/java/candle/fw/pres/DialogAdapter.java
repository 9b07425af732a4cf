// Stand-in for the host console framework's dialog adapter (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A dialog of the console: a Swing dialog with the subclass's client pane above a row of buttons.
 * The buttons and the window's close box call editOK, editCancel and editHelp.
 */
public class DialogAdapter
{
    /** Button ids, added together to choose the buttons of a dialog. */
    public static final int OK = 1;
    public static final int CANCEL = 2;
    public static final int HELP = 8;

    protected JDialog dialog;

    private final JPanel clientPane_ = new JPanel(new BorderLayout());
    private final ButtonPanel buttonPanel_;

    public DialogAdapter(Frame owner, boolean modal, int buttons, boolean resizable)
    {
        dialog = new JDialog(owner, modal);
        dialog.setResizable(resizable);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        buttonPanel_ = new ButtonPanel(this, buttons);
        dialog.getContentPane().add(clientPane_, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel_, BorderLayout.SOUTH);
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                Component focus = getInitialFocusComponent();
                if (focus != null)
                    focus.requestFocusInWindow();
            }

            public void windowClosing(WindowEvent e) {
                editCancel(new EditEvent(DialogAdapter.this));
            }
        });
    }

    public JDialog getWindow()
    {
        return dialog;
    }

    public JPanel getClientPane()
    {
        return clientPane_;
    }

    public ButtonPanel getButtonPanel()
    {
        return buttonPanel_;
    }

    public void setTitle(String title)
    {
        dialog.setTitle(title);
    }

    public void setResizable(boolean resizable)
    {
        dialog.setResizable(resizable);
    }

    /** Puts the dialog at the point, moved as little as needed to keep it on the screen. */
    public void setSuitableLocation(Point point, Frame owner)
    {
        Dimension screen = dialog.getToolkit().getScreenSize();
        int x = Math.max(0, Math.min(point.x, screen.width - dialog.getWidth()));
        int y = Math.max(0, Math.min(point.y, screen.height - dialog.getHeight()));
        dialog.setLocation(x, y);
    }

    /** Shows the dialog; a modal one returns when it is closed. */
    public void run()
    {
        renderComponent();
    }

    public void renderComponent()
    {
        dialog.setVisible(true);
    }

    public void close()
    {
        dialog.setVisible(false);
    }

    public void cleanup()
    {
        dialog.dispose();
    }

    /** The component that gets the focus when the dialog opens; none in the base. */
    public Component getInitialFocusComponent()
    {
        return null;
    }

    public void editOK(EditEvent e)
    {
        close();
    }

    public void editCancel(EditEvent e)
    {
        close();
    }

    public void editHelp(EditEvent e)
    {
    }
}
