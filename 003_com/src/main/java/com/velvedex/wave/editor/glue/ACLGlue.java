/*
 * Fetches the list returned for the getACLList operation as one semicolon-separated text reply and
 * splits it into a string array, using the HttpGlue passed to GlueBase at construction.
 */
package com.velvedex.wave.editor.glue;

import com.velvedex.wave.glue.GlueBase;
import com.velvedex.wave.glue.HttpGlue;
import com.velvedex.wave.glue.HttpReply;

import java.util.StringTokenizer;

public class ACLGlue extends GlueBase {

    
    /**
     * 
     * Creates a new ACLGlue Object.
     *
     */
    ACLGlue(HttpGlue httpglue) {
       super(httpglue);
    }

    public String[] getACLList() {
        
        String[] listofacls = null;

        HttpReply reply = getURL("_thx1138_admin_acls?OperationType=getACLList",
                                 "getACLList",
                                 "");

        String s = reply.getContent();

        if(s == null) {
            return null;
        }

        s = s.trim();
        // Empty tokens are skipped, so "a;;b" gives two entries, and a blank reply gives an empty
        // array rather than null.
        StringTokenizer st = new StringTokenizer(s,";");
        listofacls = new String[st.countTokens()];
        int i = 0;
        while(st.hasMoreTokens()) {
            listofacls[i] = st.nextToken();
            i ++;
        }

        return listofacls;
    }
}
