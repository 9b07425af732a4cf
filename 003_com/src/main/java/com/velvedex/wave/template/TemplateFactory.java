/*
 * Builds a Template from text whose first line starts with the SMARTPAGE marker, scanning every
 * line, the marker line included, for NCO_V tags. The File overload derives a name and URL from
 * the file and delegates to the Reader overload, which passes each line to processLine.
 * processLine takes the type, default and tag body out of each tag and asks the shared
 * ParameterFactory for a TemplateParameter of that type, then sets its name, value and default.
 * Parameters are added to the template in the order they are found.
 */
package com.velvedex.wave.template;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TemplateFactory {
    /**
     * Reads rawIn to end of stream through a BufferedReader but does not close it; the File
     * overload does the closing.
     */
    public Template loadTemplate(Reader rawIn, String name, String URL) throws IllegalArgumentException, IOException {
        Template template = null;
        BufferedReader in = new BufferedReader(rawIn);
        String line = in.readLine();
        List paramList = null;

        // An empty input (null first line) or a first line without the marker is rejected before
        // any parameter is read.
        if ((line != null) && line.startsWith("<!-- ENABLE:SMARTPAGE -->")) {
            template = new Template(name, URL);
        } else {
            throw new IllegalArgumentException("Invalid template data");
        }

        // The marker line itself is scanned as well, so a tag placed on it still becomes a
        // parameter.
        while (line != null) {
            // A runtime failure inside processLine is printed, and reading continues with the next
            // line.
            try {
                paramList = processLine(line);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if ((paramList != null) && (paramList.size() > 0)) {
                Iterator iterator = paramList.iterator();

                while (iterator.hasNext())
                    template.addTemplateParameter((TemplateParameter) iterator.next());
            }

            line = in.readLine();
        }

        return template;
    }

    public Template loadTemplate(File templateFile) throws IllegalArgumentException, IOException {
        Reader in = null;
        Template template = null;
        try {
            in = new FileReader(templateFile);
            // Example: for home.html the URL keeps the extension, $(SERVER)/Template/home.html,
            // while the name is trimmed to home; a name with no dot is kept whole.
            String name = templateFile.getName();
            String URL = "$(SERVER)/Template/" + name;
            int lastDot = name.lastIndexOf(".");

            if (lastDot != -1)
                name = name.substring(0, lastDot);

            template = loadTemplate(in, name, URL);
        }
        finally {
            // Closes the file reader even when loadTemplate throws.
            if (in != null) in.close();
        }
        return template;
    }

    /**
     * Returns null when the line has no "<NCO_V", and otherwise a list that may be empty. The
     * type, default and name values are reset for each tag, so a tag missing an attribute does
     * not reuse the value from the previous tag on the same line.
     */
    protected List processLine(String line) {
        int endTag = 0, paramStart, paramEnd,
                paramTypeStart, paramTypeEnd,
                paramDefaultStart, paramDefaultEnd;

        String paramName = null, paramType = null, paramDefault =
                "";

        TemplateParameter parameter = null;


        int startTag = line.indexOf("<NCO_V");
        if (startTag == -1) return null;

        ArrayList _templateList = new ArrayList();

        // Each pass handles one tag, running from startTag to its first closing tag; attribute
        // matches found at or past endTag belong to a later tag and are ignored.
        while (startTag != -1) {
            endTag = line.indexOf("</NCO_V>", startTag);

            // no closing tag on the rest of this line, so no later tag can be complete either
            if (endTag == -1) {
                break;
            }

            paramStart = paramEnd = startTag;
            paramName = null;
            paramType = null;
            paramDefault = "";

            paramTypeStart = line.indexOf("type=\"", startTag);

            if ((paramTypeStart != -1) && (paramTypeStart < endTag)) {
                // Skips the six characters of type=" so the value starts after the opening quote;
                // the default branch skips the nine of default=" in the same way.
                paramTypeStart += 6;
                paramTypeEnd = paramTypeStart;
                paramTypeEnd = line.indexOf("\"", paramTypeEnd);

                if ((paramTypeEnd != -1) && (paramTypeEnd < endTag)) {
                    paramEnd = (paramTypeEnd > paramEnd) ? paramTypeEnd : paramEnd;
                    paramType = line.substring(paramTypeStart, paramTypeEnd);
                }
            }


            paramDefaultStart = line.indexOf("default=\"", startTag);

            if ((paramDefaultStart != -1) && (paramDefaultStart < endTag)) {
                paramDefaultStart += 9;
                paramDefaultEnd = paramDefaultStart;
                paramDefaultEnd = line.indexOf("\"", paramDefaultEnd);

                if ((paramDefaultEnd != -1) && (paramDefaultEnd < endTag)) {
                    paramEnd = (paramDefaultEnd > paramEnd) ? paramDefaultEnd : paramEnd;
                    paramDefault = line.substring(paramDefaultStart, paramDefaultEnd);
                }
            }

            // paramEnd holds the later closing quote of type and default, so the '>' that opens
            // the name is searched for after the attributes and never inside a quoted value.
            // Example: <NCO_V type="text" default="x">title</NCO_V> gives type text, default x and
            // name title.
            paramStart = line.indexOf('>', paramEnd);

            if ((paramStart != -1) && (paramStart < endTag)) {
                paramStart++;
                paramEnd = endTag;
                paramName = line.substring(paramStart, paramEnd);
            }

            // A tag with no type or no name is dropped. The default text becomes both the initial
            // value and the default; if the factory or setProperty throws
            // IllegalArgumentException, the tag is skipped silently.
            if ((paramName != null) && (paramType != null)) {
                try {
                    parameter = _paramFactory.loadTemplateParameter(paramType);
                    parameter.setProperty(TemplateParameter.PARAMETER_VALUE_NAME, paramName);
                    parameter.setProperty(TemplateParameter.PARAMETER_VALUE, paramDefault);
                    parameter.setProperty(TemplateParameter.PARAMETER_VALUE_DEFAULT, paramDefault);
                    _templateList.add(parameter);
                }
                catch (IllegalArgumentException iae) {

                }
            }

            // Later tags are matched only with a trailing space after NCO_V, and the search
            // resumes at the closing tag just found.
            startTag = line.indexOf("<NCO_V ", endTag);
        }



        return _templateList;
    }

    /**
     * Used by processLine to turn a type string into a TemplateParameter instance.
     */
    protected ParameterFactory _paramFactory = ParameterFactory.getInstance();
}
