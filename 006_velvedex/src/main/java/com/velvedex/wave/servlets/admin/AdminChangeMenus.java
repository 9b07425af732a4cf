package com.velvedex.wave.servlets.admin;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.menus.AddNewMenuRequest;
import com.velvedex.wave.menus.MenuChangeResponse;
import com.velvedex.wave.menus.MenuDescription;
import com.velvedex.wave.menus.MenuItem;
import com.velvedex.wave.menus.MenuItemSubMenu;
import com.velvedex.wave.menus.MenuItemTool;
import com.velvedex.wave.menus.ModifyExistingMenuRequest;
import com.velvedex.wave.menus.NoSuchMenuException;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.tools.ToolBox;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the menu add and modify pages and of the menu item dialog: draws the menu form and turns
 * a posted form into a change request for the MenuBox.
 *
 * The form posts the menu as "menuname", "label" and "mnemonic", and its items as the values of
 * the "items" list, each "type TAB name TAB label TAB mnemonic TAB shortcut" (type tool, menu or
 * separator), in menu order.
 */
public abstract class AdminChangeMenus extends AdminMenus
{
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    protected static final String _ITEM_SEPARATOR = "\t";
    /**
     * The value of the mnemonic option meaning "no mnemonic"; it is written to the form and mapped
     * back to "" on post.
     */
    protected static final String _NO_MNEMONIC = "<none>";

    /**
     * Builds the menu from the form and asks the MenuBox to add it (type 0) or change it (any
     * other type). The MenuBox refuses a new menu whose name is taken.
     */
    protected MenuChangeResponse doUpdateRequest(HttpServletRequest req, int type)
    {
        // trim turns a missing parameter into "", so a form without menuname builds a menu with an
        // empty name, not a null one.
        MenuDescription menu = new MenuDescription(trim(req.getParameter("menuname")));
        menu.setLabel(trim(req.getParameter("label")));
        String mnemonic = trim(req.getParameter("mnemonic"));
        menu.setMnemonic(_NO_MNEMONIC.equals(mnemonic) ? "" : mnemonic);
        // A post without any "items" value gives null, which getContent turns into empty content.
        menu.setContent(getContent(req.getParameterValues("items")));

        // Only type 0 adds; 1, or any other number, modifies.
        if (type == 0)
            return _menuBox.handleChangeRequest(new AddNewMenuRequest(menu));
        return _menuBox.handleChangeRequest(new ModifyExistingMenuRequest(menu));
    }

    /**
     * The menu's items as menu definition text, one item after another.
     */
    protected String getContent(String[] items)
    {
        StringBuffer content = new StringBuffer();
        // No items give empty content, so the saved menu has no items.
        if (items == null)
            return "";
        WAVEDataStorer storer = new WAVEDataStorer();
        for (int i = 0; i < items.length; i++)
        {
            // The four added TABs, together with split's limit of -1, ensure at least five parts
            // and keep empty trailing fields; e.g. "menu\tTools" splits into menu, Tools and four
            // empty strings.
            String[] parts = (items[i] + _ITEM_SEPARATOR + _ITEM_SEPARATOR + _ITEM_SEPARATOR + _ITEM_SEPARATOR)
                .split(_ITEM_SEPARATOR, -1);
            Nova item = new Nova(parts[0]);
            // The first field picks the kind of item; a kind that is neither tool nor menu becomes
            // a separator.
            if (MenuItem.TOOL.equals(parts[0]))
            {
                item.setProperty("name", parts[1]);
                item.setProperty("label", parts[2].length() == 0 ? parts[1] : parts[2]);
                item.setProperty("mnemonic", _NO_MNEMONIC.equals(parts[3]) ? "" : parts[3]);
                item.setProperty("shortcut", parts[4]);
            }
            else if (MenuItem.MENU.equals(parts[0]))
            {
                // A submenu item keeps only its name; any label, mnemonic or shortcut fields are
                // ignored.
                item.setProperty("name", parts[1]);
            }
            else
            {
                // An unknown or empty type is replaced by a new separator, dropping any fields it
                // carried.
                item = new Nova(MenuItem.SEPARATOR);
            }
            // Each stored item is appended straight after the last, with nothing added between
            // them.
            content.append(storer.storeString(item));
        }
        return content.toString();
    }

