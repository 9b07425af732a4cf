package com.velvedex.ncw.datasource.cache;

import com.velvedex.ncw.datasource.NCWResult;
import com.velvedex.ncw.datasource.NCWResultOptions;

/**
 * <p>Title: Data source result object factory.</p>
 *
 * <p>Description: This class is a factory object that will create instances
 * of NCWCachedResult objects given an NCWResult and its associated
 * NCWResultOptions.</p>
 *
 *
 */

class NCWCachedResultFactory
{
    /**
     * Create a new cachedresult object.
     *
     * @param result The real result object we're going to cache.
     * @return A cached result object. The maximum age will have been set from
     * the passed result's result options.
     * @throws IllegalArgumentException If the result does not have result
     * options.
     * @throws NullPointerException If the result passed is null
     * @throws NCWResultsCacheException If the result options associated with
     * the result are not cachable.
     */
    public NCWCachedResult createCachedResult(NCWResult result)
        throws NCWResultsCacheException, IllegalArgumentException,
               NullPointerException
    {
        // Checked in this order: null result, then missing options, then options that are not
        // cachable.
        if(result == null)
            throw new NullPointerException();

        NCWResultOptions ro = result.getResultOptions();
        if(ro == null)
            throw new IllegalArgumentException("No result options available in result!");

        if(!ro.isCachable())
            throw new NCWResultsCacheException("Result not cachable!");

        NCWCachedResult cr = new NCWCachedResult();
        // The entry keeps the options' max age as it is when created; later changes to the options
        // do not affect it.
        cr.setMaxAge(ro.getMaxAge());
        cr.setResult(result);

        return cr;
    }
}
