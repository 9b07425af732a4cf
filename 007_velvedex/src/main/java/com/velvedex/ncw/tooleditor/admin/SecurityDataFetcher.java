/*
 * Returns the group manager's groups as a fixed-size list backed by the returned array.
 */
package com.velvedex.ncw.tooleditor.admin;

import com.velvedex.ncw.acl.NCWGroupManager;

import java.util.Arrays;
import java.util.List;

class SecurityDataFetcher {

	List getAllGroups() {
		return Arrays.asList(NCWGroupManager.getInstance().getGroups());
	}

}
