/*
 * Runs tool-execution actions. Each row child of the request receives the parent's global
 * parameters and is passed to the engine registered under the type of the row's first child.
 * Engines for sql and journal are created once, when the singleton is built, and kept in a map
 * shared by all calls. One reply per row is appended to a toolExecResponse nova. Unknown tool
 * types, and rows where fetching the first child fails, are answered with error novas instead of
 * engine output.
 */
package com.velvedex.ncw.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.sql.JournalToolEngine;
import com.velvedex.ncw.tools.sql.SQLToolEngine;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class NCWToolExecutor {

  private static NCWToolExecutor _INSTANCE;

  /**
   * Maps tool-type strings to NCWToolEngine instances; it is filled only by initEngineHandlers.
   */
  protected Map _toolEngines;

  public static synchronized NCWToolExecutor getInstance() {

    if (_INSTANCE == null) {
      _INSTANCE = new NCWToolExecutor();
    }
    return _INSTANCE;
  }

  private NCWToolExecutor() {
    initEngineHandlers();
  }

  protected void initEngineHandlers() {
    _toolEngines = new HashMap(7);
    _toolEngines.put(NCWTCommConst.TOOL_TYPE_SQL, new SQLToolEngine());
    _toolEngines.put(NCWTCommConst.TOOL_TYPE_JOURNAL,
                     new JournalToolEngine());
  }

  /**
   * Executes each row of the request with the engine registered for its tool type.
   * @param request NCWTCommConst.REQUEST_EXECUTE nova
   * @return NCWTCommConst.RESPONSE_EXECUTE nova
   */

  public Nova processTransaction(Nova request) {

    assert request != null;

    Nova response = new Nova(NCWTCommConst.RESPONSE_EXECUTE);

    Nova row;
    Enumeration rows = request.getNova();
    while (rows.hasMoreElements()) {
      row = (Nova) rows.nextElement();

      Nova execResponse;
      //propogate user, datasource, session and portal params
      NCWToolController.propogateGlobaToolParameters(request, row);
      try {
        Nova execRequest = row.getNovaAt(0);
        String toolType = execRequest.getType();
        NCWToolEngine engine = (NCWToolEngine) _toolEngines.get(toolType);
        if (engine != null) {
          // The engine receives the whole row, not just its first child, so it can also read the
          // propagated parameters.
          execResponse = engine.execute(row);
        }
        else {
          execResponse = new Nova(NCWTCommConst.RESPONSE_UNKNOWN);
          execResponse.setProperty(NCWTCommConst.PARAM_RESULT,
                                   NCWTCommConst.
                                   VALUE_RESULT_ERR_UNKNOWN_TOOL_TYPE);
          execResponse.setProperty(NCWTCommConst.PARAM_RESULT_COMMENT,
                                   "The tool type " + toolType +
                                   " is not recognised, and cannot be executed.");

        }

      } catch (ArrayIndexOutOfBoundsException aioobe) {
        // Reached when getNovaAt(0) throws for the row; the reply then has type row and the
        // invalidToolExec result.
        execResponse = new Nova(NCWTCommConst.TOOL_META_TYPE_ROW);
        execResponse.setProperty(NCWTCommConst.PARAM_RESULT,
                                 NCWTCommConst.VALUE_RESULT_ERR_INVALID_TOOL_EXEC);
        execResponse.setProperty(NCWTCommConst.PARAM_RESULT_COMMENT,
                                 "row not correctly configured (no tool specification)");
      }

      response.addNova(execResponse);

    } //end while

    return response;
  }

}
