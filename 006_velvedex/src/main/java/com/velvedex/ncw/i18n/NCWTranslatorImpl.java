/*
 * Resolves localized strings for one locale and resource name: each constructor fixes the locale
 * and fetches the bundle once, then str falls back to a default on failure and format uses that
 * text as a MessageFormat pattern.
 */
package com.velvedex.ncw.i18n;

import com.velvedex.wave.utility.ResourceBundleManager;
import com.velvedex.wave.utility.ResourceBundleSource;
import com.velvedex.wave.utility.Utility;

import java.text.MessageFormat;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class NCWTranslatorImpl extends NCWTranslator {

    ResourceBundleSource bundle =null;

    public NCWTranslatorImpl(Locale locale,String resourceName) {

        try {
            if (locale ==null) {
                locale=DEFAULT_LOCALE;
            }
            _locale=locale;
            bundle=ResourceBundleManager.getInstance().getResourceBundleSource(resourceName,_locale);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public NCWTranslatorImpl(HttpServletRequest req,String resourceName) {
        Object locale=req.getParameter("login.locale");
        if (locale!=null && ((String)locale).length()>0) {
            // Splits at most three ways, so "fr_CA" gives Locale("fr","CA","").
            String[] parts=((String)locale).split("_",3);
            locale=new Locale(parts[0],(parts.length>1)?parts[1]:"",(parts.length>2)?parts[2]:"");
        }
        // An empty parameter leaves the String in place, so the instanceof test replaces it with
        // the default.
        if (locale==null || !(locale instanceof Locale)) {
            locale=DEFAULT_LOCALE;
        }
        _locale=(Locale)locale;
        bundle=ResourceBundleManager.getInstance().getResourceBundleSource(resourceName,_locale);
    }


    public String str(String key) {
        // The key doubles as the default, so a missing key returns the key itself.
        return str(key,key);
    }

    public String str(String key,String defaultValue) {
        String result=defaultValue;
        try {
            result=bundle.getString(key);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        if (result ==null) {
            result=defaultValue;
        }
        if ("".equals(result)) {
            result=defaultValue;
        }
        return result;
    }

    public String format(String key,Object[] parms) {
        MessageFormat mf=new MessageFormat(str(key));
        return mf.format(parms);
    }

    public String format(String key, String defaultValue, Object[] parms) {
        MessageFormat mf=new MessageFormat(str(key,defaultValue));
        return mf.format(parms);
    }

}
