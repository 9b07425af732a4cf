package com.velvedex.ncw;

import com.velvedex.ncoweb.nova.Nova;

/**
 * A report on an object of the server; its content is a Nova tree.
 */
public interface NCWReport
{
    Nova getContent();
}
