/*
 * Contract for objects that expose an order value as both int and Integer.
 */
package com.velvedex.wave.utility;

public interface OrderedElement
{
	public int getOrder();
        public Integer getOrderInteger();
}
