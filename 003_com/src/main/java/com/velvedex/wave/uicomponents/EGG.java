/*
 * Plays a timed animation in a Swing panel, driven by a background thread started with start().
 * The run loop calls inc on each tick, which requests a repaint and advances frame, and paint then
 * moves a phase state machine one step in an off-screen buffer. The phases slide a decoded picture
 * in from the right, white out the area to its left, scroll the text entries in credits through
 * that area, stamp a second decoded picture three times, grow a red rectangle from the centre, and
 * finally fire END and start over. Phases share the same scratch int fields, and first tells a
 * phase to run its setup before drawing. A click after the opening stops the loop and fires END at
 * once.
 */
package com.velvedex.wave.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Animated credits panel. Fires an action event with command "END" when the
 * sequence finishes or is clicked away.
 */
class EGG extends JPanel implements Runnable {
  
    /**
     * Holds ActionListeners in registration order; created on the first addActionListener, so it
     * stays null while none were added.
     */
    Vector _listeners;
    /**
     * The nineteen imageData strings are concatenated in order and passed through decode to build
     * the picture used from phase 1 on; each pair of letters becomes one byte.
     */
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
    /**
     * Decoded on its own in phase 4 to give the picture that is stamped three times.
     */
    private final String endImageData = "EHEJEGDIDHGBBIAABAAAMCAAAAAAAAAABABABADBDBDBGLGLGLJEJEJELNLNLNOHOHOHPPPPPPCMAAAAAAAABIAABAAAAAADGFHILKNMPODAEKGGMKFMGGAMGCFFDGNHEBGIICDAEMGAJDFJEEEADMMFFAAOKJCHHEDCFIBHEBDABEBNMMENCBDLBEAECPBBCAOJDAAMJNKPMCFCEBAAGIDGKKJLJDGGHEFBABABBDHDEBOCHGJDKNHBONDALAOOHOEENHMIHEPKNGCBONDALCFABLKNBNEAHMCBIDIEBCAJAADL";
    
    /**
     * Checked by run before each tick; stop sets it and start clears it.
     */
    private boolean _stop = false;
    
    ImageIcon icon;
    Image image;
    Thread thread;
    
    /**
     * Ticks since the current phase or entry began; the run thread increments it in inc and paint
     * resets it to zero at every phase change and after each finished entry.
     */
    long frame;

    /**
     * Index of the current phase, 0 to 5; any higher value fires END and wraps back to 0.
     */
    int group;
    /**
     * imageWidth, lineHeight, offset, pos, y, count, travel and steps change meaning from phase to
     * phase; each phase sets the ones it needs while first is true, and drawCredit sets them again
     * on the first call for each entry.
     */
    int imageWidth;
    int lineHeight;
    int offset;
    int pos;
    int y;
    int count;
    int travel;
    int steps;
      
    /**
     * True while the current phase has not yet run its setup; each phase clears it after setup and
     * sets it again before handing on.
     */
    boolean first;
      
    boolean inprogress;
    
    /**
     * Milliseconds slept between ticks in run, so a larger value gives a slower animation.
     */
    int _frameRate = 25;
    /**
     * Off-screen image sized to the panel at its first paint; all drawing goes to it through _g,
     * and paint copies it to the screen.
     */
    Image _buffer;
    Graphics _g;
    
