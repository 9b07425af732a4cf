/*
 * Servlet whose behaviour comes entirely from AelServlet.
 */
package com.velvedex.ncw.tools.parameter;

import com.velvedex.wave.servlets.ael.AelServlet;

public class NCWParameterConverterServlet extends AelServlet {

    public NCWParameterConverterServlet () {
        
    }
    
}
