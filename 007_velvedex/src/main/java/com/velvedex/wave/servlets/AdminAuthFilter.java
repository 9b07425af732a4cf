/*
 * Lets a request through the filter chain only when the container reports that its user holds the
 * admin role. Every other request ends with a 403 error response.
 */
package com.velvedex.wave.servlets;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin Authorisation Filter <br>
 * This filter ensures the user of the request belongs
 * to the group NCW Admin.
 */
public class AdminAuthFilter
  implements Filter
{

  private FilterConfig _config;

  public void init (FilterConfig filterConfig) throws ServletException
  {
    this._config            = filterConfig;
  }

  public void destroy()
  {
    this._config = null;
  }

  public void doFilter (ServletRequest request, ServletResponse response,
                        FilterChain chain) throws java.io.IOException,
      ServletException
  {

    HttpServletRequest req = (HttpServletRequest)request;

    // The role check is delegated to the container, so this relies on the request having been
    // authenticated before it reaches the filter.
    if (!req.isUserInRole (Login.NCW_ADMIN))
    {
      ((HttpServletResponse)response).sendError (HttpServletResponse.SC_FORBIDDEN);
      return;
    }

    chain.doFilter (request, response);
  }

}
