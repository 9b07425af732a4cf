/*
 * Answers GET requests for alert information after disabling caching and validating the session. A
 * "serials" parameter is passed to InformationHandler, which writes the reply. If handling fails,
 * the client receives a message with the serial list passed through Utility.convertToEntities.
 * Without that parameter nothing is written.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AlertSummary extends AelServlet {

  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
	  setNoCache(resp);

          if (!validateSession(req, resp)) {
                  return;
          }

	  String serialList = req.getParameter("serials");
	  if (serialList != null) {
		  InformationHandler handler = new InformationHandler(req);
		  try {
			  handler.fetchInformation(resp, serialList);
		  } catch (Exception e) {
			  e.printStackTrace();
			  PrintWriter out = resp.getWriter();
			  out.println("Caught exception processing alert information for serials " + Utility.convertToEntities(serialList));
		  }
	  }
  }
}
