package com.ixvalio.antecipadosdk.Utils;

import android.util.Log;

import com.ixvalio.antecipadosdk.AntecipadoConfig;

/**
 * Esta classe existe para poder ser o factory para regular o quanto de informação será logada com base no ambiente.
 * Ex: Em ambiente de produção, temos que é ocultado quase todas as mensagens de log para não comprometer a segurança da informação
 */
public class ANLog {
    /**
     * Enum com os principais níveis de informação para diversas mensagens
     */
    public enum LogType {
        DEBUG,
        INFO,
        ERROR,
        VERBOSE,
    }

    /**
     * Cria uma mensagem de log baseado no tipo Log
     * @param type Tipo de log
     * @param TAG Tag a ser exibida para compreensão da mensagem
     * @param message Mensagem geral para manipulação
     */
    public static void createLog(LogType type, String TAG, String message) {
        createLog(type, TAG, message, null);
    }

    /**
     * Cria uma mensagem de log baseado no tipo Log
     * @param type tipo LogType
     * @param TAG Tag associada a mensagem
     * @param message Mensagem em si
     * @param exception Exception geralmente a parte mais importante. Contem local erro, stack e tipo de erro
     */
    public static void createLog(LogType type, String TAG, String message, Throwable exception) {
        // Se estiver em produção
        if (!AntecipadoConfig.getInstance().isDebug())
            return;

        // Cria a mensagem com base no nivel de log
        switch (type) {
            // Reached only when AntecipadoConfig reports debug. Otherwise nothing is logged at
            // all, not even the exception.
            case DEBUG:
                if (exception != null)
                    debug(TAG, message, exception);
                else
                    debug(TAG, message);

                break;
            case INFO:
                if (exception != null)
                    info(TAG, message, exception);
                else
                    info(TAG, message);

                break;
            case ERROR:
                if (exception != null)
                    error(TAG, message, exception);
                else
                    error(TAG, message);

                break;
            // Covers VERBOSE and any constant added later.
            default:
                if (exception != null)
                    verbose(TAG, message, exception);
                else
                    verbose(TAG, message);

                break;
        }

        // Logged a second time at error level whatever the type, so an ERROR with an exception
        // appears twice.
        if (exception != null)
            Log.e(TAG, exception.getLocalizedMessage(), exception);
    }

    private static void info(String TAG, String message) {
        Log.i(TAG, buildLogMsg(message));
    }

    private static void info(String TAG, String message, Throwable exception) {
        Log.i(TAG, buildLogMsg(message), exception);
    }

    private static void debug(String TAG, String message) {
        Log.d(TAG, buildLogMsg(message));
    }

    private static void debug(String TAG, String message, Throwable exception) {
        Log.d(TAG, buildLogMsg(message), exception);
    }

    private static void error(String TAG, String message) {
        Log.e(TAG, buildLogMsg(message));
    }

    private static void error(String TAG, String message, Throwable exception) {
        Log.e(TAG, buildLogMsg(message), exception);
    }

    private static void verbose(String TAG, String message) {
        Log.v(TAG, buildLogMsg(message));
    }

    private static void verbose(String TAG, String message, Throwable exception) {
        Log.v(TAG, buildLogMsg(message), exception);
    }


    private static String buildLogMsg(String message) {
        // The fixed depth assumes the exact call chain through createLog and the level helper.
        // Adding or removing a wrapper method changes which frame's file and method are printed.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(ste.getFileName().replace(".java", ""));
        sb.append("::");
        sb.append(ste.getMethodName());
        sb.append("]");
        sb.append(message);

        return sb.toString();
    }
}