    /**
     * Element 0 of each row is the direction code read by drawCredit; the remaining elements are
     * drawn as lines from top to bottom.
     */
    String[][] credits = { { "n",
                            
                            "And lo, they saw the bugs...",
                            "And they waved their mighty fists...",
                            "And they cried the debug mantra" },
        { "c",
          "It's a FEATURE!" },
        { "s",
          "Alex \"They can't have it\" Marlow",
          "Lives for CCB meetings.",
    "Fave URL: http://www.peaceandquiet.co.uk/" },
    { "s",
    "Ben \"For F*%@s sake!\" Carver",
    "Swears for England",
    "Fave URL: http://www.olga.net/" },
    { "n",
    "\"Sickly\" Colin Dunmore",
    "Gimme my 6 weeks",
    "Fave URL: http://www.dabs.com/" },
    { "e",
    "Dean \"The Kid\" Ellery",
    "Yeah, no problem.",
    "Fave URL: http://www.theregister.co.uk/" },
    { "s",
    "Evan \"Pass the salt\" Foley",
    "",
    "Fave URL: http://www.olga.net/" },
    { "e",
    "Felix \"Snoopy\" Garron",
    "Our man in Sweden",
    "Fave URL: http://www.lunarstorm.se/" },
    { "w",
    "Gina \"Maomao\" Hollis",
    "A house! A House! My kingdom for a house in south-west London!",
    "Fave URL: http://home.sina.com/"  },
    { "s",
    "Henry \"I am a Sun Certified Developer\" Ibbot",
    "Cool Bananas!",
    "Fave URL: http://www.christiananswers.net/"  },
    { "w",
    "Iris \"The Bugulator\" Jarvis",
    "It's not a centipede, it's a bug!",
    "Fave URL: http://www.bbc.co.uk/cult/ilove/tv/bagpuss"  },
    { "w",
    "Jack \"Shades\" Kendal",
    "Never got any chicks until he bought Webtop",
    "Fave URL: http://www.ntk.net/"  },
    { "e",
    "Kevin \"Wouldn't it be good..\" Lomax",
    "Is it done yet?",
    "Fave URL: http://www.netwatch.example/"  },
    { "c",
    "Thanks go to",
    "Larry Mendel",
    "The Father of Webtop" },
    { "c",
    "This product is (C) Acme Systems Inc 2003",
    "Because they pay us for this stuff" },
    { "c",
    "Finally, may I present to you,",
    "the one, the only, Nolan!" },
    
    };    
    /**
     * Captured with _buffer on the first paint; later resizes do not change them.
     */
    int width, height;
    
    /**
     * Centred x of each element of the current entry; null means not yet measured, and drawCredit
     * sets it back to null when an entry finishes.
     */
    int[] xpos;
    
    public EGG(int frameRate) {
        super(new BorderLayout());
        // Values below 5 are raised to 5, so the loop always sleeps at least 5 ms per tick.
        _frameRate = frameRate < 5 ? 5 : frameRate;
        init();
    }

    public EGG() {
        super(new BorderLayout());
        init();
    }
    
