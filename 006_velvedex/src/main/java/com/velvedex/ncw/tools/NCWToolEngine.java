/*
 * Contract for tool engines: execute takes one row nova and returns its reply.
 */
package com.velvedex.ncw.tools;

import com.velvedex.ncoweb.nova.Nova;

public interface NCWToolEngine {
		
		public Nova execute(Nova action);

}
