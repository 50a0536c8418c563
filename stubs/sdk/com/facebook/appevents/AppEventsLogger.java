// Stand-in for the Facebook SDK's app events logger: records nothing, reaches nobody.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Every method is empty, so no event is ever logged here. activateApp in the SDK logs app
 * activation.
 */
public class AppEventsLogger {
    public static void activateApp(Application application) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }

    public void logEvent(String eventName, Bundle parameters) {
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
    }
}
