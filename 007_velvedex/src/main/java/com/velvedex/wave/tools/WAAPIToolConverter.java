/*
 * Rewrites a parsed WAAPI tool Nova in place into the structured form. For each child component,
 * chosen by type, a flat string (SQL command, journal entry, CGI url or command-line executable)
 * is replaced by a child node. ComponentBuilderHelper builds that node from the string using a
 * pattern specific to the component type. "access" components are left unchanged, and unknown
 * types are logged and skipped. A NoSuchItemException from a missing property is wrapped in
 * ToolWAAPIException.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.builder.CGIToolConstants;
import com.velvedex.ncw.tooleditor.admin.builder.CommandToolConstants;
import com.velvedex.ncw.tooleditor.admin.builder.ComponentBuilderHelper;
import com.velvedex.ncw.tooleditor.admin.builder.SQLJournalToolConstants;

import java.util.regex.Matcher;

class WAAPIToolConverter
    implements WAAPIToolConstants
{

    WAAPIToolConverter()
    {
        _helper = new ComponentBuilderHelper();
    }

    void convertTool(Nova waapiTool)
        throws ToolWAAPIException
    {
        try
        {
            // The count is read on each pass, but the converters add nodes to the component, not
            // to waapiTool, so it stays the same during the loop.
            for(int i = 0; i < waapiTool.getNovaCount(); i++)
            {
                Nova toolComp = waapiTool.getNovaAt(i);
                String compType = toolComp.getType();
                if("access".equals(compType))
                    continue;
                if("sql".equals(compType))
                    convertSQLComp(toolComp);
                else
                if("journal".equals(compType))
                    convertJournalComp(toolComp);
                else
                if("cgiurl".equals(compType))
                    convertCGIComp(toolComp);
                else
                if("cmdline".equals(compType))
                    convertCommandComp(toolComp);
                else
                    com.velvedex.wave.utility.LogFile.println((new StringBuilder()).append("WARNING WAAPIToolConverter.convertTool() Unrecognized Tool component: ").append(compType).toString());
            }

        }
        catch(NoSuchItemException nsie)
        {
            // Components converted before the failure stay modified in the tree; saveTool catches
            // the exception and does not store that tool.
            throw new ToolWAAPIException(nsie);
        }
    }

    private void convertCommandComp(Nova toolComp)
        throws NoSuchItemException
    {
        // Each child of a cmdline component is one command whose executable string is turned into
        // a "path" node.
        for(int i = 0; i < toolComp.getNovaCount(); i++)
        {
            Nova cmdNova = toolComp.getNovaAt(i);
            String executable = (String)cmdNova.getProperty("executable");
            Matcher matcher = CommandToolConstants.CMDLINE_PARAM_PATTERN.matcher(executable);
            Nova pathNova = new Nova("path");
            _helper.convertToStructuredFormat(executable, matcher, pathNova);
            cmdNova.addNova(pathNova);
            // The flat property is removed so only the structured form remains on the command
            // node.
            cmdNova.removeProperty("executable");
        }

    }

    private void convertCGIComp(Nova toolComp)
        throws NoSuchItemException
    {
        // The url is read into a buffer, then removed from the component.
        StringBuffer cgiUrlBuf = new StringBuffer((String)toolComp.getProperty("url"));
        toolComp.removeProperty("url");
        // The buffer is passed in and read again afterwards, so the path conversion sees whatever
        // the helper leaves in it; the returned string feeds the query conversion.
        String urlQueryStr = _helper.detachCGIURLQueryStr(cgiUrlBuf);
        Nova urlNova = new Nova("url");
        Matcher matcher = CGIToolConstants.CGI_PARAM_PATTERN.matcher(cgiUrlBuf.toString());
        _helper.convertToStructuredFormat(cgiUrlBuf.toString(), matcher, urlNova);
        // This must run before the url and query nodes are added, because it treats child 0 as the
        // field list and would otherwise pick up the new url node.
        String cgiFields[] = extractCgiFields(toolComp);
        Nova queryNova = _helper.convertCGIQueryStr(urlQueryStr, cgiFields);
        toolComp.addNova(urlNova);
        toolComp.addNova(queryNova);
    }

    private String[] extractCgiFields(Nova toolComp)
        throws NoSuchItemException
    {
        int fieldListCount = toolComp.getNovaCount();
        // A component without children yields an empty field array rather than an error.
        if(fieldListCount < 1)
            return new String[0];
        assert fieldListCount == 1 : "More than one fieldlist.";
        Nova fieldList = toolComp.getNovaAt(0);
        // The field list is detached so that afterwards the component holds only the url and query
        // nodes.
        toolComp.removeNova(fieldList);
        String cgiFields[] = new String[fieldList.getNovaCount()];
        for(int i = 0; i < fieldList.getNovaCount(); i++)
        {
            Nova field = fieldList.getNovaAt(i);
            assert "field".equals(field.getType()) : "Wrong fieldlist subnode type.";
            // Each field contributes its "name" property, in list order, to the names passed to
            // convertCGIQueryStr.
            cgiFields[i] = (String)field.getProperty("name");
        }

        return cgiFields;
    }

    private void convertJournalComp(Nova toolComp)
        throws NoSuchItemException
    {
        // Journal and SQL components get the same fixed controller url and are structured with the
        // same parameter pattern, differing only in the property they read.
        toolComp.setProperty("url", "$(SERVER)/_tb37b/ael/Tool/Controller");
        String jrnlEntry = (String)toolComp.getProperty("entry");
        Nova structNova = new Nova("structure");
        Matcher matcher = SQLJournalToolConstants.SQL_JOURNAL_PARAM_PATTERN.matcher(jrnlEntry);
        // The entry string is split by the pattern into the "structure" node, which replaces the
        // flat "entry" property.
        _helper.convertToStructuredFormat(jrnlEntry, matcher, structNova);
        toolComp.addNova(structNova);
        toolComp.removeProperty("entry");
    }

    private void convertSQLComp(Nova toolComp)
        throws NoSuchItemException
    {
        toolComp.setProperty("url", "$(SERVER)/_tb37b/ael/Tool/Controller");
        String sqlCmd = (String)toolComp.getProperty("command");
        Nova structNova = new Nova("structure");
        Matcher matcher = SQLJournalToolConstants.SQL_JOURNAL_PARAM_PATTERN.matcher(sqlCmd);
        // The SQL command is structured the same way, and its "command" property is removed
        // afterwards.
        _helper.convertToStructuredFormat(sqlCmd, matcher, structNova);
        toolComp.addNova(structNova);
        toolComp.removeProperty("command");
    }

    private ComponentBuilderHelper _helper;

}
