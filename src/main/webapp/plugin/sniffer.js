// The browser, as the map administration page (Maps) asks before it writes the map editor applet:
// Netscape 6 and later, Netscape 4, Internet Explorer 4 and later. Any other browser gets the
// page's HTML buttons.
var agt = navigator.userAgent.toLowerCase();
var is_major = parseInt(navigator.appVersion);
var is_nav = agt.indexOf("mozilla") != -1 && agt.indexOf("compatible") == -1 && agt.indexOf("opera") == -1;
var is_nav4 = is_nav && is_major == 4;
var is_nav6up = is_nav && agt.indexOf("netscape") != -1 && is_major >= 5;
var is_ie4up = agt.indexOf("msie") != -1 && is_major >= 4;
