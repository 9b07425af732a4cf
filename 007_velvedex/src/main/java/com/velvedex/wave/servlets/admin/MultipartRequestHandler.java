/*
 * Parses a multipart HTTP request into plain form parameters and uploaded file items, and keeps
 * both in maps keyed by field name or by bare file name. parseRequest must run first, because it
 * creates the maps that the getters and destroy read. Each call replaces the maps from any earlier
 * call. Uploaded bodies are written through items made by the inherited createItem. Text fields
 * are buffered in memory by createParameter. destroy later calls delete on every stored file item.
 */
package com.velvedex.wave.servlets.admin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DefaultFileItem;
import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.MultipartStream;

public class MultipartRequestHandler extends DiskFileUpload
{

    /**
     * Public marker value; nothing in this class reads it.
     */
    public static final int NO_MAX_POST_SIZE = -1;

    private static final String CONTENT_TYPE = "Content-type";
    private static final String MULTIPART = "multipart/";
    
    /**
     * Field name to decoded text value, filled by createParameter; a repeated field name keeps
     * only its last value.
     */
    private Map parameters;
    /**
     * Bare file name (from getFileItemName) to its FileItem; two uploads with the same bare name
     * leave only the later one here, though both stay in the list parseRequest returns.
     */
    private Map fileItems;
    
    /**
     * Live key view of the parameter map; it throws if parseRequest has not yet run.
     */
    public Collection getParameterNames()
    {
        return parameters.keySet();
    }
    
    public Collection getFileNames()
    {
        return fileItems.keySet();
    }
    
    /**
     * Turns the stored string back into bytes in the platform default charset and decodes those
     * bytes as UTF-8. If UTF-8 is unsupported, the original value is returned. A missing name
     * returns null.
     */
    public String getParameter(String name)
    {
        String param = (String)parameters.get(name);
        
        if (param != null)
        {
            try {
                param = new String(param.getBytes(), "UTF-8");
            }
            catch (UnsupportedEncodingException un)
            {
            }
        }
        
        return param;
    }
    
    /**
     * The name must be a key of getFileNames(); an unknown name gives a null item and so a
     * NullPointerException. The cast assumes createItem produced a DefaultFileItem.
     */
    public String getFilesystemName(String name)
    {
        DefaultFileItem fileItem = (DefaultFileItem)fileItems.get(name);
        return fileItem.getStoreLocation().getPath();
    }

    /**
     * Same lookup and precondition as getFilesystemName, but it returns the File itself instead of
     * its path.
     */
    public File getFile(String name)
    {
        DefaultFileItem fileItem = (DefaultFileItem)fileItems.get(name);
        return fileItem.getStoreLocation();
    }

