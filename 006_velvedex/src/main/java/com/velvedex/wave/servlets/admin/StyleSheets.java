package com.velvedex.wave.servlets.admin;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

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

/**
 * This servlet serves the style-sheet files for the web admin
 * pages from the configured style-sheet directory. The file name
 * is taken from the request URI below /Admin/stylesheets/.
 */

public class StyleSheets extends NCOAdminServlet
{

    /**
     * This is empty until init expands the configured path, and it is static, so every instance
     * shares the last value set.
     */
    private static String _fileBase = "";

    // build a const static, so we can work out the length of the binding string
    private static final String _BASE_BINDING =  "/Admin/stylesheets/";
    /**
     * This is the number of characters to strip from the request URI. It assumes the servlet is
     * mapped exactly at /Admin/stylesheets/ with no context path.
     */
    private static final int _BASE_LEN = _BASE_BINDING.length();

    //
    // This method is invoked when the servlet is first initialized by the
    // servlet engine. It can be used to configure the servlet.
    //
    public void init(ServletConfig config) throws ServletException
    {   
	super.init(config);
	_fileBase = Utility.expandPath("admin.stylesheets", "%%/config/system/stylesheets");
    }

    //
    // Serve the requested style-sheet for a GET request
    //
    public void doGet(HttpServletRequest req, HttpServletResponse res) 
       				throws ServletException, IOException 
    {
	// check the user is logged in, and is an admin
        if (!adminPageValidate(req, res, false)) return;

	String uri = req.getRequestURI().substring(req.getContextPath().length());

	// this is the file name, in the stylesheets folder
	String fileName = getFileName(uri);

	serveFile(req, res, fileName);

	return;
    }

    //
    // Fetch and serve up the file to the client
    //
    private void serveFile(HttpServletRequest req, HttpServletResponse res, String fileName) throws ServletException, IOException
    {
	File file = null;
	String line = null;
	PrintWriter out = null;
	BufferedReader in = null;

	out = res.getWriter();      
	// The content type is set after getWriter(). The response encoding is already fixed by then,
	// so only the type changes.
	res.setContentType("text/css"); // this is a css file, and the browser needs to know!

	try {
    		file = getFile(req, res, fileName);
	}
	catch (Exception Ex) { 
	    if (Utility.debug()) Ex.printStackTrace();
	    // A missing or disallowed file gets an empty 200 response and not a 404.
	    LogFile.println("File Not Found " + fileName);
	    out.println("");
	    out.close();
	    return;
	}

	in = new BufferedReader(new FileReader(file)); 

	while((line = in.readLine()) != null) {
	    out.println(line);
	}
	in.close();
	out.close();
    }

    //
    // get hold of file
    // 
    private File getFile(HttpServletRequest req, HttpServletResponse res,String fileName) throws ServletException, IOException, FileNotFoundException
    {
	File file = null;

	Utility.debug(4, "Getting administration style-sheet: " + _fileBase + File.separator + fileName);

	//  hack to prevent going ../ up the tree
	if (fileName.indexOf("/..") != -1)
	    throw new FileNotFoundException();

        file = new File(_fileBase + File.separator + fileName);

	// the resolved file must lie below the style-sheet directory
	String basePath = new File(_fileBase).getCanonicalPath();
	// The separator is appended so that a sibling directory sharing the base name as a prefix does
	// not pass.
	if (!file.getCanonicalPath().startsWith(basePath + File.separator))
	    throw new FileNotFoundException();

	if (file.isDirectory())
	    throw new FileNotFoundException();

	if (!file.isFile())
	    throw new FileNotFoundException();

	return file;
    }

    //
    // get back the file name from the request uri
    //
    private String getFileName(String uri)
    {
	// This assumes the URI is at least _BASE_LEN characters long. A shorter URI throws
	// StringIndexOutOfBoundsException.
	return uri.substring(_BASE_LEN);
    }

    //
    // if we didn't find the file, cause the browser to handle a 404
    //
    private void fileNotFound(HttpServletResponse res)
    {
	// pass back a 404 file not found to the browser
	res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }

} // StyleSheets
