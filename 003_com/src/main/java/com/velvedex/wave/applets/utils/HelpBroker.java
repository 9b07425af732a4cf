package com.velvedex.wave.applets.utils;

import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;

public class HelpBroker implements IHelpBroker {
    protected static HelpBroker _instance;
    protected AppletContext _ac;
    protected String _helpRootDir;

    static {
        _instance = null;
    }

    protected HelpBroker(AppletContext ac, String rootDir) {
        _ac = null;
        _helpRootDir = null;
        _ac = ac;
        _helpRootDir = rootDir;
    }

    /**
     * Creates the HelpBroker instance, no need to worry about multiple calls
     * here as singleton instances will be protected. If an instace has already
     * been created the AppletContexts and rootDir values are reset. Be sure to
     * call this with the correct AppletContext prior to calling
     * HelpBroker.showTopic()
     * 
     * @param ac
     *            Applet Context.
     * @param rootDir
     *            Root directory to find help files relative to.
     * @return Single instance of HelpBroker.
     */
    public static synchronized HelpBroker getInstance(AppletContext ac, String rootDir) {
        if (_instance == null) {
            _instance = new HelpBroker(ac, rootDir);
        } else {
            _instance._ac = ac;
            _instance._helpRootDir = rootDir;
        }

        return _instance;
    }

    /**
     * Creates the relevant URL using rootDir and tries to open this page in the
     * relevant AppletContext.
     * @param topic
     * @throws Exception
     */
    public static void showTopic(String topic) throws Exception {
        if (topic == null) {
            throw new Exception("HelpBroker.showTopic() Unable to show help. No topic specified!");
        }
        if (_instance == null) {
            throw new Exception("HelpBroker.showTopic() Unable to show help. HelpBroker not initialised!");
        }
        if (_instance._ac == null) {
            throw new Exception("HelpBroker.showTopic() Unable to show help. No AppletContext!");
        }

        try {
            URL url = new URL(_instance._helpRootDir + topic);
            _instance._ac.showDocument(url, "secondary");
        } catch (MalformedURLException mue) {
            throw new Exception(
                "HelpBroker.showTopic() Caught MalformedURLException. Unable to show help topic "
                    + topic);
        }
    }

    /** Shows the topic through the shared instance (see showTopic). */
    public void showHelp(String topic) throws Exception {
        showTopic(topic);
    }
}
