package com.velvedex.wave.servlets.admin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.MultipartStream;

/**
 * Parses multipart requests, putting form values into one map
 * and file content into another map.
 */
public class MultipartRequestHandler extends FileUpload {
    /**
     * Symbolic constant for unlimited maximum post request size.
     */
    public static final int NO_MAX_POST_SIZE = -1;

    /**
     * Reusable string constant used to parse MULTIPART request headers.
     */
    private static final String MULTIPART = "multipart/";

    /**
     * a map of all the parameters of the HTTP POST request that are not
     * file parameters
     */
    private Map parameters;

    /**
     * a map of all the file parameters of the HTTP POST request
     */
    private Map fileItems;

    /**
     * to get a collection that contains all the names of the parameters
     * of the HTTP POST request that are not file parameters
     *
     * @return a collection with the names of the normal parameters of the
     * HTTP POST request
     */
    public Collection getParameterNames() {
        // Throws NullPointerException until parseRequest has run once, because the map is only
        // created there.
        return parameters.keySet();
    }

    /**
     * to get a collection containing the names of the files uploaded
     * with the HTTP POST request, without their client-side folders
     *
     * @return a collection with the names of the uploaded files, the keys
     * of getFile and getFilesystemName
     */
    public Collection getFileNames() {
        return fileItems.keySet();
    }

    /**
     * to get the value of a parameter of the HTTP POST request when the
     * parameter name is given. If the parameter was sent several times,
     * the last value read is returned.
     *
     * @param name the name of the parameter whose value is sought
     * @return a value of the parameter with the given name or null if
     * there is no parameter with the given name.
     */
    public String getParameter(String name) {
        return (String) parameters.get(name);
    }


    /**
     * to get the filesystem name of a file parameter of the HTTP POST
     * request when the uploaded file's name is given
     *
     * @param name the uploaded file's name, as getFileNames gives it, whose
     *             filesystem name should be returned
     * @return the filename of the file on the filesystem
     */
    public String getFilesystemName(String name) {
        // Throws NullPointerException if no file part was stored under this name; the key is the
        // bare file name taken from the upload, not the form field name.
        FileItem fileItem = (FileItem) fileItems.get(name);
        return fileItem.getStoreLocation().getPath();
    }

    /**
     * to get the file of a file parameter of the HTTP POST
     * request when the uploaded file's name is given
     *
     * @param name the uploaded file's name, as getFileNames gives it, whose
     *             file should be returned
     * @return the file on the filesystem
     */
    public File getFile(String name) {
        // Same lookup as getFilesystemName: the key is the stripped file name, and an unknown name
        // gives a NullPointerException.
        FileItem fileItem = (FileItem) fileItems.get(name);
        return fileItem.getStoreLocation();
    }


