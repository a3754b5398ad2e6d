package com.weltania.vpcalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives SysEval as a user would: tabs, fields, spinners and buttons. */
class SysEvalDriver {

    /**
     * Tab positions in the action bar's navigation order.
     */
    static final int PARAMS = 0, ASSESS = 1, REVIEW = 2, REPORT = 3;

    private final ActivityController<SysEval> controller;
    SysEval activity;

    SysEvalDriver() {
        // background tasks run in place, their results reach the main looper as usual
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(SysEval.class).setup();
        activity = controller.get();
        // Lets work posted during setup run before any tab is touched.
        idle();
    }

    /** The activity made anew from its saved state, as after a rotation. */
    void recreate() {
        // The old instance is destroyed, so the field must follow the new one.
        activity = controller.recreate().get();
        idle();
    }

    static void idle() {
        // Runs 100 ms of main-looper time, enough for the waits these tests rely on.
        idle(100);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T fragment(int tab) {
        // Gives null for a tab whose page the pager has not created yet, and view() would then
        // throw.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
    }

    View view(int tab, int id) {
        return fragment(tab).getView().findViewById(id);
    }

    String text(int tab, int id) {
        return ((TextView) view(tab, id)).getText().toString();
    }

    void selectTab(int tab) {
        activity.getActionBar().setSelectedNavigationItem(tab);
        idle();
    }

    /**
     * Does not idle, so only effects that setText causes directly are visible at once.
     */
    void type(int tab, int id, String text) {
        ((EditText) view(tab, id)).setText(text);
    }

    void choose(int tab, int id, int position) {
        ((Spinner) view(tab, id)).setSelection(position);
        idle();
    }

    void click(int tab, int id) {
        view(tab, id).performClick();
        idle();
    }

    /** Fills the Parameters tab: application type and pump type by position, cost and hours. */
    void parameters(int appType, int pumpType, String cost, String hours) {
        choose(PARAMS, R.id.applicationType, appType);
        choose(PARAMS, R.id.pumpType, pumpType);
        type(PARAMS, R.id.unit, cost);
        type(PARAMS, R.id.runningHours, hours);
    }

    /** On the Assess tab, in the unit shown: flow, pressures and the quantity position. */
    void pumps(String flow, String min, String max, int quantityPosition) {
        type(ASSESS, R.id.flow, flow);
        type(ASSESS, R.id.pressureMin, min);
        type(ASSESS, R.id.pressureMax, max);
        choose(ASSESS, R.id.quantity, quantityPosition);
        // click() idles, so dialogs and tab changes from the save are visible on return.
        click(ASSESS, R.id.save);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String latestDialogMessage() {
        // Works only for dialogs that use the app's dlg_msg view.
        return ((TextView) latestDialog().findViewById(R.id.dlg_msg)).getText().toString();
    }
}
