/*
 * Serves a JavaScript file that manages the rows of the HTML table with id basicfiltertable: it
 * looks rows up, inserts and removes them, and builds field and comparator drop-downs, value
 * inputs and delete/add buttons. _jspService writes the script as fixed text. Wherever the DOM
 * code differs between the "ie" and "ns" variants, it calls one of the numbered
 * _jspx_meth_nc_if_0020browser_0_N helpers. Each helper takes a BrowserConditionalSection handler
 * from the shared tag pool, sets its browser value, and writes its snippet only if the handler's
 * doStartTag lets the body through. A helper returns true when the handler's doEndTag asks to skip
 * the page, and _jspService then stops writing at once. The pool belongs to the page instance and
 * is released in _jspDestroy.
 */
package filterbuilder.scripts;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Extends the Jasper HttpJspBase page base, so the container calls _jspService once per request
 * and _jspDestroy when the page is taken out of service.
 */
public class filterbuilder_0002dbasic_jsp
			extends org.apache.jasper.runtime.HttpJspBase
{


  /**
   * Static, so every instance of the page shares the same Vector; getIncludes hands it out as a
   * List without making a copy.
   */
  private static java.util.Vector jspxIncludes;

  public java.util.List getIncludes()
  {
    return jspxIncludes;
  }


  /**
   * A single pool serves every BrowserConditionalSection tag in the script. Each helper takes a
   * handler with get and hands it back with reuse after the tag ends without SKIP_PAGE. The field
   * belongs to the page instance, so every request served by that instance shares it.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_nc_if_0020browser_0026ua_0020 = new filterbuilder.TagPool();

  /**
   * The container calls this when it retires the page; it asks the shared tag pool to release the
   * handlers it holds.
   */
  public void _jspDestroy()
  {
    _jspx_tagPool_nc_if_0020browser_0026ua_0020.release();
  }

  /**
   * Writes the whole script for one request. The text between helper calls goes out verbatim, and
   * each helper call splices a browser-specific snippet into the JavaScript function being written
   * at that moment. The order of writes and calls is therefore the order of the script and must
   * not be rearranged. If a helper returns true, the method returns at once and the client
   * receives a script cut off mid-function.
   */
  public void _jspService( HttpServletRequest request ,
                           HttpServletResponse response )
		      throws java.io.IOException , ServletException
  {

    // These are declared before the try so that the catch and finally blocks can reach the
    // factory, page context and writer.
    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;

    try
    {
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      // Declares the body as JavaScript in ISO-8859-1 before anything is written, so the browser
      // treats the response as script.
      response.setContentType( "text/javascript;charset=ISO-8859-1" );
      // The arguments are: no error page URL, a session required, an 8192-character output buffer,
      // and autoflush on. Output larger than the buffer is flushed as it grows rather than raising
      // an overflow.
      pageContext = _jspxFactory.getPageContext( this , request, response ,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Keeps the page's own writer so the catch block can go back to it when clearing buffered
      // output.
      _jspx_out = out;


      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // handleKeyPressNS is written with an empty body. The "ns" snippets register it as a
      // keypress listener and remove it again, so the name must exist in the script even though
      // calling it does nothing.
      out.write("function handleKeyPressNS( evnt )\n");
      out.write("{\n");
      out.write("\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // getDeleteRow climbs two levels from the element it is given. For example, a button inside
      // a TD inside a TR yields that TR.
      out.write("function getDeleteRow( eventSourceElement )\n");
      out.write("{\n");
      out.write("\t");
      // The "ie" climb uses parentElement. If both this body and the following "ns" body were let
      // through, only the first return statement would ever run.
      if (_jspx_meth_nc_if_0020browser_0_0(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("\t");
      // The "ns" climb uses parentNode. The commented line written after it is plain JavaScript
      // comment text and has no effect.
      if (_jspx_meth_nc_if_0020browser_0_1(pageContext))
        return;
      out.write("\n");
      out.write("//  return eventSourceElement.parentElement.parentElement;\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // getTableSize counts every TR descendant of basicfiltertable, so rows in any head, body or
      // nested table inside it are all included.
      out.write("function getTableSize()\n");
      out.write("{\n");
      out.write("\tvar baseTable = document.getElementById( \"basicfiltertable\" );\n");
      out.write("\tvar tRows =  baseTable.getElementsByTagName( \"TR\" );\n");
      out.write("\treturn tRows.length;\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // getTableRow indexes the same descendant TR list as getTableSize and getRowIndex, so the
      // three agree on numbering; an index past the end yields undefined in the browser.
      out.write("function getTableRow( index )\n");
      out.write("{\n");
      out.write("\tvar baseTable = document.getElementById( \"basicfiltertable\" );\n");
      out.write("\tvar tRows =  baseTable.getElementsByTagName( \"TR\" );\n");
      out.write("\treturn tRows[ index ];\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // getRowIndex finds the source's row through getBaseTableRow and scans every TR. A later
      // match overwrites an earlier one, and no match leaves the index at 0, so a source outside
      // the table reports row 0. For example, with rows r0, r1 and r2 and the source inside r1,
      // the loop ends with index 1.
      out.write("function getRowIndex( eventSourceElement )\n");
      out.write("{\n");
      out.write("\tvar child = getBaseTableRow( eventSourceElement )\t\n");
      out.write("\tvar parentTable =  document.getElementById( \"basicfiltertable\" );\n");
      out.write("\tvar children = parentTable.getElementsByTagName( \"tr\" );\n");
      out.write("\tvar index = 0 ;\n");
      // The loop header is split across two writes at the less-than sign. The browser receives one
      // line: for ( var i = 0 ; i < children.length ; i++ ).
      out.write("\tfor ( var i = 0 ; i ");
      out.write("< children.length ; i++ )\n");
      out.write("\t{\n");
      out.write("\t\tif ( children[ i ] == child )\n");
      out.write("\t\t{\n");
      out.write("\t\t\tindex = i;\n");
      out.write("\t\t}\n");
      out.write("\t}\t\t\n");
      out.write("\treturn index;\n");
      out.write("}\n");
      out.write("\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // getBaseTableRow returns null for a null source, which the check written first guarantees.
      // Otherwise the spliced variant returns the same grandparent that getDeleteRow computes.
      out.write("function getBaseTableRow( eventSourceElement )\n");
      out.write("{\n");
      out.write("\tif ( eventSourceElement == null )\n");
      out.write("\t{\n");
      out.write("\t\treturn null;\n");
      out.write("\t}\n");
      out.write("\n");
      out.write("\n");
      out.write("\t");
      // This is the "ie" return for getBaseTableRow. If no variant body is written, the JavaScript
      // function falls off its end and returns undefined.
      if (_jspx_meth_nc_if_0020browser_0_2(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_nc_if_0020browser_0_3(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // removePageElement removes a TR. The "ie" variant removes the node itself. The "ns" variant
      // finds the child's position among the parent's TR descendants and passes that number to
      // parent.deleteRow.
      out.write("function removePageElement( parent , child )\n");
      out.write("{\n");
      out.write("\t");
      // This splices the removeNode call, which is written inside removePageElement's braces and
      // must stay between them.
      if (_jspx_meth_nc_if_0020browser_0_4(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_nc_if_0020browser_0_5(pageContext))
        return;
      out.write("\t\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // cancelEvent receives only the "ns" snippet, and that snippet is a block comment, so the
      // JavaScript function does nothing in either variant.
      out.write("function cancelEvent( evnt )\n");
      out.write("{\n");
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_nc_if_0020browser_0_6(pageContext))
        return;
      out.write("\t\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // getEventSource returns the global event's srcElement for "ie" and the parameter's
      // currentTarget for "ns". currentTarget is the element the listener is registered on, which
      // may be an ancestor of the element actually clicked.
      out.write("function getEventSource( evnt )\n");
      out.write("{\n");
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_nc_if_0020browser_0_7(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_nc_if_0020browser_0_8(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // removeLastRowHandler takes the last TR and the first input inside it. It removes the
      // keypress handler that createBasicValueElement attached to that input, and does nothing
      // when the table is not on the page.
      out.write("function removeLastRowHandler()\n");
      out.write("{\n");
      out.write("\tvar baseTable = document.getElementById( \"basicfiltertable\" );\n");
      out.write("   \tif(baseTable == null) return;\n");
      out.write("\n");
      out.write("\tvar tRows =  baseTable.getElementsByTagName( \"TR\" );\n");
      out.write("\tvar tRow = tRows[ tRows.length - 1 ];\n");
      // This takes the first input of the last row, which is where createBasicValueElement puts
      // the value field. If that row has no input, the detach call in the variant snippet acts on
      // undefined.
      out.write("\tvar input = tRow.getElementsByTagName( \"input\" )[ 0 ];\n");
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_nc_if_0020browser_0_9(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_nc_if_0020browser_0_10(pageContext))
        return;
      out.write("\n");
      out.write("\t\n");
      out.write("//\tinput.detachEvent( \"onblur\" , handleOnBlur );\n");
      out.write("}\n");
      out.write("\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // createComparatorElementSelect builds a select named comparator and fills it from
      // getDropDownComparatorOptions(type). Options are added one at a time inside the loop, which
      // is why both variant snippets are spliced between the loop braces.
      out.write("function createComparatorElementSelect(type)\n");
      out.write("{\n");
      out.write("\n");
      out.write("\tvar dropDown = document.createElement( \"select\" );\n");
      out.write("\tdropDown.className = \"NCWTDropDownBasic\";\n");
      out.write("\tdropDown.setAttribute( \"name\" , \"comparator\" );\n");
      out.write("\tvar dropDownOptions = getDropDownComparatorOptions(type);\n");
      out.write("\tfor ( var i = 0 ; i ");
      out.write("< dropDownOptions.length ; i++ )\n");
      out.write("\t{\n");
      out.write("\t\t");
      // This adds the current option in the "ie" form, using add with a single argument; it runs
      // once per loop pass in the browser.
      if (_jspx_meth_nc_if_0020browser_0_11(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("\t\t");
      if (_jspx_meth_nc_if_0020browser_0_12(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("\t}\n");
      out.write("\n");
      out.write("\treturn dropDown\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // createBasicValueElement builds a TD of 39% width holding a text input named value. It
      // attaches the keypress handler for the active variant before inserting the input into the
      // cell.
      out.write("function createBasicValueElement() \n");
      out.write("{\n");
      out.write("\tvar tCell = document.createElement( \"TD\" );\n");
      out.write("\ttCell.className = \"TBLheader\";\n");
      out.write("\ttCell.style.width = \"39%\";\n");
      out.write("\tvar inputCell = document.createElement( \"input\" );\n");
      out.write("\tinputCell.setAttribute( \"type\" , \"text\" );\n");
      out.write("\tinputCell.setAttribute( \"name\" , \"value\" );\n");
      out.write("\tinputCell.className = \"NCWTDropInput\";\n");
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_nc_if_0020browser_0_13(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_nc_if_0020browser_0_14(pageContext))
        return;
      out.write("\n");
      out.write("//\tinputCell.attachEvent( \"onblur\" , handleOnBlur );\n");
      out.write("\ttCell.appendChild( inputCell );\n");
      out.write("\treturn tCell;\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      out.write("\n");
      // createFieldElementSelect builds a select named field whose change event runs
      // updateComparatorValue. The handler is attached before the options are added. Options come
      // from getDropDownFieldOptions and keep the order of that array.
      out.write("function createFieldElementSelect()\n");
      out.write("{\n");
      out.write("\n");
      out.write("\tvar dropDown = document.createElement( \"select\" );\n");
      out.write("\tdropDown.className = \"NCWTDropDownBasic\";\n");
      out.write("\tdropDown.setAttribute( \"name\" , \"field\" );\n");
      out.write("\n");
      out.write("\t");
      // This splices the "ie" onchange attachment. The following helper splices the "ns" attribute
      // and listener pair; exactly one of them is expected to produce text.
      if (_jspx_meth_nc_if_0020browser_0_15(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("  \t");
      if (_jspx_meth_nc_if_0020browser_0_16(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("\tvar dropDownOptions = getDropDownFieldOptions();\n");
      out.write("\t\n");
      out.write("\tfor ( var i = 0 ; i ");
      out.write("< dropDownOptions.length ; i++ )\n");
      out.write("\t{\n");
      out.write("\t\t");
      if (_jspx_meth_nc_if_0020browser_0_17(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("\t\t");
      if (_jspx_meth_nc_if_0020browser_0_18(pageContext))
        return;
      out.write("\n");
      out.write("\t}\n");
      out.write("\n");
      out.write("\t\n");
      out.write("\treturn dropDown;\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // createDeleteButton makes a 24 by 24 toolbar button showing
      // images/button_delete_disabled.png. A click on it runs deleteBasicRow, and the image is
      // appended after the listener is set.
      out.write("function createDeleteButton()\n");
      out.write("{\n");
      out.write("\n");
      out.write("  var deleteButton = document.createElement( \"button\" );\n");
      out.write("  var deleteImage = document.createElement( \"img\" );\n");
      out.write("  deleteButton.className = \"WTtoolbarButton\";\n");
      out.write("  deleteButton.style.height = \"24\";\n");
      out.write("  deleteButton.style.width = \"24\";\n");
      out.write("  //deleteButton.disabled = \"true\";\n");
      out.write("  deleteImage.src = \"images/button_delete_disabled.png\";  \n");
      out.write("\n");
      out.write("  ");
      if (_jspx_meth_nc_if_0020browser_0_19(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("  ");
      if (_jspx_meth_nc_if_0020browser_0_20(pageContext))
        return;
      out.write("\n");
      out.write("  deleteButton.appendChild( deleteImage );\n");
      out.write("\n");
      out.write("  return deleteButton;\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // setNewRowActive looks up the first select in the last row. The focus calls are written as
      // comments, so the function only reads the DOM and returns early when the table is absent.
      out.write("function setNewRowActive()\n");
      out.write("{\n");
      out.write("\tvar baseTable = document.getElementById( \"basicfiltertable\" );\n");
      out.write("        if(baseTable == null) return;\n");
      out.write("\n");
      out.write("\tvar tRows =  baseTable.getElementsByTagName( \"TR\" );\n");
      out.write("\tvar tRow = tRows[ tRows.length - 1 ];\n");
      out.write("\tvar select = tRow.getElementsByTagName( \"select\" )[ 0 ];\n");
      out.write("//\tselect.setActive();\n");
      out.write("//\tselect.focus();\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // createAddConditionButton matches createDeleteButton in size and class but shows
      // images/button_new.png, and a click on it runs addCondition.
      out.write("function createAddConditionButton()\n");
      out.write("{\n");
      out.write("\n");
      out.write("  var addcondButton = document.createElement( \"button\" );\n");
      out.write("  var addcondImage = document.createElement( \"img\" );\n");
      out.write("  addcondButton.className = \"WTtoolbarButton\";\n");
      out.write("  addcondButton.style.height = \"24\";\n");
      out.write("  addcondButton.style.width = \"24\";\n");
      out.write("  addcondImage.src = \"images/button_new.png\";  \n");
      out.write("\n");
      out.write("  ");
      if (_jspx_meth_nc_if_0020browser_0_21(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("  ");
      if (_jspx_meth_nc_if_0020browser_0_22(pageContext))
        return;
      out.write("\n");
      out.write("  addcondButton.appendChild( addcondImage );\n");
      out.write("  return addcondButton;\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // attachKeyPressEventHandler gets a live attachEvent line in the "ie" variant. The "ns" line
      // is written as a JavaScript comment, so in that variant the function attaches nothing.
      out.write("function attachKeyPressEventHandler( element )\n");
      out.write("{\n");
      out.write("\t");
      if (_jspx_meth_nc_if_0020browser_0_23(pageContext))
        return;
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_nc_if_0020browser_0_24(pageContext))
        return;
      out.write("\n");
      out.write("}\n");
      out.write("\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // addNewRow takes the clicked element from the spliced variant. It then places a row from
      // createNewBasicFilterRow right after the source's row, or appends it when there is no
      // source or the source sits in the last row.
      out.write("function addNewRow( evnt )\n");
      out.write("{\n");
      out.write("         var baseTable = document.getElementById( \"basicfiltertable\" );\n");
      out.write("         var eventSourceElement = null;\n");
      out.write("         var currentTableRow = null;\n");
      out.write("\n");
      out.write("         ");
      // With "ie", eventSourceElement comes from the global event. With "ns", it is set only when
      // evnt is not null, so a call without an event leaves it null and the new row is appended.
      if (_jspx_meth_nc_if_0020browser_0_25(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("         ");
      if (_jspx_meth_nc_if_0020browser_0_26(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("         if( baseTable == null )\n");
      out.write("         { \n");
      out.write("                 return;\n");
      out.write("         }\n");
      out.write("\n");
      out.write(" //      currentTableRow = getDeleteRow( eventSourceElement );\n");
      out.write("         \n");
      out.write("         var tbody = baseTable.getElementsByTagName( \"tbody\" )[0]\n");
      out.write("         var newRow = createNewBasicFilterRow();\n");
      out.write("\n");
      // This condition is also split at the less-than sign. For example, with 3 rows and a click
      // in row 0, 0 + 1 < 3 holds and the new row goes before row 1. With a click in row 2, 3 < 3
      // fails and the row is appended.
      out.write("         if ( eventSourceElement != null && ( ( getRowIndex( eventSourceElement ) + 1 ) ");
      out.write("< getTableSize() ) )\n");
      out.write("         {\n");
      out.write("\n");
      // insertBefore needs afterElement to be a child of the first tbody, while getTableRow counts
      // TRs across the whole table. The two agree only while every row lives in that tbody.
      out.write("                 var afterElement = getTableRow( getRowIndex( eventSourceElement ) + 1 );\n");
      out.write("                 tbody.insertBefore( newRow , afterElement );\n");
      out.write("         }\n");
      out.write("         else\n");
      out.write("         {\n");
      out.write("                 tbody.appendChild( newRow );\n");
      out.write("         }\n");
      out.write("\n");
      out.write("         ");
      // Only the "ie" variant scrolls the new row into view; false aligns it with the bottom of
      // the visible area.
      if (_jspx_meth_nc_if_0020browser_0_27(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      out.write("}\n");
      out.write("\n");
      out.write("/******************************************************************************************\n");
      out.write(" *\n");
      out.write(" */\n");
      // attachNSEventHandlers declares the variables that the "ns" snippet uses to wire listeners
      // onto rows already in the table. With "ie", the function holds only these declarations.
      out.write("function attachNSEventHandlers()\n");
      out.write("{\n");
      out.write("\n");
      out.write("\tvar inputElements = null;\n");
      out.write("\tvar buttonElements = null;\n");
      out.write("\tvar i = 0;\n");
      out.write("\tvar inputType = null;\n");
      out.write("\n");
      out.write("\t");
      if (_jspx_meth_nc_if_0020browser_0_28(pageContext))
        return;
      out.write("\n");
      out.write("}\n");
      out.write("\n");
    }
    catch (Throwable t)
    {
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null)
        pageContext.handlePageException(t);
      return;
    }
    finally
    {
      // The finally block runs on success, on an early SKIP_PAGE return and after an error, so the
      // page context is returned to the factory once per request.
      if (_jspxFactory != null)
        _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Writes the "ie" body of getDeleteRow, return eventSourceElement.parentElement.parentElement.
   * It returns true only when doEndTag answers SKIP_PAGE; false tells _jspService to keep writing.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_0(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    // Handlers come from a pool, so the page context, parent and browser are set again before
    // doStartTag. The parent is null because the section is not nested in another tag.
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    // doStartTag decides, given the browser value, whether the body is written. SKIP_BODY drops
    // the body, EVAL_BODY_INCLUDE writes it straight to the page writer, and any other answer
    // buffers it.
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      // For a buffered body, the writer is replaced by a BodyContent pushed onto the page context,
      // and the handler receives it before doInitBody.
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      // The snippet is written once per pass, and the loop repeats only while doAfterBody answers
      // EVAL_BODY_AGAIN.
      do
      {
        out.write( "\n\treturn eventSourceElement.parentElement.parentElement;\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      // popBody pairs with the earlier pushBody. Without it, later writes in _jspService would
      // land in the tag's buffer instead of the response.
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    // A SKIP_PAGE answer returns before reuse, so on that path the handler is not handed back to
    // the pool.
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    // The handler goes back to the pool only after doEndTag, when it no longer needs the page
    // context.
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" body of getDeleteRow, return eventSourceElement.parentNode.parentNode, which
   * climbs the same two levels through the standard DOM property. The tag lifecycle is the same as
   * in the "ie" helper; only the browser value and the text differ.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_1(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    // The value "ns" pairs this helper with the "ie" one just before it. The two are meant to be
    // alternatives at the same point in getDeleteRow.
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\treturn eventSourceElement.parentNode.parentNode;\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" return for getBaseTableRow, the parentElement grandparent. This is the path
   * getRowIndex relies on to find the source row.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_2(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    // This uses the same "ie" value as the getDeleteRow helper, so both functions take their climb
    // from the same variant.
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\treturn eventSourceElement.parentElement.parentElement;\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" return for getBaseTableRow, the parentNode grandparent, matching the "ns"
   * getDeleteRow body.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_3(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\treturn eventSourceElement.parentNode.parentNode;\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" body of removePageElement, child.removeNode(true). The true argument removes
   * the child together with everything inside it; the parent argument is not used in this variant.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_4(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        // The snippet is a single statement, so removePageElement in this variant ignores whether
        // child is actually under parent.
        out.write( "\n\t\tchild.removeNode( true );\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" body of removePageElement. It scans parent's TR descendants for child, then
   * calls parent.deleteRow with the last matching position, or 0 when nothing matches. For
   * example, with rows a, b and c and child b, the index is 1 and deleteRow(1) removes b.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_5(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        // The JavaScript loop is split across two writes at the less-than sign; joined, they form
        // one for statement followed by the deleteRow call.
        out.write( "\n\n\t\tvar children = parent.getElementsByTagName( \"tr\" );\n\t\tvar index = 0 ;\n\t\tfor ( var i = 0 ; i " );
        out.write( "< children.length ; i++ )\n\t\t{\n\t\t\tif ( children[ i ] == child )\n\t\t\t{\n\t\t\t\tindex = i;\n\t\t\t}\n\t\t}\t\n\t\tparent.deleteRow( index );\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" body of cancelEvent. The text is a JavaScript block comment around
   * stopPropagation and preventDefault, so the event is neither stopped nor cancelled.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_6(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        // The block-comment markers are part of the written string, so removing them here would
        // turn the two calls into live code in cancelEvent.
        out.write( "\t\n/*\t\tevnt.stopPropagation();\n\t\tevnt.preventDefault();\n*/\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" body of getEventSource, which returns the global event's srcElement and
   * ignores the evnt parameter. The written statement has no semicolon and relies on the newline
   * that follows.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_7(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\treturn event.srcElement\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" body of getEventSource, returning evnt.currentTarget. That is the element
   * whose listener is running, such as the button rather than the image inside it.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_8(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\treturn evnt.currentTarget;\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" line of removeLastRowHandler, detaching handleKeyPress from onkeypress. The
   * function and event name must match those used by attachEvent in createBasicValueElement, or
   * nothing is detached.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_9(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\tinput.detachEvent( \"onkeypress\" , handleKeyPress );\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" line of removeLastRowHandler. removeEventListener only removes a listener when
   * the type, function and capture flag match the registration: keypress, handleKeyPressNS and
   * false, as in createBasicValueElement.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_10(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\tinput.removeEventListener( \"keypress\" , handleKeyPressNS , false );\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" option insertion in createComparatorElementSelect, dropDown.add(option). It
   * runs once per entry of dropDownOptions and appends each in turn.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_11(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\t\tdropDown.add( dropDownOptions[ i ] );\n\t\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" option insertion in createComparatorElementSelect. add(option, null) with a
   * null second argument appends the option at the end, so the order follows the options array.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_12(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\t\tdropDown.add( dropDownOptions[ i ] , null );\n\t\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" listener line in createBasicValueElement, attaching handleKeyPress to the new
   * input's onkeypress event.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_13(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        // The attachment happens before the input is appended to its cell, which attachEvent
        // allows for a detached element.
        out.write( "\n\tinputCell.attachEvent( \"onkeypress\" , handleKeyPress );\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" listener line in createBasicValueElement. It registers handleKeyPressNS for
   * keypress in the bubbling phase, and removeLastRowHandler later removes exactly that
   * registration.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_14(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\tinputCell.addEventListener( \"keypress\" , handleKeyPressNS , false );\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" change wiring in createFieldElementSelect, attaching updateComparatorValue to
   * onchange.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_15(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        // The snippet runs before the options are added, so the handler is in place before the
        // user can choose an entry.
        out.write( "\n  \tdropDown.attachEvent( \"onchange\" , updateComparatorValue);\n  \t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" change wiring in createFieldElementSelect. It sets an inline onchange of
   * "return false;" and adds updateComparatorValue as a change listener, and both run on each
   * change.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_16(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        // The inline attribute and the listener are independent: returning false inline does not
        // stop the added listener from being called.
        out.write( "\n  \tdropDown.setAttribute( \"onchange\" , \"return false;\" );\n  \tdropDown.addEventListener( \"change\", updateComparatorValue, false);\n  \t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" option insertion for the field drop-down, one add call per entry of
   * getDropDownFieldOptions.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_17(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\t\tdropDown.add( dropDownOptions[ i ] );\n\t\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" option insertion for the field drop-down. The null second argument appends,
   * keeping the array order in the list.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_18(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\t\tdropDown.add( dropDownOptions[ i ] , null );\n\t\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" click wiring in createDeleteButton, attaching deleteBasicRow to onclick.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_19(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n  deleteButton.attachEvent( \"onclick\" , deleteBasicRow);\n  " );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" click wiring in createDeleteButton. The inline "return false;" onclick cancels
   * the button's default action, such as submitting a surrounding form, while the added click
   * listener still runs deleteBasicRow.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_20(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        // The listener is added with capture false. attachNSEventHandlers registers the same
        // function in the same way for buttons already on the page.
        out.write( "\n  deleteButton.setAttribute( \"onclick\" , \"return false;\" );\n  deleteButton.addEventListener( \"click\", deleteBasicRow, false);\n  " );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" click wiring in createAddConditionButton, attaching addCondition to onclick.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_21(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n  addcondButton.attachEvent( \"onclick\" , addCondition ) ;\n  " );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" click wiring in createAddConditionButton, using the same inline "return
   * false;" plus click-listener pair as the delete button.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_22(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        // The written text keeps attribute-then-listener order. Either order gives the same
        // result, because the inline handler and the listener are independent.
        out.write( "\n  addcondButton.setAttribute( \"onclick\" , \"return false;\" );\n  addcondButton.addEventListener( \"click\" , addCondition , false );\n  " );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" body of attachKeyPressEventHandler, attaching handleKeyPress to the element's
   * onkeypress.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_23(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n\telement.attachEvent( \"onkeypress\" , handleKeyPress );\t\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" body of attachKeyPressEventHandler. The line starts with //, so in the browser
   * it is a comment and the function registers nothing.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_24(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        // The listener type here would be keydown, unlike the keypress used elsewhere, but as
        // written it never runs.
        out.write( "\n//\telement.addEventListener( \"keydown\" , handleKeyPressNS , false );\n\t" );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" source lookup in addNewRow, taking event.srcElement from the global event.
   * That can be the innermost element clicked, such as the image inside a button.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_25(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "  \n         eventSourceElement = event.srcElement;\n         " );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" source lookup in addNewRow. The null check on evnt lets addNewRow be called
   * without an event, leaving eventSourceElement null so that the new row is appended.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_26(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        // currentTarget is the element the click listener sits on, so for the add button the
        // lookup starts from the button itself.
        out.write( "\n         if ( evnt != null )\n         {\n                 eventSourceElement = evnt.currentTarget;\n         }\n         " );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ie" scrollIntoView(false) call at the end of addNewRow, after the new row is
   * already in the tbody.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_27(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ie" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        out.write( "\n         newRow.scrollIntoView( false );\n         " );
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }

  /**
   * Writes the "ns" body of attachNSEventHandlers. It makes three passes over basicfiltertable:
   * keypress listeners on text inputs, change listeners on each row's field select, and click
   * listeners on the row buttons. Nothing happens when the table is absent.
   */
  private boolean _jspx_meth_nc_if_0020browser_0_28(PageContext pageContext)
      throws Throwable
  {
    JspWriter out = pageContext.getOut();
    //  browser conditional section
    com.velvedex.ncw.taglibs.utility.BrowserConditionalSection _jspx_th_nc_if_0020browser_0 = (com.velvedex.ncw.taglibs.utility.BrowserConditionalSection) _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .get( com.velvedex.ncw.taglibs.utility.BrowserConditionalSection.class );
    _jspx_th_nc_if_0020browser_0.setPageContext( pageContext );
    _jspx_th_nc_if_0020browser_0.setParent( null );
    _jspx_th_nc_if_0020browser_0.setBrowser( "ns" );
    int _jspx_eval_nc_if_0020browser_0 = _jspx_th_nc_if_0020browser_0
        .doStartTag();
    if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY )
    {
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
      {
        out = pageContext.pushBody();
        _jspx_th_nc_if_0020browser_0.setBodyContent( (javax.servlet.jsp.tagext.BodyContent) out );
        _jspx_th_nc_if_0020browser_0.doInitBody();
      }
      do
      {
        // In the first pass, only inputs whose type attribute is exactly "text" get
        // handleKeyPressNS. The loop header is split at the less-than sign, as elsewhere.
        out.write( "\n\tholdingTable = document.getElementById( \"basicfiltertable\" );\n\tif ( holdingTable != null )\n\t{\n\t\tinputElements = holdingTable.getElementsByTagName( \"input\" );\n\t\tif ( inputElements != null )\n\t\t{\n\t\t\tfor ( i = 0 ; i " );
        // The second pass takes each row's first TD and the first select inside it, which is where
        // the field drop-down is expected. A missing select is skipped by the null check.
        out.write( "< inputElements.length ; i++ )\n\t\t\t{\n\t\t\t\tinputType = inputElements[ i ].getAttribute( \"type\" );\n\t\t\t\tif ( inputType == \"text\" )\n\t\t\t\t{\n\t\t\t\t\tinputElements[ i ].addEventListener( \"keypress\" , handleKeyPressNS , false );\n\t\t\t\t}\n\t\t\t}\n\t\t}\n\n\t\tvar fieldRow = holdingTable.getElementsByTagName( \"TR\" );\n\t\tfor(var r=0; r" );
        // The third pass treats buttons as delete/add pairs in document order. For example, with 4
        // buttons, i = 0 wires button 0 to deleteBasicRow and button 1 to addCondition, then i = 2
        // wires buttons 2 and 3.
        out.write("<fieldRow.length; r++) {\n\t\t\tvar fieldCell = (fieldRow[r].getElementsByTagName(\"TD\"))[0];\n\t\t\tvar fieldSelection = (fieldCell.getElementsByTagName(\"select\"))[0];\n\t\t\tif(fieldSelection != null) \n\t\t\t\tfieldSelection.addEventListener(\"change\" , updateComparatorValue, false);\n\t\t}\n\t\t\t\n\t\t\n\t\tbuttonElements = holdingTable.getElementsByTagName( \"button\" );\n\t\tif ( buttonElements != null )\n\t\t{\n\n\t\t\tfor ( i = 0 ; i " );
        // The final write closes the loop, the if blocks and the table check; the text must keep
        // every opening brace from the earlier writes balanced.
        out.write("< buttonElements.length; i += 2 )\n\t\t\t{\n\t\t\t\tbuttonElements[ i ].addEventListener( \"click\" , deleteBasicRow , false );\n\t\t\t\tbuttonElements[ i + 1 ].addEventListener( \"click\" , addCondition , false );\t\t\t\t\n\t\t\t}\t\t\t\n\t\t}\n\n\t}\n\n\n\t\n\n\t");
        int evalDoAfterBody = _jspx_th_nc_if_0020browser_0
            .doAfterBody();
        if ( evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN )
          break;
      } while ( true );
      if ( _jspx_eval_nc_if_0020browser_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE )
        out = pageContext.popBody();
    }
    // As in every helper, true is returned only for SKIP_PAGE. Here that would stop the script
    // right after attachNSEventHandlers, which is its last function anyway.
    if ( _jspx_th_nc_if_0020browser_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE )
    {
      return true;
    }
    _jspx_tagPool_nc_if_0020browser_0026ua_0020
        .reuse( _jspx_th_nc_if_0020browser_0 );
    return false;
  }
}