    /**
     * path is the path, where the file will be written
     */
    public List parseRequest(HttpServletRequest req, int sizeThreshold, int sizeMax, String path)
            throws FileUploadException {
        if (null == req) {
            throw new NullPointerException("req parameter");
        }

        List items = null;

        parameters = new HashMap();
        fileItems = new HashMap();

        items = new ArrayList();

        String contentType = req.getHeader("Content-type");

        if (null != contentType && contentType.startsWith(MULTIPART)) {
            // -1 means the client sent no Content-Length, and such a request is rejected before
            // any body is read.
            int requestSize = req.getContentLength();

            if (requestSize == -1) {
                throw new FileUploadException("the request was rejected because"
                        + " it's size is unknown");
            }

            // A negative sizeMax, such as NO_MAX_POST_SIZE, turns the size check off. The check
            // uses the declared length, not the bytes actually read.
            if (sizeMax >= 0 && requestSize > sizeMax) {
                throw new FileUploadException("the request was rejected because"
                        + " it's size exceeds allowed range");
            }

            try {
                // Everything after "boundary=" is taken as the boundary. For example,
                // "multipart/form-data; boundary=XyZ" gives the bytes of "XyZ"; quotes or trailing
                // parameters would stay in it.
                int boundaryIndex = contentType.indexOf("boundary=");
                byte[] boundary = contentType.substring(boundaryIndex
                        + 9).getBytes();    // +9 for
                // 'boundary='

                InputStream input = req.getInputStream();

                MultipartStream multi =
                        new MultipartStream(input, boundary);

                // false means the stream holds no first boundary, so no part is read and an empty
                // list is returned.
                boolean nextPart = multi.skipPreamble();

                while (nextPart) {
                    Map headers = parseHeaders(multi.readHeaders());

                    // when a normal (not file!) parameter was sent, then
                    // the parameter will follow in the body section.
                    // this handler simply reads the parameter into a
                    // hashmap for further processing
                    String fieldName = getFieldName(headers);

                    if (fieldName != null) {
                        String subContentType =
                                getHeader(headers, "Content-type");

                        // A multipart/mixed field carries several files under its own boundary.
                        // The stream is switched to that boundary until its closing boundary is
                        // found.
                        if ((null != subContentType) &&
                                subContentType.startsWith(MULTIPART_MIXED)) {
                            // Multiple files

                            boundaryIndex =
                                    subContentType.indexOf("boundary=");

                            byte[] subBoundary =
                                    subContentType.substring(boundaryIndex + 9)
                                            .getBytes();    // +9 for
                            // 'boundary='

                            multi.setBoundary(subBoundary);

                            // Parts of the nested body are read against subBoundary; non-file
                            // parts inside it are discarded rather than stored as parameters.
                            boolean nextSubPart = multi.skipPreamble();

                            while (nextSubPart) {
                                headers = parseHeaders(multi.readHeaders());

                                if (getFileName(headers) != null) {
                                    // It's a file part creating a new FileItem from the part
                                    // that is currently being processed
                                    FileItem item = createItem(
                                            sizeThreshold, path, headers, requestSize);

                                    OutputStream os = item.getOutputStream();

                                    try {
                                        multi.readBodyData(os);
                                    } finally {
                                        // The stream is closed even when reading fails, so the
                                        // FileItem's output is always released.
                                        os.close();
                                    }

                                    item.setFieldName(getFieldName(headers));

                                    items.add(item);

                                    // Files are keyed by their base name, so two uploads with the
                                    // same file name keep only the last one in the map, while the
                                    // list keeps both.
                                    fileItems.put(getFileItemName(item), item);
                                } else {
                                    // Didn't know what to do with this chunk of body data
                                    multi.discardBodyData();
                                }

                                nextSubPart = multi.readBoundary();
                            }

                            // Restoring the outer boundary is needed before readBoundary below, or
                            // the next outer part would not be found.
                            multi.setBoundary(boundary);
                        } else if (getFileName(headers) != null) {
                            // It's a file part creating a new FileItem from the part
                            // that is currently being processed
                            FileItem item = createItem(sizeThreshold, path,
                                    headers, requestSize);

                            OutputStream os = item.getOutputStream();

                            try {
                                multi.readBodyData(os);
                            } finally {
                                os.close();
                            }

                            item.setFieldName(getFieldName(headers));

                            items.add(item);

                            fileItems.put(getFileItemName(item), item);
                        } else {
                            // object the headers belong to is holding
                            // a parameter and not a file
                            createParameter(multi, headers);
                        }
                    } else {
                        // A part with no field name is skipped, but its body must still be
                        // consumed so the stream stays aligned on the next boundary.
                        multi.discardBodyData();
                    }

                    nextPart = multi.readBoundary();
                }

                return items;

            } catch (IOException e) {
                // Any I/O failure is rethrown as FileUploadException carrying only the message;
                // files already written stay in fileItems.
                throw new FileUploadException(
                        "Processing of "
                                + "multipart/form-data request failed. "
                                + e.getMessage());
            }
        }

        // Reached both for a missing Content-type header and for any type not starting with
        // "multipart/".
        throw new FileUploadException(
                "the request doesn't contain a multipart/"
                        + "form-data or multipart/mixed stream, content type"
                        + " header is " + contentType);
    }

    /**
     * called when the multi stream object processes parameters in the
     * request body.
     *
     * @param multi   the multi stream
     * @param headers the headers of the parameter in the request
     * @throws IOException if something goes wrong during persisting the
     *                     parameter's data to the map holding the parameters
     */
    private void createParameter(MultipartStream multi, Map headers)
            throws IOException {

        // store the parameter data as a string in a map
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // The whole value is buffered in memory; the size limit was only checked against the
            // declared request length.
            multi.readBodyData(baos);

            // The bytes are decoded with the platform default charset, not a charset named by the
            // part.
            String value = new String(baos.toByteArray());
            // A repeated field name overwrites the earlier value, so only the last one read is
            // kept.
            parameters.put(getFieldName(headers), value);
        } finally {
            baos.close();
        }
    }

    /**
     * deletes all temporary files used for upload processing.
     */
    public void destroy() {
        // Throws NullPointerException if parseRequest was never called.
        Iterator fileItemsIterator = (fileItems.entrySet().iterator());

        while (fileItemsIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) fileItemsIterator.next();
            FileItem item = (FileItem) entry.getValue();

            item.delete();
        }
    }


    /**
     * extract the "filename" element out of the filepath
     *
     * @param item the FileItem holding the param
     * @return the filename
     */
    private String getFileItemName(FileItem item) {
        // The client-sent name may be a full path in Unix or Windows form. For example,
        // "C:\dir\a.txt" becomes "a.txt", and "x/y\z.txt" becomes "z.txt".
        String tmpName = item.getName();

        if (tmpName.lastIndexOf("/") != -1) {
            tmpName = tmpName.substring(tmpName.lastIndexOf("/") + 1);
        }

        if (tmpName.lastIndexOf("\\") != -1) {
            tmpName = tmpName.substring(tmpName.lastIndexOf("\\") + 1);
        }

        return tmpName;
    }
}
