// Stand-in for the host console framework's help system (candle.kjr.help); not the vendor's code.
package candle.kjr.help;

import java.util.logging.Logger;

/** The console's help viewer. The stand-in console ships no help pages: it logs the topic asked for. */
public class HelpManager
{
    public static void loadTopic(String topic, Object context)
    {
        Logger.getLogger("candle.kjr.help").info("help topic requested: " + topic);
    }
}
