package com.velvedex.wave.fvbuilder;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.struts.util.LabelValueBean;

public final class WebtopUser 
{
    public WebtopUser() 
    {
    }
    
    public WebtopUser(String username) 
    {
        this.username = username;
    }
    
    private String username = null;
    private String role = "";
    private String userGlobalFilter = "";
    private String userGlobalView = "";

    private List filtertypes = null;
    private List viewtypes = null;

    /**
     * Builds an English language, UK country locale from the two constants' language and country.
     */
    private Locale locale = new Locale(Locale.ENGLISH.getLanguage(), 
                                       Locale.UK.getCountry());

    private DoubleCallBypass filterBypass = new DoubleCallBypass();
    private DoubleCallBypass viewBypass = new DoubleCallBypass();


    public void setFilterTypeChange(boolean change) {
        // Forces the next two getFiltertypes calls to return the list already held, without
        // rebuilding it.
        filterBypass.setTypeChange(change);
    }
    
    public void setViewTypeChange(boolean change) {
        viewBypass.setTypeChange(change);
    }
    
    
    /**
     * Set the locale.
     * @param locale  Holds the useful value.
     */
    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    /**
     * Get the locale from the bean.
     * @return  Holds the useful value.
     */
    public Locale getLocale()
    {
        return  locale;
    }

    /**
     * Return the user role.
     */
    public String getRole()
    {
        return  role;
    }   // getRole

    /**
     * Set the user role.
     */
    public void setRole(String role)
    {
        this.role = role;
    }   // setRole

    /**
     * Returns the username.
     */
    public String getUsername()
    {
        return  username;
    }   // getUsername

    /**
     * Return Filter types.
     */
    public List getFiltertypes()
    {
        // The list is rebuilt only when the bypass allows it, so it can still be null if the
        // bypass answers true before any build has happened.
        if (!filterBypass.doubleCall()) 
        {
            filtertypes = new ArrayList();
            NCWTranslator translator =  NCWTranslatorFactory.getInstance().getTranslator(locale, "filterviewbuilder");
            // Return a collection object to hold the filter types.
            String myFilter = translator.str("filter.type.user", "My Filters");
            // The label is translated, but the value stays the fixed English text so that it
            // compares the same in every locale.
            filtertypes.add(new LabelValueBean(myFilter, "My Filters"));
            String globalFilter = translator.str("filter.type.global", "Global Filters");
            filtertypes.add(new LabelValueBean(globalFilter, "Global Filters"));
            if(role.equals("admin")) 
            {
                String users[] = getUsers();
                for(int i = 0; i < users.length; i++) 
                {
                    // An admin gets one entry per other user; a null username lists every user.
                    if(!users[i].equals(username)) 
                    {
                        String otherUserFilter = translator.format("filter.type.otheruser", "{0}''s Filters", new Object[] { users[i] });
                        // The value is the user name followed by "'s Filters", whatever the
                        // translated label says.
                        filtertypes.add(new LabelValueBean(otherUserFilter, users[i] + "'s Filters"));
                    }
                }
            }
        } 
        
        return  filtertypes;
        
    }   // getFiltertypes
    
    
    /**
     * Return View types.
     */
    public List getViewtypes()
    {
        // This follows the same bypass rule as getFiltertypes, using its own counter state.
        if (!viewBypass.doubleCall())  
        {
            viewtypes = new ArrayList();
            NCWTranslator translator =  NCWTranslatorFactory.getInstance().getTranslator(locale, "filterviewbuilder");
            String myView = translator.str("view.type.user", "My Views");
            viewtypes.add(new LabelValueBean(myView, "My Views"));
            String globalView = translator.str("view.type.global", "Global Views");
            viewtypes.add(new LabelValueBean(globalView, "Global Views"));
            if (role.equals("admin")) 
            {
                String tmpStrArr[] = getUsers();
                for (int i = 0; i < tmpStrArr.length; i++) 
                {
                    if (!tmpStrArr[i].equals(username))
                    {
                        String otherUserView = translator.format("view.type.otheruser", "{0}''s Views", new Object[] { tmpStrArr[i] });
                        viewtypes.add(new LabelValueBean(otherUserView, tmpStrArr[i] + "'s Views"));
                    }
                }
            }
        } 
        
        return  viewtypes;
        
    }   // getViewtypes