    /**
     * Walks the stream part by part. A part with no field name is skipped. A part with a file name
     * becomes a stored FileItem. Any other part is stored as text. A multipart/mixed part is
     * walked with its own boundary. Read failures surface as FileUploadException.
     */
    public List parseRequest(HttpServletRequest req) 
        throws FileUploadException 
    {
        if (null == req) 
        {
            throw new NullPointerException("req parameter");
        }
        
        parameters = new HashMap();
        fileItems = new HashMap();
        List items = new ArrayList();

        // A type not starting with multipart/ is rejected here, before any body is read.
        String contentType = req.getHeader(CONTENT_TYPE);

        if ((null == contentType) ||
            (!contentType.startsWith(MULTIPART))) 
        {
            throw new FileUploadBase.InvalidContentTypeException(
                    "the request doesn't contain a " +
                    MULTIPART + "form-data or " +
                    MULTIPART + "mixed stream, content type header is " +
                    contentType);
        }

        // getContentLength returns -1 when the length is unknown, and such requests are rejected.
        int requestSize = req.getContentLength();

        if (requestSize == -1) 
        {
            throw new FileUploadBase.UnknownSizeException(
                    "the request was rejected because it's size is unknown");
        }

        try 
        {
            int boundaryIndex = contentType.indexOf("boundary=");
            
            if (boundaryIndex < 0) 
            {
                throw new FileUploadException(
                    "the request was rejected because no multipart boundary was found");
            }
            
            // Skips the 9 characters of "boundary=". For "multipart/form-data; boundary=xyz" the
            // boundary bytes are "xyz".
            byte[] boundary = contentType.substring(boundaryIndex + 9).getBytes();
            InputStream input = req.getInputStream();
            MultipartStream multi = new MultipartStream(input, boundary);

            // Part header bytes are decoded with the request's character encoding.
            multi.setHeaderEncoding(req.getCharacterEncoding());

            boolean nextPart = multi.skipPreamble();

            while (nextPart) 
            {
                Map headers = parseHeaders(multi.readHeaders());
                String fieldName = getFieldName(headers);

                if (fieldName != null) 
                {
                    String subContentType = getHeader(headers, CONTENT_TYPE);
                    
                    if (subContentType != null &&
                        subContentType.startsWith(MULTIPART + "mixed")) 
                    {
                        // Multiple files.
                        byte[] subBoundary = subContentType.substring(
                                subContentType.indexOf("boundary=") + 9).getBytes();
                        
                        multi.setBoundary(subBoundary);
                        
                        boolean nextSubPart = multi.skipPreamble();
                        
                        while (nextSubPart) 
                        {
                            headers = parseHeaders(multi.readHeaders());
                            
                            // Inside a mixed part, only sub-parts that carry a file name are kept;
                            // the rest are read past and dropped.
                            if (getFileName(headers) != null) 
                            {
                                // Multiple files.
                                FileItem item = createItem(headers, false);
                                OutputStream os = item.getOutputStream();
                                try 
                                {
                                    multi.readBodyData(os);
                                } 
                                finally 
                                {
                                    // Closing in finally releases the item's stream even when
                                    // reading the body fails partway.
                                    os.close();
                                }
                                items.add(item);
                                fileItems.put(getFileItemName(item), item);
                            } 
                            else 
                            {
                                multi.discardBodyData();
                            }
                            nextSubPart = multi.readBoundary();
                        }
                        // Restoring the outer boundary is required so that readBoundary finds the
                        // next top-level part.
                        multi.setBoundary(boundary);
                    } 
                    else 
                    {
                        if (getFileName(headers) != null) 
                        {
                            // A single file.
                            FileItem item = createItem(headers, false);
                            OutputStream os = item.getOutputStream();
                            try 
                            {
                                multi.readBodyData(os);
                            }
                            finally
                            {
                                os.close();
                            }
                        
                            items.add(item);
                            fileItems.put(getFileItemName(item), item);
                        }
                        else 
                        {
                            // Normal parameter.
                            createParameter(multi, headers);
                        }
                    }
                }
                else 
                {
                  multi.discardBodyData();
                }
                // Returns false after the closing boundary, which ends the loop.
                nextPart = multi.readBoundary();
            }
            return items;
        } 
        catch (IOException e) 
        {
          throw new FileUploadException(
                  "Processing of multipart/form-data request failed. "
                          + e.getMessage());
        }
    }

    /**
     * Reads the whole part body into memory and decodes it with the platform default charset. It
     * stores the result under the part's field name, replacing any earlier value.
     */
    private void createParameter(MultipartStream multi,
                              Map headers)
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try 
        {
            multi.readBodyData(baos);
            String value = new String(baos.toByteArray());
            parameters.put(getFieldName(headers), value);
        }
        finally
        {
            baos.close();
        }
    }
    
    /**
     * Calls delete on every item in fileItems; call it only after parseRequest, since before that
     * the map is null.
     */
    public void destroy()
    {
        Iterator fileItemsIterator = fileItems.entrySet().iterator();
        while (fileItemsIterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)fileItemsIterator.next();
            FileItem item = (FileItem)entry.getValue();
            item.delete();
        }
    }
    
    /**
     * Keeps only the text after the last '/' and then after the last '\'. So "C:\docs\a.txt" gives
     * "a.txt", and "up/dir\b.png" gives "b.png". It then re-decodes the result as UTF-8, as
     * getParameter does.
     */
    private String getFileItemName(FileItem item)
    {
        String tmpName = item.getName();
        if (tmpName.lastIndexOf("/") != -1)
        {
            tmpName = tmpName.substring(tmpName.lastIndexOf("/") + 1);
        }
        if (tmpName.lastIndexOf("\\") != -1)
        {
            tmpName = tmpName.substring(tmpName.lastIndexOf("\\") + 1);
        }
        
        try {
            tmpName = new String(tmpName.getBytes(), "UTF-8");
        }
        catch (UnsupportedEncodingException un)
        {
        }
        
        return tmpName;
    }
}
