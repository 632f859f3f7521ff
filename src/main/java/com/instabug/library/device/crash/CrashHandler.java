/*
 * Acts as an uncaught-exception handler that packs the failing thread's details and the whole
 * exception chain into one JSON object. It logs that object and passes its text, together with the
 * thread and throwable, to Instabug's reportCrash.
 */
package com.instabug.library.device.crash;

import android.util.Log;

import com.instabug.library.Instabug;
import com.instabug.library.device.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

    /**
     * Recurses through getCause, nesting each cause under "cause". A JSONException stops the
     * filling and returns whatever was added up to that point.
     */
    private JSONObject buildErrorJson(Throwable ex) {
        JSONObject errorJson = new JSONObject();

        try {
            errorJson.put("exception", ex.toString());
            if (ex.getMessage() != null) {
                errorJson.put("message", ex.getMessage());
            }
            errorJson.put("stackTrace", stackTraceOf(ex));

            if (ex.getCause() != null) {
                errorJson.put("cause", buildErrorJson(ex.getCause()));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return errorJson;
    }

    private String stackTraceOf(Throwable ex) {
        return Log.getStackTraceString(ex);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        JSONObject crash = new JSONObject();

        // If a JSONException is thrown partway through, the partly filled crash object is still
        // logged and reported.
        try {

            //Building thread info
            JSONObject threadInfo = new JSONObject();
            threadInfo.put("threadName",thread.getName());
            threadInfo.put("threadId",thread.getId());
            threadInfo.put("threadPriority",thread.getPriority());
            threadInfo.put("threadState",thread.getState().toString());
            JSONObject threadGroup = new JSONObject();
            threadGroup.put("name", thread.getThreadGroup().getName());
            threadGroup.put("maxPriority",thread.getThreadGroup().getMaxPriority());
            threadGroup.put("activeCount",thread.getThreadGroup().activeCount());
            threadInfo.put("threadGroup",threadGroup);
            crash.put("thread", threadInfo);

            crash.put("error", buildErrorJson(ex));

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Logger.logDebug("Instabug Uncaught Exception"  , crash.toString());
        Instabug.getInstance().reportCrash(crash.toString(), thread, ex);
    }
}