    /**
     * Returns the sorted user names.
     */
    public String[] getUsers()
    {
        // Uses the JVM default locale for the Users translator, while the sort below uses the
        // user's own locale.
        NCWTranslator translator =  NCWTranslatorFactory.getInstance().getTranslator(Locale.getDefault(), "Users");
        String[] tmp = UserBox.getInstance().getUsers(translator);
        // Strip any bracketed suffix from the user names.
        for(int i = 0; i < tmp.length; i++) 
        {
            int idx = tmp[i].indexOf("[");
            if(idx != -1) 
            {
                // For example, "bob [x]" becomes "bob".
                tmp[i] = tmp[i].substring(0, idx).trim();
            }
        }
        return  Utility.sortStringArray(tmp, locale);
    }   // getUsers

    public String[] getAcls()
    {
        return  Utility.sortStringArray(ACLManager.getInstance().getAcls(), locale);
    }   // getAcls

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("WebtopUser[");
        sb.append("username=");
        sb.append(username);
        sb.append(", role=");
        sb.append(role);
        sb.append(", locale=");
        sb.append(locale);
        sb.append("]");
        return  sb.toString();
    }   // toString

  /**
   * Decides whether a getter may reuse the list it built last time instead of building it again.
   * Without a type change the answers alternate false, true, false, and so on. After
   * setTypeChange(true) the next two calls return true and the flag then clears itself.
   */
  class DoubleCallBypass 
{
    // Variables
    private final static int STRUTS_DOUBLE_CALL = 2;
    private boolean _typesLoaded = false;
    private boolean _typeChange = false;
    private int _typesLoadCounter = 0;
    
    /**
     * Enable/disable double call bypass.
     *
     * This property works like a pressure activated flag. If it is set,
     * it forces the bypass technique to kick in for the next two calls.
     *
     * @param change to turn on/off typechange.
     */
    void setTypeChange(boolean change) 
    {
        _typeChange = change;
    }
    
    /**
     * @return if the next call is a double.
     */
    boolean doubleCall() 
    {
        if(_typeChange) 
        {
            _typesLoadCounter++;
            // With STRUTS_DOUBLE_CALL at 2, the counter reaches 2 on the second call and both the
            // counter and the flag reset.
            if(_typesLoadCounter >= STRUTS_DOUBLE_CALL) 
            {
                _typeChange = false;
                _typesLoadCounter = 0; // reset counter to 0.
            }
            return true; // a double call will occur after a setXX
        } 
        else
            if(!_typesLoaded) 
            {
                _typesLoaded = true; // flip flag.
                return false;
            } 
            else 
            { // this is a straight getX w/o setting.
                // Flipping back means the following plain call rebuilds the list.
                _typesLoaded = false; // flip flag.
                return true;
            }
    }
}   // inner class DoubleCallBypass

    /**
     * Returns the user global filter.
     */
    public String getUserGlobalFilter()
    {
        return userGlobalFilter;
    }

    /**
     * set userGlobal Filter.
     * @param userGlobalFilter
     */
    public void setUserGlobalFilter(String userGlobalFilter)
    {
        this.userGlobalFilter = userGlobalFilter;
    }

    /**
     * return user global view.
     */
    public String getUserGlobalView()
    {
        return userGlobalView;
    }

    /**
     * set userGlobal View.
     * @param userGlobalView
     */
    public void setUserGlobalView(String userGlobalView)
    {
        this.userGlobalView = userGlobalView;
    }
}   // public final class WebtopUser
