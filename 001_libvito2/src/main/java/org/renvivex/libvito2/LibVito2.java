/*
 * Holds library-wide static settings: a log message model that callers set and read, and a debug
 * switch that is passed on to the Logger.
 */
package org.renvivex.libvito2;

import org.renvivex.libvito2.misc.Logger;
import org.generic.mvc.model.logmessage.LogMessageModel;

public class LibVito2
{
    private static LogMessageModel logMessageModel;

    public static void enableLogDebug(boolean b)
    {
        Logger.enableLogDebug(b);
    }

    public static LogMessageModel getLogMessageModel()
    {
        return logMessageModel;
    }

    public static void setLogMessageModel(LogMessageModel lm)
    {
        logMessageModel = lm;
    }
}