    /**
     * A menu made from the page of another menu ("callbackmenuname") is added to that menu as a
     * submenu, unless it is there already.
     */
    protected void handleCallBack(HttpServletRequest req)
    {
        String parent = req.getParameter("callbackmenuname");
        String menuName = trim(req.getParameter("menuname"));
        // Nothing is linked when the page was not opened from another menu, or when the parent is
        // the menu itself, which would make it its own submenu.
        if (parent == null || parent.length() == 0 || parent.equals(menuName))
            return;
        try
        {
            List items = getMenuDescription(parent).getMenuItems();
            for (Iterator it = items.iterator(); it.hasNext();)
            {
                Object item = it.next();
                // A parent that already has a submenu item of this name is left as it is, so
                // posting again adds no duplicate.
                if (item instanceof MenuItemSubMenu && menuName.equals(((MenuItemSubMenu) item).getName()))
                    return;
            }
            _menuBox.addSubMenu(parent, menuName);
        }
        catch (NoSuchMenuException nsme)
        {
            // A parent that does not exist is only logged at debug level 1; the menu just saved
            // stays saved.
            Utility.debug(1, "AdminChangeMenus: no menu " + parent + " to add " + menuName + " to");
        }
    }

    protected MenuDescription getMenuDescription(String menuName) throws NoSuchMenuException
    {
        return _menuBox.getMenuDescription(menuName);
    }

    /**
     * Tells the user the menu was saved and leads back to the menu list.
     */
    protected void doSuccessfulPage(String menuName, boolean added, HttpServletResponse res, Locale locale)
        throws IOException
    {
        NCWTranslator translator = _tranFactory.getTranslator(locale, "adminchangemenus");
        // The content type is set before getWriter, so it takes effect for this page.
        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        String title = translator.str("page.title.menuseditor", "Menus Editor");
        String[] styleSheets = { "/Admin/stylesheets/menus/menuchange.css" };
        pageHeading(out, title, null, null, null, null, styleSheets);
        out.println("<body>");
        doPageHead(out, title, null);
        // The name is escaped because it is placed inside the HTML message.
        Object[] args = { Utility.convertToEntities(menuName) };
        // The OK button submits a GET to the parent directory of this page's URL.
        out.println("<form name=\"menusaved\" action=\"../\" method=\"GET\"><center><h3>");
        out.println(added ? translator.format("menu.created", "The menu \"{0}\" has been created.", args)
            : translator.format("menu.modified", "The menu \"{0}\" has been modified.", args));
        out.println("</h3><input type=\"submit\" value=\"" + translator.str("printbutton.ok", "Ok") + "\">");
        out.println("</center></form></body></html>");
        out.close();
    }

    /**
     * The page's script: the mnemonic choices follow the label.
     */
    protected String getScript(MenuDescription menu, HttpServletRequest req)
    {
        StringBuffer buffer = new StringBuffer();
        getAdjustMnemonics(buffer);
        return buffer.toString();
    }

