// The applet tag of the event list page (com.velvedex.ncw.applet.utility.Embed writes the params
// and the call): the tag's own attributes from their params, every other param as a <param>.
var appletAttributes = { code: 1, codebase: 1, archive: 1, width: 1, height: 1, align: 1, name: 1, mayscript: 1 };

function escapeAppletValue(value) {
  return String(value).replace(/&/g, "&amp;").replace(/"/g, "&quot;").replace(/</g, "&lt;").replace(/>/g, "&gt;");
}

function getAppletTags(params) {
  var tag = "<applet";
  var paramTags = "";
  for (var name in params) {
    if (appletAttributes[name]) {
      tag += " " + name + "=\"" + escapeAppletValue(params[name]) + "\"";
    } else {
      paramTags += "<param name=\"" + escapeAppletValue(name) + "\" value=\"" + escapeAppletValue(params[name]) + "\">";
    }
  }
  document.write(tag + ">" + paramTags + "</applet>");
}
