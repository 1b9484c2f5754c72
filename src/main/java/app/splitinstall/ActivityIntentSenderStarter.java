/*
 * Adapts an Activity to the IntentSenderLauncher contract, so that a confirmation IntentSender is
 * started from that Activity and its result returns to that Activity under the given request code.
 */
package app.splitinstall;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import intents.IntentSenderLauncher;

final class ActivityIntentSenderStarter implements IntentSenderLauncher {

    /**
     * Every launch goes through this Activity's startIntentSenderForResult.
     */
    final Activity activity;

    ActivityIntentSenderStarter(SplitInstallManagerImpl splitInstallManagerImpl, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void launch(IntentSender intentSender, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }
}
