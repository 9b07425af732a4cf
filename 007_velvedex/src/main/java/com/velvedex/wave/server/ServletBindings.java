/*
 * Holds the servlet routing tables as three constant arrays of string rows: a shared set, a public
 * set and an admin set. Every row has exactly three entries: a binding name, a URL pattern and the
 * fully qualified name of the servlet class to load. The arrays hold only data, so a change here
 * takes effect through the code that reads them, not through any logic in this file.
 */
package com.velvedex.wave.server;

/**
 * The interface has no access modifier, so only types in com.velvedex.wave.server can see it. Its
 * fields are implicitly public, static and final whether or not the modifiers are written.
 */
interface ServletBindings
{

	/**
	 * Rows for the general servlets. Patterns end in '%', '$' or '/', and two rows can route to
	 * one class, as logout.html$ and Logout% both name the Logout servlet, so copy the marker and
	 * case exactly when adding a row. The name column need not match the class's simple name:
	 * Resources loads Resource and Template loads TemplateServlet. Class names are plain strings,
	 * so the compiler does not catch a moved or renamed servlet class, and the row must be edited
	 * by hand. The comma after the last row is legal and adds no element.
	 */
	static final String[][] commonBindings =
	{
		{"Cookie", "/Cookie", "com.velvedex.wave.servlets.Cookie"},
		{"Login", "/Login%", "com.velvedex.wave.servlets.Login"},
		{"Logout_html", "/logout.html$", "com.velvedex.wave.servlets.Logout"},
		{"Logout", "/Logout%", "com.velvedex.wave.servlets.Logout"},
		{"TimedOut", "/Timedout%", "com.velvedex.wave.servlets.Timedout"},
		{"Unavailable", "/Unavailable%", "com.velvedex.wave.servlets.Unavailable"},
		{"UserRemoved", "/UserRemoved%", "com.velvedex.wave.servlets.UserRemoved"},
		{"CGI", "/cgi-bin/", "com.velvedex.wave.servlets.CGIServlet"},
		{"Map", "/Map%", "com.velvedex.wave.servlets.Map"},
		{"DynamicMap", "/DynamicMap%", "com.velvedex.wave.servlets.DynamicMap"},
		{"MapPage", "/MapPage%", "com.velvedex.wave.servlets.MapPage"},
		{"MapState", "/MapState%", "com.velvedex.wave.servlets.MapState"},
		{"Resources", "/Resources%", "com.velvedex.wave.servlets.Resource"},
		{"TableView", "/TableView%", "com.velvedex.wave.servlets.TableView"},
		{"Template", "/Template%", "com.velvedex.wave.servlets.TemplateServlet"},
		{"UserProperties", "/UserProperties%", "com.velvedex.wave.servlets.UserProperties"},
		{"AELStatus", "/_tb37b/ael/Refresh%", "com.velvedex.wave.servlets.ael.Status"},
		{"AELHello", "/_tb37b/ael/Hello%", "com.velvedex.wave.servlets.ael.Hello"},
		{"AELColours", "/_tb37b/ael/Colours%", "com.velvedex.wave.servlets.ael.Colours"},
		{"AELMenus", "/_tb37b/ael/Menus%", "com.velvedex.wave.servlets.ael.Menus"},
		{"AELViews", "/_tb37b/ael/Views%", "com.velvedex.wave.servlets.ael.Views"},
		{"AELConversions", "/_tb37b/ael/Conversions%", "com.velvedex.wave.servlets.ael.Conversions"},
		{"AELSQLToolHandler", "/_tb37b/ael/SQLToolHandler%", "com.velvedex.wave.servlets.ael.SQLToolHandler"},
		{"AELAddToJournal", "/_tb37b/ael/Tools/AddToJournal%", "com.velvedex.wave.servlets.ael.Status"},
		{"AELAlertSummary", "/_tb37b/ael/Tools/AlertSummary%", "com.velvedex.wave.servlets.ael.AlertSummary"},
		{"AELAddJournal", "/_tb37b/ael/Tools/AddJournal%", "com.velvedex.wave.servlets.ael.AddJournal"},
		{"AELView", "/AELView%", "com.velvedex.wave.servlets.AELView"},
		{"ResourceBundleLoader", "/_tb37b/ResourceBundleLoader%", "com.velvedex.wave.servlets.ResourceBundleLoader"},
		{"FieldRequestHandler", "/_tb37b/ael/FieldRequestHandler%", "com.velvedex.wave.servlets.ael.FieldRequestHandler"},
		{"FieldsNameHandler", "/_tb37b/ael/FieldsNameHandler%", "com.velvedex.wave.servlets.ael.FieldsNameHandler"},

	};