    /**
     * Draws the menu form: name, label, mnemonic, the item list with the tools and menus that can
     * be added to it, and the OK and Cancel buttons. A new menu (add) has an editable name. A
     * non-null message is a table cell shown above the form.
     */
    protected void drawMenuFormComponents(HttpServletRequest req, PrintWriter out, MenuDescription menu,
                                          boolean add, String message)
    {
        // Needs an existing session, since the result of getSession(false) is used without a null
        // check.
        Locale locale = (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "adminchangemenus");
        // A null menu, or null fields, give empty strings, so a new menu's form starts blank.
        String name = menu == null || menu.getName() == null ? "" : menu.getName();
        String label = menu == null || menu.getLabel() == null ? "" : menu.getLabel();
        String callback = req.getParameter("callbackmenuname");

        out.println("<body onload=\"NCOWebtopInit();\">");
        out.println("<form name=\"menu\" action=\"./\" method=\"POST\">");
        // 0 marks an added menu and 1 a modified one.
        out.println("<input type=\"hidden\" name=\"operationType\" value=\"" + (add ? "0" : "1") + "\">");
        out.println("<input type=\"hidden\" name=\"editmenuname\" value=\"\">");
        // Carries the parent menu through the post, so handleCallBack can link the new menu to it.
        out.println("<input type=\"hidden\" name=\"callbackmenuname\" value=\""
            + Utility.convertToEntities(callback == null ? "" : callback) + "\">");
        printHoldingTable(out, null);
        if (message != null)
            out.println("<tr>" + message + "</tr>");

        out.println("<tr><td><table class=\"bordersegmentTable\" width=\"100%\" border=\"2\">");
        out.println("<tr><td class=\"bordersegmentheader\">" + translator.str("menu.name", "Name") + "</td><td>");
        // Only a new menu gets an editable name; when modifying, the name is posted from a hidden
        // field and shown as plain text.
        if (add)
            out.println("<input class=\"textfield\" type=\"text\" size=\"20\" name=\"menuname\" value=\""
                + Utility.convertToEntities(name) + "\">");
        else
            out.println("<input type=\"hidden\" name=\"menuname\" value=\"" + Utility.convertToEntities(name) + "\">"
                + Utility.convertToEntities(name));
        out.println("</td></tr>");
        out.println("<tr><td class=\"bordersegmentheader\">" + translator.str("menu.label", "Label") + "</td><td>");
        out.println("<input class=\"textfield\" type=\"text\" size=\"20\" name=\"label\" onChange=\"adjustMnemonics();\" value=\""
            + Utility.convertToEntities(label) + "\"></td></tr>");
        out.println("<tr><td class=\"bordersegmentheader\">" + translator.str("menu.mnemonic", "Mnemonic") + "</td><td>");
        // A copy is made with the null-safe name and label; a null menu gives a null mnemonic, so
        // no character option is marked selected.
        MenuDescription labelled = new MenuDescription(name);
        labelled.setLabel(label);
        labelled.setMnemonic(menu == null ? null : menu.getMnemonic());
        writeMnemonicOptions(out, labelled, "135", translator);
        out.println("</td></tr></table></td></tr>");

        out.println("<tr><td><table class=\"bordersegmentTable\" width=\"100%\" border=\"2\"><tr><td>");
        out.println(translator.str("menu.items", "Menu items") + "<br>");
        out.println("<select name=\"items\" multiple size=\"" + getFormSelectSize() + "\" style=\"width:"
            + getFormSelectWidth() + ";\">");
        // Each existing item becomes an option whose value uses the TAB format that getContent
        // reads.
        List items = menu == null ? null : menu.getMenuItems();
        if (items != null)
        {
            for (Iterator it = items.iterator(); it.hasNext();)
                printItemOption(out, (MenuItem) it.next());
        }
        out.println("</select></td><td valign=\"top\">");
        printItemButton(out, translator.str("button.item.up", "Move Up"), "NCOWebtopMoveItem(-1);");
        printItemButton(out, translator.str("button.item.down", "Move Down"), "NCOWebtopMoveItem(1);");
        printItemButton(out, translator.str("button.item.remove", "Remove"), "NCOWebtopRemoveItem();");
        printItemButton(out, translator.str("button.item.rename", "Rename Tool"), "NCOWebtopRenameItem();");
        printItemButton(out, translator.str("button.item.edit", "Edit Submenu"), "NCOWebtopEditSubMenu();");
        printItemButton(out, translator.str("button.item.separator", "Add Separator"), "NCOWebtopAddSeparator();");
        printItemButton(out, translator.str("button.item.newmenu", "New Submenu"), "NCOWebtopNewSubMenu();");
        out.println("<br><select name=\"toolchoice\">");
        // Tools and menus are offered in sorted order.
        String[] tools = Utility.sortStringArray(ToolBox.getInstance().getToolNames());
        for (int i = 0; i < tools.length; i++)
            out.println("<option value=\"" + Utility.convertToEntities(tools[i]) + "\">"
                + Utility.convertToEntities(tools[i]) + "</option>");
        out.println("</select>");
        printItemButton(out, translator.str("button.item.addtool", "Add Tool"), "NCOWebtopAddTool();");
        out.println("<br><select name=\"menuchoice\">");
        String[] menus = Utility.sortStringArray(_menuBox.getMenus());
        for (int i = 0; i < menus.length; i++)
        {
            // The menu being edited is left out of its own choice list, so it cannot be added to
            // itself; a new menu's name is "", so nothing is left out for it.
            if (!menus[i].equals(name))
                out.println("<option value=\"" + Utility.convertToEntities(menus[i]) + "\">"
                    + Utility.convertToEntities(menus[i]) + "</option>");
        }
        out.println("</select>");
        printItemButton(out, translator.str("button.item.addmenu", "Add Submenu"), "NCOWebtopAddSubMenu();");
        out.println("</td></tr></table></td></tr>");

        // The overload below turns the locale into the adminchangemenus translator for the button
        // labels.
        printOKAndCancelButtons(out, null, true, locale);
        closeForm(out);
        closeHoldingTable(out);
        // The writer is closed here, so this method must be the last thing that writes the page.
        out.println("</form></body></html>");
        out.close();
    }

