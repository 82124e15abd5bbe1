/*
 * Singleton logging bean that writes to a log4j file under the application's external path and
 * reports events, breadcrumbs and exceptions to Mint. onAfterInject must run before any logging
 * call, since it configures both log4j and the Mint session. The e methods write the formatted
 * error to the file and forward it to Mint only when an exception or a report map is given; d and
 * i write to the file alone. sendLog reads the whole file back and ships it to Mint inside an
 * exception.
 */
package alpha.xm.android.common;

import alpha.xm.android.AlphaApplication;
import alpha.xm.android.models.SubmissionLog;
import alpha.xm.android.rest.ParseRestClient;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.splunk.mint.Mint;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class AlphaLogger {
    /**
     * This logger name is outside the alpha.xm hierarchy, so it follows the root DEBUG level
     * rather than the ERROR level set for alpha.xm.
     */
    private final Logger logger= Logger.getLogger("XTractor");
    @App
    AlphaApplication application;

    @RootContext
    Context rootContext;

    @Bean
    ParseRestClient parseRestClient;

    @AfterInject
    void onAfterInject() {
        LogConfigurator log4jConfigure = new LogConfigurator();
        log4jConfigure.setFileName(getLogFilePath());
        log4jConfigure.setRootLevel(Level.DEBUG);
        log4jConfigure.setLevel("alpha.xm", Level.ERROR);
        log4jConfigure.configure();

        Mint.initAndStartSession(rootContext, "YOUR_MINT_API_KEY");
        Mint.enableLogging(true);
        Mint.setLogging("*");
    }

    public void openSession(Intent intent){

    }

    public void closeSession(){

    }

    public void logEventMap(String name, HashMap<String,String> map){
        // Mint receives the name as the message of a new Exception, sent alongside the map.
        Mint.logExceptionMap(map, new Exception(name));
    }

    public void logEvent(String name, String data){
        Mint.logEvent(data);
    }


    public void initAndStart(){
    }

    public void flush(){}

    public void stopAndFlush(){}

    public String getLogFilePath() {
        return application.getApplicationExternalPath()+"xtractor.log";
    }

    /**
     * Reads the log file line by line and joins the lines with no separator; any failure,
     * including a missing file, returns null.
     */
    public String getLogContent(){
        String ret = null;
        try{
            File logFile = new File(getLogFilePath());
            BufferedReader buffreader = new BufferedReader(new FileReader(logFile));
            StringBuffer logFileBuffer = new StringBuffer();

            String logLine = "";
            while((logLine = buffreader.readLine()) != null){
                logFileBuffer.append(logLine);
            }

            buffreader.close();
            ret = logFileBuffer.toString();
        } catch (Exception e) {

        }
        return ret;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showUIToast(Context context,String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void sendMessage(final String title,String message, Exception error){
        Mint.logExceptionMessage(title, error != null ? error.getMessage() : "", error);
    }

    /**
     * Runs on a background thread; the toasts are routed back to the UI thread by showUIToast.
     */
    @Background
    public void sendLog(Context context) {
        try{
            showUIToast(rootContext, "Preparing log");
            String logContents = getLogContent();
            HashMap<String,String> params = new HashMap<String, String>();
            JSONObject data = new JSONObject();
            data.put("contents", logContents);
            // The whole log text travels as the message of a SendLogException with an empty
            // parameter map; a null result from getLogContent is passed on as is.
            Mint.logExceptionMap(params, new SendLogException(logContents));
            showUIToast(rootContext, "Log sent");

        } catch (Exception e) {
            e("Failed to send log file");
            showUIToast(rootContext, "Failed to send log file");
        }
    }


    public void breadCrumb(String key, String message){
        // Defaults to no Mint extra data and a debug line in the log file.
        breadCrumb(key,message,false,true);
    }

    /**
     * With extraData, the key and message are also attached to the Mint session. The breadcrumb
     * text looks like breadcrumb: [sync] - [started].
     */
    public void breadCrumb(String key, String message, boolean extraData, boolean logToFile){
        if(extraData)
            Mint.addExtraData(key,message);
        String crumb=String.format("breadcrumb: [%s] - [%s]",key,message);
        Mint.leaveBreadcrumb(crumb);
        if(logToFile)
            d(crumb);
    }

    public void d(String message, Throwable e){
        logger.debug(message,e);
    }

    public void d(String message){
        logger.debug(message);
    }

    public void e(String message){
        e(message, null);
    }

    public void e(String message, Exception e){
        e(message, e, null);
    }

    /**
     * Example: message Upload failed with an exception whose message is timeout logs Upload
     * failed: timeout. A report map sends it to Mint with that map; otherwise an exception alone
     * is sent through logException, and a bare message stays in the file only.
     */
    public void e(String message, Exception e, HashMap<String,String> report){
        String msg = message;
        if(e != null)
            msg=String.format("%s: %s",message,e.getMessage());

        logger.error(msg);

        if (report != null)
            Mint.logExceptionMap(report, new Exception(msg, e));
        else if (e != null)
            Mint.logException(new Exception(msg, e));
    }

    public void i(String message, Throwable e){
        logger.info(message,e);
    }

    public void i(String message){
        logger.info(message);
    }

    public void setUserIdentifier(String id, UserProfile profile){
        Mint.setUserIdentifier(id);
    }

    public void sendSubmissionLog(SubmissionLog log){
        parseRestClient.postSubmissionLog(log);
    }

}
