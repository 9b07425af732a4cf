/*
 * Builds a modal login dialog that first checks the configured server is reachable by downloading
 * its logo, then collects a user name and password and hands control to a LoginOwner when OK is
 * pressed. If the logo can't be loaded, the whole program exits. The constructor reads host, port
 * and security settings from system properties and picks HTTP or HTTPS, falling back to HTTP when
 * allowed. It shows a padlock icon for whichever protocol finally worked and lays the fields out
 * beside the logo. The content pane is a CardLayout holding the login card and a hidden animation
 * panel: a special click on the logo switches to the animation, and the animation's end event
 * switches back and clears the fields. The animation panel runs its own thread that asks for a
 * repaint every 25 ms, while paint steps through numbered stages kept in shared fields.
 */
package com.velvedex.wave.editor;

import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.uicomponents.CenterParc;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The dialog is its own ActionListener for both text fields and the OK button, so actionPerformed
 * tells the sources apart by identity.
 */
public class LoginFrame extends JDialog implements ActionListener
{
    JTextField userId;
    JPasswordField passwd;
    JButton ok;
    JPanel loginframe;
    /**
     * Animation card shown instead of the login panel once the hidden logo click is matched.
     */
    EGG egg;
    JPanel bp;

    /**
     * Receives loginCallback when OK is pressed; it reads the entered values back through
     * getUserName and getPassword.
     */
    LoginOwner owner;

    /**
     * Server-relative path of the logo; it is appended to protocol, host and port to form the
     * reachability probe URL.
     */
    String iconLocation;
    JLabel icon;

    /**
     * Host used when the editor.host system property is absent.
     */
    public static final String defaultServer = "omnihost";
    public static final String secureImage = "secure.gif";
    public static final String unsecureImage = "unsecure.gif";