    private void printItemOption(PrintWriter out, MenuItem item)
    {
        // The defaults describe a separator, so any item that is neither a tool nor a submenu is
        // shown as a dashed line.
        String value = MenuItem.SEPARATOR;
        String text = "----------";
        if (item instanceof MenuItemTool)
        {
            MenuItemTool tool = (MenuItemTool) item;
            text = tool.getLabel();
            // A tool option carries all five fields, so posting it again keeps its label, mnemonic
            // and shortcut.
            value = MenuItem.TOOL + _ITEM_SEPARATOR + tool.getName() + _ITEM_SEPARATOR + text
                + _ITEM_SEPARATOR + tool.getMnemonic() + _ITEM_SEPARATOR + tool.getShortCut();
        }
        else if (item instanceof MenuItemSubMenu)
        {
            // A submenu option has only two fields, and getContent pads the rest.
            value = MenuItem.MENU + _ITEM_SEPARATOR + ((MenuItemSubMenu) item).getName();
            // The " >" suffix marks a submenu in the item list.
            text = ((MenuItemSubMenu) item).getLabel() + " >";
        }
        out.println("<option value=\"" + Utility.convertToEntities(value) + "\">" + Utility.convertToEntities(text)
            + "</option>");
    }

    private void printItemButton(PrintWriter out, String label, String onClick)
    {
        out.println("<input type=\"button\" class=\"itemButton\" value=\"" + label + "\" onclick=\"" + onClick
            + "\"><br>");
    }

    /**
     * The mnemonic choice: "&lt;none&gt;" and each character of the menu's label once, the
     * menu's mnemonic selected.
     */
    protected void writeMnemonicOptions(PrintWriter out, MenuDescription menu, String widthPx, NCWTranslator translator)
    {
        String label = menu.getLabel() == null ? "" : menu.getLabel();
        String mnemonic = menu.getMnemonic() == null ? "" : menu.getMnemonic();
        out.println("<select name=\"mnemonic\" style=\"width:" + widthPx + "px;\">");
        out.println("<option value=\"" + Utility.convertToEntities(_NO_MNEMONIC) + "\">"
            + Utility.convertToEntities(_NO_MNEMONIC) + "</option>");
        // seen holds the characters already offered, so each appears once; e.g. label "Alarm"
        // offers A, l, a, r and m, because the check is case-sensitive, and mnemonic "a" selects
        // only "A", because chosen blocks any later match.
        String seen = "";
        boolean chosen = false;
        for (int i = 0; i < label.length(); i++)
        {
            String c = label.substring(i, i + 1);
            if (seen.indexOf(c) != -1)
                continue;
            seen += c;
            boolean select = !chosen && c.equalsIgnoreCase(mnemonic);
            chosen |= select;
            out.println("<option value=\"" + Utility.convertToEntities(c) + "\"" + (select ? " selected" : "") + ">"
                + Utility.convertToEntities(c) + "</option>");
        }
        out.println("</select>");
    }

    /**
     * Opens the table that holds the rows of a menu page; width null is the whole page.
     */
    protected void printHoldingTable(PrintWriter out, String width)
    {
        // The rows of the menu page are written into this table, so closeHoldingTable must follow
        // them.
        out.println("<table border=\"0\" cellpadding=\"2\" cellspacing=\"0\" width=\""
            + (width == null ? "100%" : width) + "\">");
    }

    protected void closeHoldingTable(PrintWriter out)
    {
        out.println("</table>");
    }

    /**
     * Ends the form's contents with the hidden "Op" field that the OK script sets.
     */
    protected void closeForm(PrintWriter out)
    {
        // Written as a table row, so it has to come before closeHoldingTable.
        out.println("<tr><td><input type=\"hidden\" name=\"Op\" value=\"\"></td></tr>");
    }

    /**
     * The OK and Cancel row of NCOAdminServlet; the menu pages always have both, of the class
     * "okCancelButton".
     */
    protected void printOKAndCancelButtons(PrintWriter out, String buttonClass, boolean cancel, Locale locale)
    {
        // buttonClass and cancel are not passed on; the inherited two-argument version draws the
        // row with this translator.
        printOKAndCancelButtons(out, _tranFactory.getTranslator(locale, "adminchangemenus"));
    }

    private static String trim(String value)
    {
        // A missing parameter becomes "" and surrounding blanks are dropped, so "  Tools " is read
        // as "Tools".
        return value == null ? "" : value.trim();
    }
}
