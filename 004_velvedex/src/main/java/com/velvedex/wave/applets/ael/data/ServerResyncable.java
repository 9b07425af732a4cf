/*
 * Single-method callback that ResyncExecutor invokes on its background worker thread.
 */
package com.velvedex.wave.applets.ael.data;

public interface ServerResyncable {

	void doServerResync();

}
