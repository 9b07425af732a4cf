/*
 * Represents a web-top user by name, role and locale, and builds the lists of filter and view
 * category labels shown for that user. Both label lists start with a personal entry and a global
 * entry. When the role is "admin", they also get one entry per other user, with names taken from
 * getUsers. getUsers asks UserBox for the user names and cuts each one at its first bracket.
 */
package com.velvedex.wave.fvbuilder;

import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.UserBox;

import java.util.Locale;
import java.util.Vector;

public final class WebtopUser {
    public WebtopUser() { }
    public WebtopUser(String username) {
      this.username = username;
    }

    /**
     * Stays null when the no-argument constructor is used, since no setter exists.
     */
    private String username = null;
    private String role = "";
    private String[] filtertypes = null;
    private String[] viewtypes = null;
    /**
     * Builds the locale from the language and country of two constants, so it equals Locale.UK.
     */
    private Locale locale = new Locale( Locale.ENGLISH.getLanguage(), Locale.UK.getCountry() );

    public void setLocale(Locale locale) {
      this.locale = locale;
    }

    public Locale getLocale() {
      return locale;
    }

    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }

    public String getUsername() { return username; } 

    /**
     * Example: with role "admin", username "alice" and users {"alice","bob"}, the result is {"My
     * Filters","Global Filters","bob's Filters"}. Any other role gets only the first two entries.
     */
    public String[] getFiltertypes() {
      Vector type = new Vector();
      type.add("My Filters");
      type.add("Global Filters");
      String[] users = getUsers();
      // Needs a non-null role; with the username null (no-argument constructor) every user is listed.
      if ( role.equals("admin") ) {
        for ( int i = 0; i < users.length; i++ ) {
          if ( !users[i].equals( username ) )
            type.add(users[i] + "'s Filters");
        }
      }
      // The field is rebuilt and overwritten on each call and is not read anywhere else in the
      // class.
      filtertypes = (String[]) type.toArray( new String[type.size()] );
      return filtertypes;
    }

    /**
     * Mirrors getFiltertypes, with "Views" labels in place of "Filters".
     */
    public String[] getViewtypes() {
      Vector type = new Vector();
      type.add("My Views");
      type.add("Global Views");
      String[] users = getUsers();
      if ( role.equals("admin") ) {
        for ( int i = 0; i < users.length; i++ ) {
          if ( !users[i].equals( username ) )
            type.add(users[i] + "'s Views");
        }
      }
      viewtypes = (String[]) type.toArray( new String[type.size()] );
      return viewtypes;
    }

    public String[] getUsers() {
      // strip any bracketed suffix from the user names
      String[] result = UserBox.getInstance().getUsers(NCWTranslatorFactory.getInstance().getTranslator(Locale.getDefault(), "Users"));
      for (int i = 0; i < result.length; i++) {
        // Only the first "[" counts, so "bob [x] [y]" becomes "bob". Names without a bracket are
        // left untouched.
        int idx = result[i].indexOf("[");
        if (idx != -1)
          result[i] = result[i].substring(0, idx).trim();
      }
      return result;
    }

    public String[] getAcls() {
      return ACLManager.getInstance().getAcls();
    }

    public String toString() {
      StringBuffer sb = new StringBuffer("WebtopUser[");
      sb.append("username=");
      sb.append(username);
      sb.append(", role=");
      sb.append(role);
      sb.append(", locale=");
      sb.append(locale);
      sb.append("]");
      return sb.toString();
    }
}
