/*
 * Command-line entry point that runs a set of registered migrators against an installation named
 * by the webtop.home system property. main handles flags, checks that property and copies it into
 * wave.home. It then loads config/server.init into system properties, registers the data source
 * definition migrator and calls migrate. Migrators are held in a HashSet, so they run in no
 * defined order, and a migrator registered twice (by equals) runs once.
 */
package com.velvedex.ncw.migrate;

import com.velvedex.ncw.datasource.definition.NCWDataSourceDefinitionMigrator;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.utility.Utility;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class NCWMigrationController implements NCWMigrator {

    protected static final String _DASHED_LINE_STRING = "----------------------------------------";
    protected static final String _PRODUCT_STRING = Identity.getProduct() + " Migration Tool.";
    protected static final String _TRADEMARK_STRING = "Sample Software Ltd. 2004";
    protected static final String _VERSION_STRING = "1.3b";
    protected static final String _HELP_STRING = "Usage:\n"
        + " Ensure classpath contains Webtop libraries\n"
        + "nova.jar\n"
        + "server.jar\n\n" + "java -Dwebtop.home=\"$WEBTOP_HOME\" com.velvedex.ncw.datasource.definition.NCWDataSourceDefinitionMigrator";

    private static final String _WEBTOP_HOME_NOT_SET_STRING = "WEBTOP_HOME environment variable not set";

    private static final String _FINISHED_STRING = "Finished!";

    private static final String _DESCRIPTION_STRING = "Migrates Webtop1.2 configurations to Webtop1.3.";

    private static final String _PROPS_ERROR_STRING = "Problem loading server properties!";

    private String _homedir = null;

    /**
     * Static and set only by processArgs, so one -debug flag turns on stack traces for the whole
     * run.
     */
    private static boolean _debug = false;

    private Collection _migrators = null;

    public NCWMigrationController() {
        _migrators = new HashSet();
    }

    /**
     * Flags are handled in order and unknown ones are ignored: -debug -version sets debug and then
     * exits with status 0, while -version -debug exits before reaching -debug.
     */
    public static void processArgs(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if ("-version".equals(args[i])) {
                printVersion();
                System.exit(0);
            } else if ("-help".equals(args[i])) {
                printHelp();
                System.exit(0);
            } else if ("-debug".equals(args[i]))
                setDebug(true);
        }
    }

    protected static void setDebug(boolean debug) {
        _debug = debug;
    }

    static boolean debug() {
        return _debug;
    }

    public static void printVersion() {
        System.out.println(_DASHED_LINE_STRING);
        System.out.println(_PRODUCT_STRING);
        System.out.println("");
        System.out.println(_DESCRIPTION_STRING);
        System.out.println(_TRADEMARK_STRING);
        System.out.println("");
        System.out.println(_VERSION_STRING);
        System.out.println(_DASHED_LINE_STRING);
    }

    public static void printHelp() {
        System.out.println(_DASHED_LINE_STRING);
        System.out.println(_PRODUCT_STRING);
        System.out.println(_TRADEMARK_STRING);
        System.out.println("");
        System.out.println(_HELP_STRING);
        System.out.println(_DASHED_LINE_STRING);
    }

    public static void main(String[] args) {
        String propsfile;
        String homedir;

        processArgs(args);

        // No default is given, so a run without -Dwebtop.home stops here with status 1.
        homedir = System.getProperty("webtop.home", null);

        if (homedir == null) {
            System.err.println(_WEBTOP_HOME_NOT_SET_STRING);
            System.exit(1);
        }

        // Set before loadSystemProperties and the migrators run, so both see wave.home equal to
        // webtop.home.
        System.setProperty("wave.home", homedir);

        // The path is built with a forward slash regardless of File.separator.
        propsfile = homedir + "/config/server.init";
        try {
            Utility.loadSystemProperties(propsfile);
        } catch (Exception e) {
            // The cause is not printed, even with -debug; only the fixed message reaches stderr.
            System.err.println(_PROPS_ERROR_STRING);
            System.exit(1);
        }

        NCWMigrationController controller = new NCWMigrationController();

        controller.registerMigrator(new NCWDataSourceDefinitionMigrator());

        try {
            // Migrator failures are caught inside migrate, so this catch only sees exceptions from
            // the loop itself.
            controller.migrate();
        } catch (Exception e) {
            if (debug())
                e.printStackTrace();

            System.err.println("Caught unhandled exception!");
        }
    }

    /**
     * Each migrator's exception is printed and the loop moves on, so one failure does not stop the
     * rest.
     */
    public void migrate() throws Exception {
        NCWMigrator migrator = null;

        // iterate through migrators invoking each.
        for (Iterator i = _migrators.iterator(); i.hasNext(); ) {
            migrator = (NCWMigrator) i.next();

            try {
                migrator.migrate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getDescription() {
        return _DESCRIPTION_STRING;
    }

    /**
     * Registration and removal rely on the migrator's equals and hashCode, as with any HashSet.
     */
    public void registerMigrator(NCWMigrator migrator) {
        _migrators.add(migrator);
    }

    public void unRegisterMigrator(NCWMigrator migrator) {
        _migrators.remove(migrator);
    }
}