    /**
     * The owner frame is null and the dialog is modal, so setVisible(true) blocks the caller until
     * the dialog is hidden.
     */
    public LoginFrame(LoginOwner loginOwner, String title)
    {
        super((Frame) null, title, true);
        this.owner = loginOwner;
        bp = new JPanel(new BorderLayout(5, 5));

        // Closing the login window ends the whole JVM rather than just hiding the dialog.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                System.exit(0);
            }
        });

        bp.setBorder(new TitledBorder("Login"));

        // Every setting is read under the prefix returned by Identity.getPackage(), for example a
        // prefix of "x" reads "x.editor.host".
        String server = System.getProperty(Identity.getPackage() + ".editor.host", defaultServer);
        String port = System.getProperty(Identity.getPackage() + ".editor.port", "8080");
        // The secure port defaults to the plain port, so without this property HTTPS is tried on
        // 8080 as well.
        String sslport = System.getProperty(Identity.getPackage() + ".editor.secureport", port);
        String secureOption = System.getProperty(Identity.getPackage() + ".editor.secure", "off");

        Utility.debug(10, "secure=" + secureOption + ", port=" + port + ", secureport=" + sslport);


        String protocol;

        // Only the exact value "off" selects HTTP; any other value, including "only", starts with
        // HTTPS.
        if(secureOption.equals("off"))
        {
            protocol = "http";
        }
        else
        {
            protocol = "https";
        }
        iconLocation = "/Resources/__free/logo.gif";
        icon = new JLabel();


        URL theUrl = null;
        try
        {
            try
            {
                theUrl = new URL(protocol + "://" + server + ":" + (protocol.equals("https") ? sslport : port) + iconLocation);
            }
            catch(MalformedURLException malformed)
            {
                Utility.debug(1, "Failed to make " + protocol + " connection on port " + (protocol.equals("https") ? sslport : port));
                // A bad HTTP URL, or a bad HTTPS URL with secure=only, is rethrown to the outer
                // catch, which exits.
                if(protocol.equals("http"))
                    throw malformed;
                else
                {
                    if(secureOption.equals("only"))
                        throw malformed;
                    else // try the unsecure port before finally giving up.
                    {
                        Utility.debug(1, "Falling back on unsecure connection");
                        protocol = "http";
                        // The fallback URL uses the plain port even though the secure port may
                        // differ.
                        theUrl = new URL(protocol + "://" + server + ":" + port + iconLocation);
                    }

                }
            }

            // Loading the logo doubles as the connectivity test: a null result means the server
            // could not supply the image.
            if(getImageFromServer(theUrl, icon) == null)
            {
                if(protocol.equals("https"))
                {
                    // With secure=only there is no HTTP retry, so a failed HTTPS load exits at
                    // once.
                    if(!secureOption.equals("only")) // try unsecure before finally giving up.
                    {
                        protocol = "http";

                        Utility.debug(1, "Falling back on unsecure connection after secure attempt");
                        theUrl = new URL(protocol + "://" + server + ":" + port + iconLocation);
                        if(getImageFromServer(theUrl, icon) == null) // can't get the image from the server, so terminate
                        {
                            Utility.debug(1, "Failed to connect to " + server + ", exiting editor");
                            System.err.println("Unable to connect to " + server + ", exiting");
                            // Exit status 1 leaves the editor before any window is shown.
                            System.exit(1);
                        }
                    }
                    else // can't get the image from the server, so terminate
                    {
                        Utility.debug(1, "Failed to connect to " + server + ", exiting editor");
                        System.err.println("Unable to connect to " + server + ", exiting");
                        System.exit(1);
                    }
                }
                else // can't get the image from the server, so terminate
                {
                    Utility.debug(1, "Failed to connect to " + server + ", exiting editor");
                    System.err.println("Unable to connect to " + server + ", exiting");
                    System.exit(1);
                }
            }
        }
        catch(MalformedURLException malformed)
        {
            // Reached when a URL cannot be built and no fallback is allowed; the program exits the
            // same way as a failed download.
            Utility.debug(1, "Failed to connect to " + server + ", exiting editor");
            System.err.println("Unable to connect to " + server + ", exiting");
            System.exit(1);
        }

        // at this point we should know what protocol
        // to use to access the server's resources.
        ImageIcon padLock;
        // The protocol here is whichever one actually delivered the logo, so an HTTPS start that
        // fell back to HTTP shows the unsecure padlock.
        if(protocol.equals("https"))
        {
            // The padlock images are loaded from the classpath, relative to this class's package,
            // not from the server.
            padLock = new ImageIcon(getClass().getResource("icons/" + secureImage));
        }
        else
        {
            padLock = new ImageIcon(getClass().getResource("icons/" + unsecureImage));
        }

        // Two-row grids keep each label (row 0 or 1 of labelPanel) level with its field in the
        // same row of infoPanel.
        JPanel labelPanel = new JPanel(new GridLayout(2, 1, 5, 5));
        JPanel infoPanel = new JPanel(new GridLayout(2, 1, 5, 5));
        JPanel iconPanel = new JPanel(new BorderLayout(5, 5));
        JPanel lowerPanel = new JPanel(new BorderLayout(5, 5));

        // This just sets up the application icon
        icon.setBorder(new EmptyBorder(2, 2, 2, 2));
        iconPanel.add(icon, "Center");

        iconPanel.setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5), new EtchedBorder()));

        labelPanel.add(new JLabel("User Name:", null, JLabel.LEFT), 0);

        infoPanel.add(userId = new JTextField("", 18), 0);
        userId.addActionListener(this);

        labelPanel.add(new JLabel("Password:", null, JLabel.LEFT), 1);

        infoPanel.add(passwd = new JPasswordField("", 18), 1);
        passwd.addActionListener(this);

        JPanel buttons = new JPanel();

        buttons.add(ok = new JButton("OK"));
        ok.setActionCommand("OK");
        ok.addActionListener(this);
        lowerPanel.add(buttons, "Center");
        lowerPanel.add(new JLabel(padLock), "West");

        // Fields fill the centre, labels sit to their left, and the padlock and OK button go
        // underneath.
        bp.add(infoPanel, "Center");
        bp.add(labelPanel, "West");
        bp.add(lowerPanel, "South");
        loginframe = new JPanel(new BorderLayout(5, 5));
        loginframe.add(bp, "Center");
        loginframe.add(iconPanel, "East");
        // CardLayout shows the first card added, so the login panel "lf" is visible until
        // something switches to "eg".
        getContentPane().setLayout(new CardLayout());
        getContentPane().add(loginframe, "lf");
        getContentPane().add(egg = new EGG(), "eg");

        // The animation fires this when it ends or is clicked away; the login card comes back with
        // both fields emptied and the user field focused.
        egg.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent ae)
                    {
                        ((CardLayout) (getContentPane().getLayout())).show(getContentPane(), "lf");
                        passwd.setText("");
                        userId.setText("");
                        userId.requestFocus();
                    }
                }
        );

        // Hidden trigger: a five-click on the logo with Shift and Control held, while one fixed
        // user name and password are typed, switches to the animation card and starts it.
        icon.addMouseListener(
                new MouseAdapter()
                {
                    public void mouseClicked(MouseEvent me)
                    {
                        if((me.getClickCount() == 5) && me.isShiftDown() && me.isControlDown())
                            if(userId.getText().equals("corwin"))
                            {
                                String pwd = new String(passwd.getPassword());
                                if(pwd.equals("diediedie"))
                                {
                                    ((CardLayout) (getContentPane().getLayout())).show(getContentPane(), "eg");
                                    egg.start();
                                }
                            }
                    }
                }
        );

        // On opening, focus goes to the first empty field, so a caller that prefilled the user
        // name via setUserName lands the cursor in the password field.
        addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent we)
            {
                if(userId.getText().equals(""))
                    userId.requestFocus();
                else if(getPassword().equals(""))
                    passwd.requestFocus();
            }
        });

        // pack must run before centring so the dialog's final size is known.
        pack();
        CenterParc.centerOnScreen(this);

    }

    /**
     * Loads an image from the URL into the given label and waits for it, returning the icon or
     * null when loading failed or the wait was interrupted.
     */
    protected ImageIcon getImageFromServer(URL theUrl, JLabel icon)
    {
        ImageIcon ic = new ImageIcon(theUrl);
        Image image = ic.getImage();
        // The icon is put on the label before the load is checked, so on failure the label still
        // holds the failed icon.
        icon.setIcon(ic);

        // MediaTracker blocks this constructor thread until the image finishes loading or errors.
        MediaTracker mt = new MediaTracker(icon);
        mt.addImage(image, 1);
        try
        {
            mt.waitForAll();
        }
        catch(InterruptedException e)
        {
            return null;
        }

        // a size of -1 means the image could not be loaded
        if((ic.getIconWidth() == -1) || (ic.getIconHeight() == -1))
            return null;

        // Non-null only when both dimensions are known, which callers treat as the server being
        // reachable.
        return ic;
    }

    public void setUserName(String name)
    {
        userId.setText(name);
    }

    public void setPassword(String password)
    {
        passwd.setText(password);
    }

    /**
     * Returns an empty string rather than null if the field has not been built.
     */
    public String getUserName()
    {
        if(userId == null)
            return "";
        else
            return userId.getText();
    }

    /**
     * Copies the password chars into a new String; returns an empty string if the field has not
     * been built.
     */
    public String getPassword()
    {
        if(passwd == null)
            return "";
        else
            return new String(passwd.getPassword());
    }

    /**
     * Re-enables OK so another login attempt can be made.
     */
    public void reset()
    {
        ok.setEnabled(true);
    }

    /**
     * Pressing Enter in the user field moves focus to the password field, and Enter there moves
     * focus to OK; only the OK button triggers a login.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object actionSource = e.getSource();

        if(actionSource.equals(userId))
        {
            passwd.requestFocus();
        }
        else if(actionSource.equals(passwd))
        {
            ok.requestFocus();
        }
        else if(actionSource.equals(ok))
        {
            // Any exception from the owner's callback is printed and swallowed, so the dialog
            // stays usable.
            try
            {
                owner.loginCallback();
                ok.setEnabled(false);
                ok.setEnabled(true);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            // Runs whether or not the callback threw, so OK is always left enabled.
            reset();
        }
    } // end of actionPerformed.

    public void setFrameMsg(String message)
    {
    }

    /**
     * Animation panel that runs on its own thread: run calls inc every 25 ms, inc requests a
     * repaint and counts a frame, and paint advances a stage machine in group from 0 to 5. The
     * stages clear the panel, slide a decoded image in from the right, wipe the text area white,
     * play the credits, stamp a second image three times, and grow a red square. After that it
     * suspends the thread, resets, and fires an "END" action event.
     */
    private class EGG extends JPanel implements Runnable
    {
        /**
         * Created on the first addActionListener call, so it stays null until a listener is
         * registered.
         */
        Vector _listeners;

        private final String imageData1 = "EHEJEGDIDHGBFIAAHAAAMCAAAAAAAAAABABABADBDBDBGLGLGLJEJEJELNLNLNOHOHOHPPPPPPCMAAAAAAAAFIAAHAAAAAADPOHILKNMPODAMKEJKLLNDIOLMNLLPPJNFBBAEDEJBAIFABKOKMECA";
        private final String imageData2 = "IIACAJHMDIJBGGNJOBJEDEMBIKKEGABEGNABJCJDNEBBAECAIAAHAMHGIIDBAFLEGAKABKFHEILANEACJMNOPNGEIBNFMAMACPBDINHCLFKIGNGDFALPNLMGAMNIHLIDMOEFEELFOABADCCCHCJHL";
        private final String imageData3 = "CBEEHGCCDCEOAAAAIBHOIGBFDNHIBIFIACCEADEOIBHKJBBBDMIOJABDCHAKCCDNDBKBJNAMCPACJJJHJMJOFGAGCPFFKJBBADJHAKAFLHJHKIBDCKFIHFLFAOCPHBIDLNLAEAGNMCAOLHFBCCABG";
        private final String imageData4 = "OMLALJJNBDKAGIBNCAMDMIBDPKPKECIGHLINJALAFDBLLKPEDNACJCJCCOIKMNOJBGIFOAHMKNKLKKMACFJDCILNFAMOJNAPAOENEELMHIKMGAMBMCCAKCIFEAENAABBAFNIPEGBEIKJEEEBLIJBJ";
        private final String imageData5 = "CIOAMJBLIAPOIKEKBGCHOCOEFMALOGEBJGAMHGMFKINNADEAGJMMKEBGLCEKJMGEOGOGFDLPCDNHOGOJJIKEEHCBADBJGLKIAIDAECOHOGIDCGABEBLMLEOGKEOFBFJNMOJMBIAFABADBKAFDEMHD";
        private final String imageData6 = "OAAMLLKABJIIPBLJMEKHAABOFAMFAIALDBMIPECDFFCMOBMFICAHAEBAAGJKCOFMBBNCJKGPGOJKNOBHDAFJKLKAPDCCFOFJAAEKOOBMBBJDCAJICCADIEKAPGIIECGLCIFOBDENHNJKJEKBLGJHG";
        private final String imageData7 = "MEMKIGINBKDGBGCCMODDAJJCEHGMBFEGBPKAMCPCEEDOEGJKMPOOAFMNDFFHAMCGGJIGAAMANMMBGDJAIHCHGIKDAENCHFLHNNLEHJGEKIKOOALBLGIHDAHGKNEAMPFBGOKNODAAIDLBDIHPCDHFM";
        private final String imageData8 = "NKEBPKCAALDAAMGHLAFKABJPAHIOGBIFJFOOLKGLJOJBLLFEPMMNCFJCGJGMOJLFIHHJPIGMMPOAMMFBICMDFAHAMOCHNMAIDCLCOBECIMBFNCNHIFEFJAILHMEICFMGKKIKNFAEOHPKJGFIFMFEN";
        private final String imageData9 = "KKGJNHECEFBGGEHCMMDFAKAGFICCGBIOMMLHNKIDMDKAAFEOAGNDINKHBJEHHNIBKAFLIFBGDEMBOCHDLBIFGEKDCGBDHKACJBIKBKJAHAJGBKMEHBOABFFJHGFNHEMKBIPJCMGBBCCLNLCNJAFAB";
        private final String imageData10 = "DPFBNHHFPJFBLJEAGNBGGDLIGEIMLADJPIENJOAGGINKEABGCAHBHOGBCJJGLFGIJHEELGLKMBMHAKBGKCPHAJEEMJGNLOIEDGFCHCPKEHAELAJGHHFPIFKDOEPJCAGNAHCDAOFPDJKECFBOOGAIK";
        private final String imageData11 = "APCDNMLCFPCHGIHAPEECBOIFGCHAOACCHKPNDJEOGHPJJAMAGEAFLKKFJBJAGIODFIIGGGCDILFNPFFIFDKNDCABGLKFCHAMDGELBKPKHBLJAHBNCHECKAELJKDFHMDCFEKNMDMIPOGHIBCMEAJGPA";
        private final String imageData12 = "MLKJMIJCFCFFHJCGKFCJEDDEOEEFCLAECDAPJGMCMIDOEBBOIAIILGPOHAMLEOKFDADEOCCHIHODJCLLAAJGJMCBIKGGBGLBDGGAIKKPJNOILGFJBGMEICMHBILEOOJCJCAEFPOKENGAAKJBNCBMAI";
        private final String imageData13 = "AFLAABHJBFCMLCCGCMMGNKGODFDGLAFBBPABALFMFALBAFLFAGAJBNGGAIOIGOBCEKJAEAIMFAPFFKLJFEBJBJADDDMPCKEFFMFIJJLBEBFEIHOPBKOJLKNBMFLDAIFKEJKAJEONEGALEMFNOFOAFB";
        private final String imageData14 = "LEAIOPICBEIHMIBADPPCKOHBKLGFGJOHGDPOKKDCCGLCAMDOANEFNBKEMBIKMONFLFIKGICPHGJGKBDAKNAECDNNHMEENGNDBMMLOJCCCJEDBAPEDIDNKMODHDDEMGNGMGHEMCFJMEOELDBILKIMFGF";
        private final String imageData15 = "INILLKBIBHHIBCKMIJCJEMNKNMKMDCMNAMFAEJHIHEGLEPOIOEDEFBBMNKIKMIHDCJCJBPJHDDGIOBLFOCDCEHFCDCNAKMAKJLAIMFFNMCNMCHFEMLGMLNAIBIDCOCDCAEBHGEGNODALMMMELFILNCI";
        private final String imageData16 = "ABAMDIPMFAHFGAINKIMNKDBGCEMIHCFFDOCJKAFABODAGGEGABHLLBFJGFGKGHKOBKFFGFLMAGLKPDPANAIILICIPEMDDBKMCBLMMCOAPEMEDMLMOHDKCLLOLODGJEHFBCHPHCLDHHGOJHFFONCIGEO";
        private final String imageData17 = "GJKHLAIKFICFILCKINNICOGKBBAPBLBMDFGBIDCEEBHEGGAJMEKJBOPGFIKBDIEOPFEAGKLFEIAKMGOKLCBIBONBAJCLPMJFJKECKFCFDKALKLCJAAHIJFAIAHJBDPIBCDHECLIIHDGMEMPBIMHCABA";
        private final String imageData18 = "KLIADDCHHDMMOODGJNBAMMOFKOEHLLNDINBABPLAHBNKNDBOHGAEKAAIMGBIONIJIJLKNEFFJAAJCKOADBIMPKIACLOKJEEBABCOIPFJFHBJJBMALNOCJBJLCMAJGPCBBFKAOCPCBMBBDNOKHIGBIHEI";
        private final String imageData19 = "BDFEFCPOLCCMNJJELBEBGKICFKOCOMLEEGOFKACKAGEADBMEKGDALIABJLDAMHBMGOOLEKABAHEJEIECDKCLFAKOCLKECCALGICKBKBFPCDAADFDIHPIDMEDMJEKJOCAABAADL";
        private final String imageData20 = "EHEJEGDIDHGBBIAABAAAMCAAAAAAAAAABABABADBDBDBGLGLGLJEJEJELNLNLNOHOHOHPPPPPPCMAAAAAAAABIAABAAAAAADGFHILKNMPODAEKGGMKFMGGAMGCFFDGNHEBGIICDAEMGAJDFJEEEADMMFFAAOKJCHHEDCFIBHEBDABEBNMMENCBDLBEAECPBBCAOJDAAMJNKPMCFCEBAAGIDGKKJLJDGGHEFBABABBDHDEBOCHGJDKNHBONDALAOOHOEENHMIHEPKNGCBONDALCFABLKNBNEAHMCBIDIEBCAJAADL";

        ImageIcon imageIcon;
        Image image;
        Thread thread;
        /**
         * Ticks since the current stage began; inc increments it and each stage change resets it
         * to 0.
         */
        long frame;
        /**
         * Current animation stage, 0 to 5; any higher value ends the run.
         */
        int group;
        int imageWidth;
        int imageHeight;
        /**
         * offset, cursor, yPos, imageWidth and imageHeight are reused scratch values whose meaning
         * changes from stage to stage and from one credit kind to another.
         */
        int offset;
        int cursor;
        int yPos;
        int scroll;
        int scrollRange;
        int scrollCount;
        /**
         * Set whenever a stage begins so that stage can run its one-time setup on its next paint.
         */
        boolean first;
        boolean inProgress;
        /**
         * Off-screen image that every stage draws into through _g; paint copies it to the screen
         * at the end so frames appear without flicker.
         */
        Image _buffer;
        Graphics _g;

        /**
         * Each entry starts with a one-letter code that picks how drawCredit moves the remaining
         * lines: c centred and held, n scroll up with a pause, s drop down with a pause, e slide
         * left, w slide right.
         */
        String[][] credits = {
            {"n", "And lo, they saw the bugs...",
                "And they waved their mighty fists...",
                "And they cried the debug mantra",
            },
            {"c", "Die,die,die"},
            {"n", "For lo, they are the Netcool/Wave team",
                "and they is mighty!",
                "",
                "",
                "Their god is Corwin ",
                "(http://www.goats.com/)",
            },
            {"c", "And they have mighty powers..."},
            {"e", "Paul \"Quaking\" Grant",
                "Able to frag at a hundred feet",
                "Fave URL: http://www.fragzone.example/",
            },
            {"w", "Tom \"He's up there\" Hale",
                "Able to climb a hundred feet",
                "Fave URL: http://www.userfriendly.org/",
            },
            {"n", "Ian \"He's up there\" Reed",
                "-Insert witty saying here-",
                "Fave URL: http://www.quotes.example/",
            },
            {"s", "Neil \"He's up there\" Price",
                "- Insert witty saying here -",
                "Fave URL: http://www.nasdaq.com/",
            },
            {"c", "Ed \"You can walk around him\" Lane-Carter",
                "He is that hundred feet",
                "Fave URL: http://www.waitloop.example/",
            },
            {"c", "This product is (C) Examplesoft 1999",
                "Because they pay us for this stuff",
            },
            {"c", "Finally, may I present to you,",
                "the one, the only, Corwin!",
            },
        };

        /**
         * Panel size captured at the first paint when the buffer is created; later sizes are not
         * picked up.
         */
        int w, h;
        /**
         * Centred x for each string of the current credit, index 0 included; null means the next
         * drawCredit call starts a new credit.
         */
        int[] xpos;

        /**
         * Clicks on the panel end the animation only after the logo stage has run more than 40
         * frames or has finished, so an early click is ignored.
         */
        public EGG()
        {
            super(new BorderLayout());
            addMouseListener(
                    new MouseAdapter()
                    {
                        public void mouseClicked(MouseEvent me)
                        {
                            if(group > 1 || frame > 40)
                            {
                                group = 0;
                                frame = 0;
                                first = true;
                                // Suspends rather than ends the thread, so a later start resumes
                                // it, and the reset group and first flag restart the sequence from
                                // stage 0.
                                thread.suspend();
                                fireActionEvent();
                            }
                        }
                    }
            );
            _buffer = null;
            _g = null;
            first = true;
            frame = 0;
            group = 0;
            scrollCount = 0;
            scrollRange = 0;
            scroll = 0;
            cursor = 0;
            yPos = 0;
            offset = 0;
            imageHeight = 0;
            imageWidth = 0;
            // The thread is created but not started; start starts it the first time and resumes it
            // after that.
            thread = new Thread(this);
        }

        public void stop()
        {
            if(thread.isAlive())
                thread.stop();
        }

        /**
         * A thread left suspended by a click or by the last stage is still alive, so a second
         * showing resumes it instead of starting it again.
         */
        public void start()
        {
            if(thread.isAlive())
                thread.resume();
            else
                thread.start();
        }

        public void run()
        {
            try
            {
                // Loops until the thread is interrupted or stopped; any exception, including an
                // interrupt during sleep, ends run quietly.
                while(true)
                {
                    inc();
                    Thread.sleep(25);
                }
            }
            catch(Exception e)
            {
                return;
            }
        }

        /**
         * Only asks for a repaint; the drawing itself happens later in paint on the event thread,
         * which reads the frame count incremented here.
         */
        synchronized private void inc()
        {
            repaint();
            frame++;
        }

        /**
         * Draws one animation step of a credit into the off-screen buffer and returns true when
         * that credit has finished, clearing xpos so the next credit recomputes positions. The g
         * argument is used only for font metrics on the first call.
         */
        public boolean drawCredit(Graphics g, String[] cred, int subframe)
        {
            boolean initializing = false;
            FontMetrics fm;

            // Lines are centred within the text area left of the logo; with w=400, imageWidth=100
            // and a 120 px line, xpos = 150 - 60 = 90.
            if(xpos == null)
            {
                initializing = true;
                fm = g.getFontMetrics();
                xpos = new int[cred.length];
                for(int i = 0; i < cred.length; i++)
                    xpos[i] = ((w - imageWidth) / 2) - (fm.stringWidth(cred[i]) / 2);
            }

            // Each step repaints the whole text area white, so only the current positions show.
            _g.setColor(Color.white);
            _g.fillRect(0, 0, w - imageWidth, h);
            _g.setColor(Color.black);

            // u starts one line below the bottom edge and moves up one pixel per frame until the
            // last line is above -10.
            if(cred[0].equals("u"))
            {
                if(initializing)
                    offset = h;
                for(int i = 1; i < cred.length; i++)
                {
                    yPos = offset + i * imageHeight;
                    _g.drawString(cred[i], xpos[i], yPos);
                    if(i == cred.length - 1 && yPos < -10)
                    {
                        xpos = null;
                        return true;
                    }
                }
                offset--;
            }
            else if(cred[0].equals("d"))
            {
                // d finishes at once without drawing.
                xpos = null;
                return true;
            }
            else if(cred[0].equals("c"))
            {
                // Centres the block vertically; with h=300, a line height of 20 and 3 lines, the
                // first baseline is at 150 - 30 = 120.
                if(initializing)
                    offset = (h / 2) - (imageHeight * (cred.length - 1) / 2);
                for(int i = 1; i < cred.length; i++)
                    _g.drawString(cred[i], xpos[i], offset + (i - 1) * imageHeight);
                // Held for 51 frames; subframe is the frame count that paint resets when each
                // credit begins.
                if(subframe > 50)
                {
                    xpos = null;
                    return true;
                }
            }
            else if(cred[0].equals("n"))
            {
                // n starts below the bottom edge and moves up a pixel per frame, pausing for up to
                // 50 frames once it passes the centred offset, then keeps moving until the last
                // line is above -10.
                if(initializing)
                {
                    offset = (h / 2) - (imageHeight * (cred.length - 1) / 2);
                    yPos = h + imageHeight;
                    scroll = 0;
                }
                for(int i = 1; i < cred.length; i++)
                {
                    int position = yPos + i * imageHeight;
                    _g.drawString(cred[i], xpos[i], position);
                    if(i == cred.length - 1 && position < -10)
                    {
                        xpos = null;
                        return true;
                    }
                }
                // Returning here skips the decrement, which is what holds the text still during
                // the pause.
                if(yPos < offset && (scroll < 50))
                {
                    scroll++;
                    return false;
                }
                yPos--;
            }
            else if(cred[0].equals("s"))
            {
                // s starts above the top edge and moves down, pausing up to 50 frames past the
                // centre, and ends when the first line drops below the bottom edge.
                if(initializing)
                {
                    offset = (h / 2) - (imageHeight * (cred.length - 1) / 2);
                    yPos = -(imageHeight * cred.length);
                    scroll = 0;
                }
                for(int i = 1; i < cred.length; i++)
                {
                    int position = yPos + (i - 1) * imageHeight;
                    _g.drawString(cred[i], xpos[i], position);
                    if(i == 1 && position > h)
                    {
                        xpos = null;
                        return true;
                    }
                }
                if(yPos > offset && (scroll < 50))
                {
                    scroll++;
                    return false;
                }
                yPos++;
            }
            else if(cred[0].equals("e"))
            {
                // e starts with its leftmost line at the right edge of the text area and moves
                // left a pixel per frame, pausing 50 frames just past centre, then exits left.
                if(initializing)
                {
                    offset = w;
                    for(int i = 0; i < cred.length; i++)
                        if(offset > xpos[i])
                            offset = xpos[i];
                    // Approximately twice the gap between the centre and the leftmost centred x,
                    // roughly the widest line's width; with a centre of 150 and offset 90 it is
                    // 120, and the credit ends once the leftmost line passes x = -120.
                    scrollRange = ((w - imageWidth) / 2 - offset) * 2;
                    yPos = (h / 2) - (imageHeight * (cred.length - 1) / 2);
                    scroll = w - imageWidth;
                    scrollCount = 0;
                }
                for(int i = 1; i < cred.length; i++)
                {
                    int position = xpos[i] - offset + scroll;
                    _g.drawString(cred[i], position, yPos + (i - 1) * imageHeight);
                    if(xpos[i] == offset && position < (-scrollRange))
                    {
                        xpos = null;
                        return true;
                    }
                }
                // The pause starts once scroll drops below offset, meaning the leftmost line has
                // just passed its centred x.
                if(scroll < offset && (scrollCount < 50))
                    scrollCount++;
                else
                    scroll--;
            }
            else if(cred[0].equals("w"))
            {
                // w mirrors e: it starts one scrollRange left of 0, moves right, pauses past
                // centre, and ends when the leftmost line passes the right edge of the text area.
                if(initializing)
                {
                    offset = w;
                    for(int i = 0; i < cred.length; i++)
                        if(offset > xpos[i])
                            offset = xpos[i];
                    scrollRange = ((w - imageWidth) / 2 - offset) * 2;
                    yPos = (h / 2) - (imageHeight * (cred.length - 1) / 2);
                    scroll = -scrollRange;
                    scrollCount = 0;
                }
                for(int i = 1; i < cred.length; i++)
                {
                    int position = xpos[i] - offset + scroll;
                    _g.drawString(cred[i], position, yPos + (i - 1) * imageHeight);
                    if(xpos[i] == offset && position > (w - imageWidth))
                    {
                        xpos = null;
                        return true;
                    }
                }
                if(scroll > offset && (scrollCount < 50))
                    scrollCount++;
                else
                    scroll++;
            }
            else
            {
                // An unknown code counts as finished, so that credit is skipped.
                return true;
            }

            return false;
        }

        /**
         * Each call advances the current stage one step and then copies the whole buffer to the
         * screen.
         */
        public void paint(Graphics g)
        {
            // The buffer is made lazily because the panel has no size until it is first painted.
            if(_buffer == null)
            {
                _buffer = createImage(getSize().width, getSize().height);
                _g = _buffer.getGraphics();
                w = getSize().width;
                h = getSize().height;
            }

            // Stage 0 lasts one paint and just clears the buffer.
            if(group == 0)
            {
                _g.setColor(getBackground());
                _g.fillRect(0, 0, w, h);
                group++;
                frame = 0;
            }
            else if(group == 1)
            {
                if(first)
                {
                    // Pieces 1 to 19 are joined before decoding, and ImageIcon builds an image
                    // from the resulting bytes; its size then drives the slide.
                    imageIcon = new ImageIcon(decode(imageData1 + imageData2 + imageData3 + imageData4 + imageData5
                            + imageData6 + imageData7 + imageData8 + imageData9 + imageData10 + imageData11
                            + imageData12 + imageData13 + imageData14 + imageData15 + imageData16 + imageData17
                            + imageData18 + imageData19));
                    image = imageIcon.getImage();
                    imageWidth = image.getWidth(null);
                    imageHeight = image.getHeight(null);
                    // The slide stops when the image's left edge reaches w - imageWidth, so it
                    // ends flush with the right edge.
                    offset = w - imageWidth;
                    cursor = w;
                    first = false;
                    _g.setColor(Color.white);
                }

                // With w=400 and a 100 px image, cursor runs from 399 down to 300, and stage 2
                // begins on the paint after it reaches 300.
                if(cursor < offset)
                {
                    group++;
                    frame = 0;
                    first = true;
                    repaint();
                    return;
                }

                cursor--;
                // Filling from cursor to the right edge wipes the trail of the previous frame
                // before the image is redrawn one pixel further left.
                _g.fillRect(cursor, 0, w - cursor, h);
                _g.drawImage(image, cursor, 0, null);
            }
            else if(group == 2)
            {
                // Stage 2 wipes the text area white two rows per frame; on a 300 px panel it ends
                // after 151 frames.
                yPos = (int) frame * 2;
                _g.setColor(Color.white);
                _g.fillRect(0, 0, w - imageWidth, yPos);

                if(yPos > h)
                {
                    group++;
                    frame = 0;
                }
            }
            else if(group == 3)
            {
                if(first)
                {
                    // Clipping keeps the credits from drawing over the logo on the right; it is
                    // lifted again when the credits end.
                    _g.clipRect(0, 0, w - imageWidth, h);
                    FontMetrics fm = g.getFontMetrics();
                    xpos = null;
                    // imageHeight now holds the line height for the credits rather than an image
                    // height.
                    imageHeight = fm.getAscent() + fm.getDescent();
                    cursor = 0;
                    first = false;
                }
                // The frame count restarts for each credit, so it serves as that credit's own
                // subframe counter.
                if(drawCredit(_g, credits[cursor], (int) frame) == true)
                {
                    cursor++;
                    frame = 0;
                    if(cursor >= credits.length)
                    {
                        group++;
                        frame = 0;
                        first = true;
                        _g.setClip(0, 0, w, h);
                    }
                }
            }
            else if(group == 4)
            {
                if(first)
                {
                    first = false;
                    // Reads the logo's size again while image still holds it, because the credits
                    // overwrote imageHeight.
                    imageWidth = image.getWidth(null);
                    imageHeight = image.getHeight(null);
                    imageIcon = new ImageIcon(decode(imageData20));
                    image = imageIcon.getImage();
                    offset = image.getWidth(null);
                    cursor = image.getHeight(null);
                    yPos = 0;
                }
                // The three stamps come about 30 frames apart: after frames 0, 30 and 60, and the
                // stage ends after frame 90.
                if(frame > yPos * 30)
                {
                    switch(yPos)
                    {
                        case 0:
                            // Stamps step down one image height each time and alternate between
                            // two and one widths left of the logo, giving a zigzag.
                            _g.drawImage(image, w - imageWidth - offset * 2, 10, null);
                            yPos++;
                            break;
                        case 1:
                            _g.drawImage(image, w - imageWidth - offset, 10 + cursor, null);
                            yPos++;
                            break;
                        case 2:
                            _g.drawImage(image, w - imageWidth - offset * 2, 10 + cursor * 2, null);
                            yPos++;
                            break;
                        default:
                            group++;
                            frame = 0;
                            first = true;
                            break;
                    }
                }
            }
            else if(group == 5)
            {
                if(first)
                {
                    first = false;
                    // Stage 5 grows a red square from the centre: each step moves its corner 2 px
                    // up and left and grows each side by 4 px.
                    imageWidth = w / 2;
                    imageHeight = h / 2;
                    offset = 1;
                    cursor = 1;
                    _g.setColor(Color.red);
                }
                // Runs until both corner coordinates reach 0 or below; with w=400 and h=300 that
                // takes 100 steps, by which point y is -50.
                if((imageWidth > 0) || (imageHeight > 0))
                {
                    _g.fillRect(imageWidth, imageHeight, offset, cursor);
                    imageWidth -= 2;
                    imageHeight -= 2;
                    offset += 4;
                    cursor += 4;
                }
                else
                {
                    group++;
                    frame = 0;
                    first = true;
                }
            }
            else
            {
                // The last stage suspends the thread and resets the state so the next start
                // replays from stage 0, then tells listeners the run ended.
                thread.suspend();
                group = 0;
                frame = 0;
                first = true;
                fireActionEvent();
            }
            // Always copies the buffer, including on the stage that suspends the thread.
            g.drawImage(_buffer, 0, 0, null);
        }

        // Each pair of letters 'A'..'P' holds one byte as high and low nibble.
        private byte[] decode(String str)
        {
            int buf;
            // Two letters make one byte, so the output is half the string's length.
            byte[] bytes = new byte[str.length() / 2];

            for(int i = 0; i < str.length(); i += 2)
            {
                // Letter minus 'A' gives a value 0 to 15; for example "BC" gives (1 << 4) | 2 =
                // 18.
                buf = ((int) str.charAt(i) - 65) << 4 | ((int) str.charAt(i + 1) - 65);
                bytes[i / 2] = (byte) buf;
            }
            return bytes;
        }

        public void addActionListener(ActionListener listener)
        {
            if(_listeners == null)
                _listeners = new Vector();
            _listeners.addElement(listener);
        }

        public void removeActionListener(ActionListener listener)
        {
            _listeners.removeElement(listener);
        }

        /**
         * Listeners receive a single shared event with command "END", from the most recently added
         * back to the first.
         */
        protected void fireActionEvent()
        {
            ActionEvent ae;

            if(_listeners != null)
            {
                ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "END");

                for(int i = _listeners.size() - 1; i >= 0; i--)
                    ((ActionListener) _listeners.elementAt(i)).actionPerformed(ae);
            }
        }
    }
}
