/*
 * Serves CSS files for the administration pages from a directory set in configuration. doGet first
 * validates the admin request, then takes the file name from the request URI by cutting off the
 * context path and the style-sheet binding. serveFile resolves that name through getFile and
 * copies the file line by line into a text/css response. The static _fileBase is shared by every
 * instance and is set in init, so init must run before any request is served.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.wave.utility.LogFile;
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

public class StyleSheets extends NCOAdminServlet {
    
    /** The actual directory containing the style-sheets */
    static private String _fileBase = "";
    
    /** The URL path under which the style-sheets are requested */
    static private final String _BASE_BINDING = "/Admin/stylesheets/";
    
    /** Construct the servlet */
    public StyleSheets() {
        super();
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // getFile joins this value to the requested name with File.separator, so until init runs
        // the lookup uses the empty string as its base.
        _fileBase = WebtopProps.getInstance().getFileProperty("admin.stylesheets");
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        //   determine what file we're looking for

        if(!adminPageValidate(req, res, false)) return;
        
        String        fileName;
        
        String uri  = req.getRequestURI();
        // The result can hold subdirectory separators, for example "themes/dark.css", and these
        // are kept in the relative path under _fileBase.
        fileName = getFileName(req.getContextPath(), uri);
        
        // serve the file
        serveFile(req, res, fileName);
    }
    
    private void serveFile(HttpServletRequest req, HttpServletResponse res, String fileName)
    throws ServletException, IOException {
        
        File            file = null;
        String          line = null;
        PrintWriter     out = null;
        BufferedReader  in = null;
        
        out = res.getWriter();
        
        // set MIME type
        res.setContentType("text/css");
            
        // If the name is rejected or no file exists, the response stays text/css with an unchanged
        // status and a single empty line as its body.
        try {
            file = getFile(req, res, fileName);
        } catch (Exception Ex) {
            if(Utility.debug()){
                Utility.printStackTrace(Ex);
            }
            LogFile.println("File Not Found " + fileName);
            out.println("");
            out.close();
            return;
        }
        
        in = new BufferedReader(new FileReader(file));
        // readLine strips each line terminator and println adds the writer's own, so the
        // stylesheet's line endings are rewritten.
        while ((line = in.readLine()) != null) {
            out.println(line);
        }

        in.close();
        out.close();
    }

    private File getFile(
        HttpServletRequest  req,
        HttpServletResponse res,
        String              fileName)
        throws ServletException, IOException, FileNotFoundException {
           
        File file = null;

        Utility.debug(4, "Getting administration style-sheet: " + _fileBase+File.separator+fileName);

        // refuse any path that could climb out of the style-sheet directory
        if(fileName.indexOf("..") != -1)
            throw new FileNotFoundException();
        file = new File(_fileBase + File.separator + fileName);
        // A directory is rejected here; isFile below is also false for a path that does not exist,
        // so both cases surface as FileNotFoundException.
        if (file.isDirectory()) {
            throw new FileNotFoundException();
        }

        if(!file.isFile()) {
           throw new FileNotFoundException();
        }

        return file;
    }
    
    /** Strip the context path and the style-sheet binding from the request URI */
    private String getFileName(String context, String uri) {
        // The prefix is removed by its length, not compared. For example, context "/wave" gives
        // the prefix "/wave/Admin/stylesheets/" of length 24, so
        // "/wave/Admin/stylesheets/main.css" yields "main.css".
        return uri.substring((context + _BASE_BINDING).length());
    }

    private void fileNotFound(HttpServletResponse res) {
        res.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }
}
