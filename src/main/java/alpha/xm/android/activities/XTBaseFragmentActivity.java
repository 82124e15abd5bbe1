/*
 * FragmentActivity base that gives its subclasses an injected application, exception manager and
 * logger. After injection it registers itself as the Mint callback. The network and data-saver
 * responses are ignored, and lastBreath logs the exception message at debug level.
 */
package alpha.xm.android.activities;

import alpha.xm.android.AlphaApplication;
import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.common.ExceptionManager;

import android.support.v4.app.FragmentActivity;

import com.splunk.mint.DataSaverResponse;
import com.splunk.mint.Mint;
import com.splunk.mint.MintCallback;
import com.splunk.mint.NetSenderResponse;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity
public class XTBaseFragmentActivity extends FragmentActivity implements MintCallback {

    @App                protected       AlphaApplication application;
    @Bean protected ExceptionManager exceptionManager;
    @Bean protected AlphaLogger logger;

    @AfterInject
    protected void onAfterInject() {
        Mint.setMintCallback(this);
    }

    @AfterViews
    protected void onAfterViews() {}

    @Override
    public void netSenderResponse(NetSenderResponse netSenderResponse) {
    }

    @Override
    public void dataSaverResponse(DataSaverResponse dataSaverResponse) {
    }

    @Override
    public void lastBreath(Exception e) {
        this.logger.d(String.format("LASTBREATH: %s", e.getMessage()));
    }
}