	/**
	 * Three rows whose paths sit under /Admin/ but are held here rather than in adminBindings. The
	 * rows have the same three-column form in both arrays, so the array a row is placed in is the
	 * only thing that puts it in one set or the other.
	 */
	static final String[][] publicBindings =
	{
		{"AdminSqlBench", "/Admin/SqlBench/", "com.velvedex.wave.servlets.admin.SqlBench"},
		{"EntityGenerator", "/Admin/EntityGenerator/", "com.velvedex.wave.servlets.admin.EntityGenerator"},
		{"UserImporter", "/Admin/UserImporter/", "com.velvedex.wave.servlets.admin.UserImporter"},
	};

	/**
	 * Rows for the administration servlets. Many paths are prefixes of others, such as /Admin/,
	 * /Admin/tools/$ and /Admin/tools/DeleteTool/$, so a new pattern under /Admin/ may share a
	 * prefix with existing ones. Entries use '$', '%', a trailing '/' or no marker.
	 * ConfirmChanges$ and RenameTool$ have no '/' before the '$', unlike the other menu rows, so
	 * keep each form as written. The name column is free text that need not match the class:
	 * AdminConformMenuChanges loads AdminChangeMenusConfirm. The last row has no trailing comma,
	 * so a row added after it needs one.
	 */
	static final String[][] adminBindings =
	{
		{"Admin", "/Admin/", "com.velvedex.wave.servlets.admin.AdminMenu"},
		{"AdminScripts", "/Admin/scripts%", "com.velvedex.wave.servlets.admin.Scripts"},
		{"AdminStyleSheets", "/Admin/stylesheets%", "com.velvedex.wave.servlets.admin.StyleSheets"},
		{"AdminUsers", "/Admin/Users", "com.velvedex.wave.servlets.admin.Users"},
		{"AdminACL", "/Admin/ACL", "com.velvedex.wave.servlets.admin.Acls"},
		{"ACLDialog", "/Admin/Dialogs/ACLDialog/$", "com.velvedex.wave.servlets.admin.ACLDialog"},
		{"ACLDialogTop", "/Admin/Dialogs/ACLDialogTop/$", "com.velvedex.wave.servlets.admin.ACLDialogTop"},
		{"ACLDialogMiddle", "/Admin/Dialogs/ACLDialogMiddle/$", "com.velvedex.wave.servlets.admin.ACLDialogMiddle"},
		{"ACLDialogBottom", "/Admin/Dialogs/ACLDialogBottom/$", "com.velvedex.wave.servlets.admin.ACLDialogBottom"},
		{"AdminTool", "/Admin/tools/$", "com.velvedex.wave.servlets.admin.AdminTool"},
		{"AdminDeleteTool", "/Admin/tools/DeleteTool/$", "com.velvedex.wave.servlets.admin.AdminDeleteTool"},
		{"AdminAddTool", "/Admin/tools/AddTool/$", "com.velvedex.wave.servlets.admin.AdminAddTool"},
		{"AdminModifyTool", "/Admin/tools/ModifyTool/$", "com.velvedex.wave.servlets.admin.AdminModifyTool"},
		{"AdminFieldsDialog", "/Admin/tools/FieldsDialog/$", "com.velvedex.wave.servlets.admin.AdminFieldsDialog"},
		{"AdminFieldsDialogTop", "/Admin/tools/FieldsDialogTop/$", "com.velvedex.wave.servlets.admin.AdminFieldsDialogTop"},
		{"AdminFieldsDialogMiddle", "/Admin/tools/FieldsDialogMiddle/$", "com.velvedex.wave.servlets.admin.AdminFieldsDialogMiddle"},
		{"AdminFieldsDialogBottom", "/Admin/tools/FieldsDialogBottom/$", "com.velvedex.wave.servlets.admin.AdminFieldsDialogBottom"},
		{"AdminMenus", "/Admin/menus/$", "com.velvedex.wave.servlets.admin.AdminMenus"},
		{"AdminDeleteMenus", "/Admin/menus/DeleteMenu/$", "com.velvedex.wave.servlets.admin.AdminDeleteMenus"},
		{"AdminAddMenus", "/Admin/menus/AddMenu/$", "com.velvedex.wave.servlets.admin.AdminAddMenus"},
		{"AdminConformMenuChanges", "/Admin/menus/ConfirmChanges$", "com.velvedex.wave.servlets.admin.AdminChangeMenusConfirm"},
		{"AdminModifyMenusItemTool", "/Admin/menus/RenameTool$", "com.velvedex.wave.servlets.admin.AdminChangeToolMenuItemDialog"},
		{"AdminModifyMenus", "/Admin/menus/ModifyMenu/$", "com.velvedex.wave.servlets.admin.AdminModifyMenus"},
		{"AdminViews", "/Admin/Views", "com.velvedex.wave.servlets.admin.Views"},
		{"AdminMaps", "/Admin/Maps", "com.velvedex.wave.servlets.admin.Maps"},
		{"AdminEntities", "/Admin/Entities", "com.velvedex.wave.servlets.admin.Entities"},
		{"AdminUserStatus", "/Admin/UserStatus", "com.velvedex.wave.servlets.admin.UserStatus"},
		{"AdminResources", "/Admin/Resources", "com.velvedex.wave.servlets.admin.Resources"},
		{"AdminPageManager", "/Admin/PageManager", "com.velvedex.wave.servlets.admin.PageManager"},
		{"AALogin", "/_thx1138_admin_login", "com.velvedex.wave.servlets.autoadmin.AutoAdminLogin"},
		{"AAMaps", "/_thx1138_admin_maps", "com.velvedex.wave.servlets.autoadmin.AutoAdminMaps"},
		{"AATemplate", "/_thx1138_admin_templates", "com.velvedex.wave.servlets.autoadmin.AutoAdminTemplates"},
		{"AAEntities", "/_thx1138_admin_entities", "com.velvedex.wave.servlets.autoadmin.AutoAdminEntities"},
		{"AAResources", "/_thx1138_admin_resources", "com.velvedex.wave.servlets.autoadmin.AutoAdminResources"},
		{"AAACL", "/_thx1138_admin_acls", "com.velvedex.wave.servlets.autoadmin.AutoAdminACLs"},
		{"AADataSources", "/_thx1138_admin_datasources", "com.velvedex.wave.servlets.autoadmin.AutoAdminDataSources"},
		{"Admincgi", "/Admin/cgi/", "com.velvedex.wave.servlets.admin.AdminCgi"},
		{"AdminAddCgi", "/Admin/cgi/AddCgi/", "com.velvedex.wave.servlets.admin.AdminAddCgi"},
		{"AdminModifyCgi", "/Admin/cgi/ModifyCgi/", "com.velvedex.wave.servlets.admin.AdminModifyCgi"},
		{"AdminDeleteCgi", "/Admin/cgi/DeleteCgi/", "com.velvedex.wave.servlets.admin.AdminDeleteCgi"},
		{"AutoAdminXMLRPC", "/AutoAdmin/xmlrpc/", "com.velvedex.wave.servlets.autoadmin.XMLRPCHandler"},
		{"AdminReport", "/Admin/report", "com.velvedex.wave.servlets.admin.Report"}
	};

}
