/*
 * Serves JavaScript files from a configured admin scripts directory, and only to admin users.
 * doGet checks the session and admin rights, takes the part of the request path after the scripts
 * binding as a relative file name, and hands it to serveFile. serveFile resolves that name through
 * getFile and streams the file back. Any refusal or failed lookup ends as a bare 404 status. The
 * base directory is static and is set in init, so it must run before any request is served.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Scripts extends NCOAdminServlet {

	/**
	 * Read from the admin.scripts file property in init; every requested name is appended to it
	 * after a file separator.
	 */
	private static String _fileBase = "";

	private static final String _BASE_BINDING = "/Admin/scripts/";

	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		_fileBase = WebtopProps.getInstance().getFileProperty("admin.scripts");
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		if( !validateSession(req, res) )
			return;

		String username = getUserName(req, res);
		// A missing user name and a non-admin user both get the same 404 as a missing file, not a
		// distinct refusal status.
		if( username == null || !isUserAdmin(req, res) ) {
			fileNotFound(res);
			return;
		}

		String uri = req.getRequestURI();
		// For example, context "/app" and URI "/app/Admin/scripts/lib/a.js" give "lib/a.js".
		String fileName = getFileName(req.getContextPath(), uri);

		serveFile(req, res, fileName);
	}

	private void serveFile(HttpServletRequest req, HttpServletResponse res, String fileName)
		throws ServletException, IOException {

		File file = null;
		String line = null;
		PrintWriter out = null;
		BufferedReader in = null;

		try {
			file = getFile(req, res, fileName);
		} catch ( Exception Ex ) {
			if( Utility.debug() )
				Utility.printStackTrace(Ex);
			fileNotFound(res);
			return;
		}

		out = res.getWriter();
		res.setContentType("text/javascript");
		in = new BufferedReader(new FileReader(file));
		if( Utility.debug() )
			while( (line = in.readLine()) != null )
				out.println(line);
		else
			// outside debug mode, comment lines and empty lines are stripped
			while( (line = in.readLine()) != null ) {
				// Trimming first means an indented "//" line is dropped as well, while a code line
				// ending in a trailing "//" comment is kept whole.
				line = line.trim();
				if( !line.startsWith("//") && line.length() > 0 )
					out.println(line);
			}
		in.close();
		out.close();
	}

	private File getFile(HttpServletRequest req, HttpServletResponse res, String fileName)
		throws ServletException, IOException, FileNotFoundException {

		File file = null;

		Utility.debug(4, "Getting administration script: " + _fileBase + File.separator + fileName);

		// Rejects names such as "../x" or "lib/../x"; no other form of path is checked here.
		if( fileName.startsWith("..") || fileName.indexOf("/..") != -1 )
			throw new FileNotFoundException();

		file = new File(_fileBase + File.separator + fileName);
		if( file.isDirectory() )
			throw new FileNotFoundException();

		if( !file.isFile() ) {
			throw new FileNotFoundException();
		}

		return file;
	}

	private String getFileName(String context, String uri) {
		// Assumes the URI begins with context plus the binding; a shorter URI makes substring
		// throw StringIndexOutOfBoundsException.
		return uri.substring((context + _BASE_BINDING).length());
	}

	private void fileNotFound(HttpServletResponse res) {

		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}

}
