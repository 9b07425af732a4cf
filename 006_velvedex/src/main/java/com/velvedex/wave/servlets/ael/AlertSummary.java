package com.velvedex.wave.servlets.ael;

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
			  out.println("Caught exception processing alert information for serials " + escapeHtml(serialList));
		  }
	  }
  }

  private static String escapeHtml(String s) {
	  StringBuilder sb = new StringBuilder(s.length());
	  for (char c : s.toCharArray()) {
		  switch (c) {
		  case '<': sb.append("&lt;"); break;
		  case '>': sb.append("&gt;"); break;
		  case '&': sb.append("&amp;"); break;
		  case '"': sb.append("&quot;"); break;
		  case '\'': sb.append("&#39;"); break;
		  default: sb.append(c);
		  }
	  }
	  return sb.toString();
  }
}
