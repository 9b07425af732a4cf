package com.velvedex.ncw.datasource;

/**
 * The result of an {@link NCWQueryRequest}. Status 0 is success, 1 is failure.
 */
public interface NCWResult
{
    int getStatus();

    void setStatus(int status) throws IllegalArgumentException;

    int getResultType();

    NCWQueryRequest getRequest();

    void setRequest(NCWQueryRequest request);

    NCWResultOptions getResultOptions();

    void setResultOptions(NCWResultOptions options);
}