    /**
     * Shared by both constructors; leaves the state at phase 0 with no buffer, so the first paint
     * sizes the buffer and begins the sequence.
     */
    protected void init() {
        
        this.setBorder(BorderFactory.createLineBorder(Color.black));
        
        this.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                // Clicks are ignored during phase 0 and the first 40 ticks of phase 1; after that
                // a click resets to phase 0, stops the loop and fires END.
                if(group > 1 || frame > 40) {
                    group = 0;
                    frame = 0;
                    first = true;
                    stop();
                    fireActionEvent();
                }
                
                
            }
        });
        _buffer = null;
        _g = null;
        first = true;
        frame = group = steps = travel = count = y = pos = offset = lineHeight = imageWidth = 0;
    }
    
    public void stop() {
        // Only sets the flag; the thread leaves after its current sleep and then clears thread.
        _stop = true;
    }
    public void start() {
        _stop = false;
        // A thread is created only when thread is null, so repeated calls do not start a second
        // loop.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }
    

    public void run() {
        // An interruption or any other exception ends the loop silently, and thread is cleared so
        // start can create a new one.
        try {
            while (!_stop) {
                inc();
                Thread.sleep(_frameRate);
            }
        } catch (Exception e) {
            // DO nothing
        }
        thread = null;
    }
    
     private synchronized void inc() {
         // repaint only queues a paint on the event thread, so several ticks can pass per paint;
         // timings that compare against frame count ticks, not paints.
         repaint();
         frame++;
    }
    
     // cred needs to start with n,e,s,w,u,d or c. (north, east, south, west, up, down and centre)
    public boolean drawCredit(Graphics gfx, String[] cred, int subframe) {
        boolean firstCall = false;
        
        if(xpos == null) {
            firstCall = true;
            
            FontMetrics fm = gfx.getFontMetrics();
            
            // Includes element 0, so xpos lines up with cred indexes and the "e" and "w" branches
            // also count it in their leftmost search.
            xpos = new int[cred.length];
            
            for(int i = 0; i < cred.length; i++) {
                // Centres each string in the text area of width width - imageWidth: width 400,
                // imageWidth 100 and a 120-pixel string give x = 150 - 60 = 90.
                xpos[i] = (width - imageWidth) / 2 - fm.stringWidth(cred[i]) / 2;
            }
        }
        _g.setColor(Color.white); 
        
        // Clears only the text area, so the picture to its right stays.
        _g.fillRect(0,0,width - imageWidth, height);
        
        _g.setColor(Color.black);
        
        if (cred[0].equals("u")) {
            
            // The block starts with its top at the bottom edge and rises one pixel per call until
            // the last baseline is above -10.
            if(firstCall)
                offset = height;
            
            // rolling up from the bottom
            for(int i = 1; i < cred.length; i++) {
                y = offset + i*(lineHeight);
                _g.drawString(cred[i], xpos[i], y);
                // is it off the screen
                if (i == cred.length - 1 && y < -10 ) {
                    xpos = null;
                    return true;
                }
            }
            offset--;
            return false;
        }
        else if (cred[0].equals("d")) {
            // Ends at once without drawing.
            xpos = null;
            return true;
        }
        else if (cred[0].equals("c")) {
            
            if(firstCall)
                offset = (height / 2) - ((lineHeight * (cred.length - 1)) / 2);
            
            for(int i = 1; i < cred.length; i++) {
                _g.drawString(cred[i], xpos[i], offset + (i-1) * lineHeight);
            }
            
            // frame was reset when the previous entry finished, so this entry stays until the 51st
            // tick, about 1.3 s at 25 ms.
            if (subframe > 50) {
                xpos = null;
                return true;
            }
            return false;
        }
        else  if (cred[0].equals("n")) {
            
            if(firstCall) {
                offset = (height / 2) - ((lineHeight * (cred.length - 1)) / 2);
                // Starts one line below the bottom edge and climbs one pixel per call.
                y = height + lineHeight;
                count = 0;
            }
            for(int i = 1; i < cred.length; i++) {
                int tmp = y + i*(lineHeight);
                _g.drawString(cred[i], xpos[i], tmp);
                // is it off the screen
                if (i == cred.length - 1 && tmp < -10 ) {
                    xpos = null;
                    return true;
                }
            }
            // pause for a while once the text has reached the middle
            if (y < offset && count < 50) {
                count++;
                return false;
            }
            
            y--;
            return false;
        }
        else if (cred[0].equals("s")) {
            
            if(firstCall) {
                offset = (height / 2) - ((lineHeight * (cred.length - 1)) / 2);
                // Starts above the top edge by one line more than the block height and drops one
                // pixel per call.
                y = -(lineHeight * cred.length);
                count = 0;
            }
            
            for(int i = 1; i < cred.length; i++) {
                int tmp = y + (i-1)*(lineHeight);
                _g.drawString(cred[i], xpos[i], tmp);
                
                // The first line leaves last, so the entry ends when its baseline passes the
                // bottom edge.
                if (i == 1 && tmp > height) {
                    xpos = null;
                    return true;
                }
            }
            
            // Same 50-call hold as "n", taken once y is below the centred offset.
            if (y > offset && count < 50) {
                count++;
                return false;
            }
            
            y++;
            return false;
        }
        else if (cred[0].equals("e")) {
            
            if(firstCall) {
                // find the leftmost pixel
                offset = width;
                // offset becomes the smallest x in xpos, the left edge of the widest string when
                // centred.
                for(int i = 0; i < cred.length; i++) {
                    if(offset > xpos[i]) {
                        offset = xpos[i];
                    }
                }
                // Twice the gap from the area centre to that edge is the widest string's width:
                // area 300 and xpos 50 give travel 200.
                travel = (((width - imageWidth) / 2) - offset)*2;
                y = (height / 2) - ((lineHeight * (cred.length - 1)) / 2);
                // count is the block's current left edge, starting at the text area's right edge
                // and moving left one pixel per call.
                count = (width - imageWidth);
                steps = 0;
            }
            
            for(int i = 1; i < cred.length; i++) {
                int tmp = xpos[i] - offset + count;
                _g.drawString(cred[i], tmp, y + (i-1)*(lineHeight));
                // Only the widest string is tested; the entry ends when its left edge is more than
                // travel pixels left of zero, so it is fully off the left side.
                if (xpos[i] == offset && tmp < -travel) {
                    xpos = null;
                    return true;
                }
            }
            // Once the block passes just left of its centred position, steps holds it there for 50
            // calls.
            if (count < offset && steps < 50) {
                steps++;
            }
            else {
                count--;
            }
            return false;
            
        }
        else if (cred[0].equals("w")) {
            
            if(firstCall) {
                // find the leftmost pixel
                offset = width;
                for(int i = 0; i < cred.length; i++) {
                    if(offset > xpos[i]) {
                        offset = xpos[i];
                    }
                }
                travel = (((width - imageWidth) / 2) - offset)*2;
                y = (height / 2) - ((lineHeight * (cred.length - 1)) / 2);
                // Starts one travel width left of zero, fully hidden, and moves right one pixel
                // per call.
                count = -travel;
                steps = 0;
            }
            
            for(int i = 1; i < cred.length; i++) {
                int tmp = (xpos[i] - offset) + count;
                _g.drawString(cred[i], tmp, y + (i-1)*(lineHeight));
                // Ends once the widest string's left edge passes the text area's right edge.
                if (xpos[i] == offset && tmp > width - imageWidth) {
                    xpos = null;
                    return true;
                }
            }
            if (count > offset && steps < 50) {
                steps++;
            }
            else {
                count++;
            }
            return false;
            
        }
        
        // Any other code ends the entry at once.
        return true;
    }
    
  
    /**
     * Each call advances the current phase one step in _buffer and then copies the whole buffer to
     * the screen.
     */
    public void paint(Graphics graphics) {
        
        super.paint(graphics);
        
        // Buffer and size are captured once; width and height stay fixed afterwards.
        if(_buffer == null) {
            _buffer = createImage(getSize().width, getSize().height);
            _g = _buffer.getGraphics();
            width = getSize().width;
            height = getSize().height;
        }
        
        
        // Phase 0 clears the buffer to the panel background and moves on in a single paint.
        if(group == 0) {
            _g.setColor(getBackground());
            _g.fillRect(0,0,width, height);
            group++;
            frame = 0;
        }
        else if(group == 1) {
            
            if (first) {
                
                // Decoded again on each run of the sequence, since first is set when it restarts.
                icon = new ImageIcon(decode(imageData1 + imageData2 + imageData3 + imageData4
                        + imageData5 + imageData6 + imageData7 + imageData8 + imageData9
                        + imageData10 + imageData11 + imageData12 + imageData13 + imageData14
                        + imageData15 + imageData16 + imageData17 + imageData18 + imageData19));
                    
                image = icon.getImage();
                
                // The picture's width fixes the text area used by later phases; lineHeight holds
                // its height until phase 3 replaces it.
                imageWidth = image.getWidth(null);
                lineHeight = image.getHeight(null);

                // offset is the picture's resting x at the right edge; pos is its current x,
                // starting just off screen.
                offset = (width - imageWidth);
                pos = width;
                first = false;
                _g.setColor(Color.white);
            }
            
            // With width 400 and a 100-pixel picture, pos goes from 400 to 299 over 101 paints
            // before this passes; repaint asks for the next paint without waiting for a tick.
            if (pos < offset) {
                group++;
                frame = 0;
                first = true;
                repaint();
                return;
            }
            
            pos -= 1;
            // Whiting from pos to the right edge first erases the column the picture moved off.
            _g.fillRect(pos, 0, width - pos, height);
            _g.drawImage(image, pos, 0, null);
            
        }
        else if (group == 2) {
            
            // Whites the text area from the top down two pixels per tick; with height 300 it ends
            // at frame 151.
            y = (int)frame * 2;
            _g.setColor(Color.white);
            _g.fillRect(0,0,width - imageWidth, y);
            
            if (y > height) {
                group++;
                frame = 0;
            }
        }
        else if (group == 3)  {
            
            if (first) {
                // Clipping to the text area keeps sideways entries off the picture; the clip is
                // lifted when phase 3 ends.
                _g.clipRect(0, 0, width - imageWidth, height);
                FontMetrics fm = graphics.getFontMetrics();
                xpos = null;
                
                // The height comes from the screen Graphics' font, while drawCredit measures
                // widths on _g.
                lineHeight = (fm.getAscent() + fm.getDescent());
                // pos now indexes credits.
                pos = 0;
                
                first = false;
            }
            
            // frame serves as the entry's own tick count and is reset after each entry.
            if (drawCredit(_g, credits[pos], (int)frame)) {
                pos++;
                frame = 0;
                if (pos >= credits.length) {
                    group++;
                    frame = 0;
                    first = true;
                    _g.setClip(0, 0, width, height);
                }
            }
            
        }
        else if(group == 4) {
            
        if (first) {
                
                first = false;
                // Restores the phase 1 picture's size, which phase 3 overwrote, before image is
                // replaced.
                imageWidth = image.getWidth(null);
                lineHeight = image.getHeight(null);
                
                icon = new ImageIcon(decode(endImageData));
                    
                image = icon.getImage();
                
                // offset and pos now hold the new picture's width and height; y counts copies
                // drawn.
                offset = image.getWidth(null);
                pos = image.getHeight(null);
                y = 0;
            }
            
            // frame is not reset between copies, so they appear after ticks 1, 31 and 61, and the
            // phase ends after tick 91.
            if (frame>y*30){
                
                switch(y) {
                    
                    case 0:{
                        // The copies zigzag: two widths left of the picture, then one width left
                        // and one height lower, then two widths left and two heights lower.
                        _g.drawImage(image, width - imageWidth - offset*2, 10, null);
                        y++;
                        break;
                    }
                    
                    case 1: {
                        _g.drawImage(image, width - imageWidth - offset, 10+pos, null);
                        y++;
                        break;
                    }
                    
                    case 2: {
                        _g.drawImage(image, width - imageWidth - offset*2, 10+pos*2, null);
                        y++;
                        break;
                    }

                    default: {
                        group++;
                        frame = 0;
                        first = true;
                        break;
                    }
                    
                }
                
            }
            
            
        }
        else if (group == 5) {
            
            if (first) {
                first = false;
                // The scratch fields now hold the x, y, width and height of a red rectangle
                // starting 1 by 1 at the centre.
                imageWidth = width / 2;
                lineHeight = height / 2;
                offset = 1;
                pos = 1;
                
                _g.setColor(Color.red);
            }


            
            // It grows 2 pixels per side each paint until x and y both reach zero; a 400 by 300
            // panel takes 100 drawing paints, y going negative after 75.
            if (imageWidth <= 0 && lineHeight <= 0) {
                group++;
                frame = 0;
                first = true;
            }
            else {
                _g.fillRect(imageWidth, lineHeight, offset, pos);
                imageWidth -= 2;
                lineHeight -= 2;
                offset += 4;
                pos += 4;
                
            }
            
        }
        else {
            // The loop is not stopped here, so the next tick replays the sequence from phase 0.
            group = 0;
            frame = 0;
            first = true;
            fireActionEvent();
        }

        // Skipped only by phase 1's last paint, which returns early.
        graphics.drawImage(_buffer, 0, 0, null);
        
        
        
    }
    
    // two letters per byte, each letter 'A'..'P' giving one nibble, high nibble first
    private byte[] decode(String image) {
        byte hi, lo;
        // Output is half the input length; an odd-length string throws
        // StringIndexOutOfBoundsException at the final charAt.
        byte[] bytes = new byte[image.length() / 2];
        for (int i = 0; i < image.length(); i+=2) {
            hi = (byte)(image.charAt(i + 0));
            // Subtracting 65, the code of 'A', maps 'A'..'P' to 0..15; "PA" gives 15 and 0, so
            // 0xF0, stored as byte -16.
            hi -= 65;
            lo = (byte)(image.charAt(i + 1));
            lo -= 65;
            hi = (byte)(hi << 4);
            hi = (byte)(hi | lo);
            bytes[i/2] = hi;
        }
        return bytes;
    }
    
    public void addActionListener(ActionListener listener) {
        // The same listener can be added twice and is then notified twice.
        if(_listeners == null)
            _listeners = new Vector();
        _listeners.addElement(listener);
    }
    
    public void removeActionListener(ActionListener listener) {
        // removeElement drops only the first matching registration.
        if(_listeners != null)
            _listeners.removeElement(listener);
    }
    
    /**
     * One END event is shared by all listeners. Walking from the end calls the latest listener
     * first and lets a listener remove itself without others being skipped.
     */
    protected void fireActionEvent() {
        
        if(_listeners != null) {
            ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "END");
            
            for(int i = _listeners.size() - 1; i >= 0; i--) {
                ((ActionListener)_listeners.elementAt(i)).actionPerformed(ae);
                
            }
        }
    }
    
    
}
