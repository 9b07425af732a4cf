/*
 * Posts to the tool editor's Struts action paths through one shared ActionServlet and FakeHttp
 * request and response objects. Each test checks where a request is forwarded and what the actions
 * leave in request attributes, in the session and in the ToolEditorDataManager singleton. post
 * keeps the request it sent in a static field, so a test can inspect it until the next post
 * replaces it.
 */
package com.velvedex.ncw.tooleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvedex.ncw.tooleditor.admin.ToolEditorDataManager;
import com.velvedex.wave.server.TestServer;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionServlet;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;

/**
 * The Struts tool editor (listTool, saveTool, editTool, deleteTool .do) as WEB-INF/struts-config.xml
 * joins its actions, forms and forwards.
 */
public class ToolEditorTest
{
    private static ActionServlet servlet;
    private static FakeHttp.Req last;

    @BeforeClass
    public static void start() throws Exception
    {
        servlet = TestServer.struts();
    }

    private static String post(String path, String... nameValues) throws Exception
    {
        // Every request is signed on as root in the ncw_admin role; nameValues holds name, value
        // pairs.
        FakeHttp.Req req = new FakeHttp.Req();
        req.method = "POST";
        req.servletPath = path;
        req.user = "root";
        req.roles.add("ncw_admin");
        req.params(nameValues);
        FakeHttp.Res res = new FakeHttp.Res();
        servlet.doPost(FakeHttp.request(req), FakeHttp.response(res));
        last = req;
        return (String) req.attributes.get(FakeHttp.FORWARD);
    }

    @Test
    public void toolIsListedSavedAndDeleted() throws Exception
    {
        assertEquals("/tooleditor/toollist.jsp", post("/listTool.do"));
        assertTrue(((ToolListForm) last.attributes.get("toolListForm")).getToolNames().contains("Acknowledge"));

        // Saved tools go into the shared data manager, so this test deletes ClearNode again at its
        // end.
        post("/saveTool.do", "nameField", "ClearNode", "typeField", "SQL",
            "sqlCommands", "update alerts.status set Severity = 0 where Serial in (@Serial)");
        assertTrue(ToolEditorDataManager.getInstance().getToolNames().contains("ClearNode"));

        assertEquals("/tooleditor/tooleditor.jsp", post("/editTool.do", "toolName", "ClearNode"));
        // The edit action puts the form, filled from the saved tool, in the session rather than in
        // the request.
        assertEquals("ClearNode", ((ToolDefinitionForm) last.session.getAttribute("toolDefinitionForm")).getNameField());

        post("/deleteTool.do", "toolName", "ClearNode");
        assertFalse(ToolEditorDataManager.getInstance().getToolNames().contains("ClearNode"));
    }

    @Test
    public void toolWithoutANameIsNotSaved() throws Exception
    {
        // An empty name sends the user back to the editor page with errors stored under the Struts
        // error key.
        assertEquals("/tooleditor/tooleditor.jsp", post("/saveTool.do", "nameField", "", "typeField", "SQL", "sqlCommands", "select 1"));
        assertFalse(((ActionErrors) last.attributes.get(Globals.ERROR_KEY)).isEmpty());
    }
}
