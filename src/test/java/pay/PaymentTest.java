package pay;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.alipay.PayResult;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentTest {

    @Test
    public void readsResultStatusWhateverTheResultHolds() {
        assertEquals("9000", new PayResult("memo={};result={a=1;b={2}};resultStatus={9000}").getResultStatus());
    }

    @Test
    public void wechatPayWithoutWechatFailsAndNeverSucceeds() {
        final StringBuilder calls = new StringBuilder();
        new PayCallbacks(RuntimeEnvironment.getApplication(), "{\"appid\":\"wx1\"}", new PayCallbacks.PayListener() {
            @Override
            public void onFailure(String message) {
                calls.append("failure");
            }

            @Override
            public void onSuccess() {
                calls.append("success");
            }
        }).pay();
        assertEquals("failure", calls.toString());
    }
}
