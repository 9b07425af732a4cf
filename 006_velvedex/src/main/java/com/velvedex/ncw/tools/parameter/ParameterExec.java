/*
 * Contract for handlers: build a reply Nova from a request Nova.
 */
package com.velvedex.ncw.tools.parameter;

import com.velvedex.ncoweb.nova.Nova;

public interface ParameterExec {

    public Nova getParameterValues (Nova options);

}
