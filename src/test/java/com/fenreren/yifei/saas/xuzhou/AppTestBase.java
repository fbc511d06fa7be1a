package com.fenreren.yifei.saas.xuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.bean.MedicalWasteBagSimple;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;

/**
 * Starts the backend replacement for each test and sets up the phone that Robolectric stands in
 * for: media info for the raw sounds, and Bluetooth LE (MainActivity finishes without it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String PHONE = "13912345678";
    static final String PASSWORD = "123456";

    BackendServer backend;

    @Before
    public void startHost() {
        backend = BackendServer.start(Integer.getInteger("backend.port"));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void stopHost() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, as answers come from other threads. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in on the launcher screen and returns the MainActivity it opens. */
    static MainActivity logIn() {
        LoginByPasswordActivity login = launch(LoginByPasswordActivity.class, null);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        return (MainActivity) follow(login);
    }

    /** Returns to an activity that another one covered: it pauses and resumes as on a phone. */
    static void comeBackTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** Leaves a screen as the back key does: it pauses, stops and is destroyed. */
    static void leave(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    /** Scans while the backend is down, so the lookup fails, then starts it afresh from its seed. */
    void scanWhileBackendIsDown(String code) {
        backend.stop();
        ShadowToast.reset();
        scan(code);
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        backend = BackendServer.start(Integer.getInteger("backend.port"));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return start(intent);
    }

    /** Opens the activity a click asked a result from, lets pick run on it, and hands the result back. */
    static void pick(Activity caller, int clickId, Consumer<Activity> pick) {
        caller.findViewById(clickId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("no activity started for a result", request);
        shadowOf(caller).getNextStartedActivity();
        Activity picker = start(request.intent);
        pick.accept(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    static Activity start(Intent intent) {
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a main menu entry and returns the screen it opens. */
    static Activity open(MainActivity main, int menuId) {
        main.findViewById(menuId).performClick();
        return follow(main);
    }

    static Adapter adapter(Activity activity, int listId) {
        return ((AdapterView<?>) activity.findViewById(listId)).getAdapter();
    }

    /** A scan as the handheld scanner broadcasts it. */
    static void scan(String code) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.fenreren.scaner.result").putExtra("scannerdata", code));
    }

    /** A scan as the other scanner model broadcasts it. */
    static void nlScan(String state, String code) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT")
                .putExtra("SCAN_STATE", state).putExtra("SCAN_BARCODE1", code));
    }

    /** How many calls the printer stand-in logged that start with the given name. */
    static long printed(String call) {
        return ShadowLog.getLogsForTag("HPRTPrinterHelper").stream().filter(log -> log.msg.startsWith(call)).count();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the list to fill from the backend, then taps its first row. */
    static void tapFirst(Activity activity, int listId) {
        AdapterView<?> list = activity.findViewById(listId);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
    }

    /**
     * Collects one bag per (type view, weight) pair on MedicalWasteCollectionActivity, opened from
     * the main screen, from the first department's first person, and submits them.
     */
    static List<String> collect(MainActivity main, int[] typeIds, String... weights) {
        Activity screen = open(main, R.id.ll_menu_collect);
        pick(screen, R.id.tv_select_department, picker -> tapFirst(picker, R.id.lv_data));
        pick(screen, R.id.tv_select_user, picker -> tapFirst(picker, R.id.lv_data));
        for (int i = 0; i < weights.length; i++) {
            screen.findViewById(typeIds[i]).performClick();
            type(screen, R.id.et_weight, weights[i]);
            screen.findViewById(R.id.btn_add).performClick();
        }
        Adapter bags = adapter(screen, R.id.lv_data);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < bags.getCount(); i++) {
            codes.add(((MedicalWasteBagSimple) bags.getItem(i)).getCode());
        }
        screen.findViewById(R.id.btn_submit).performClick();
        confirm();
        waitForToast("提交成功！");
        return codes;
    }

    /** Lists one bag (感染性, 1 kg) on a collection screen opened from the main screen, unsubmitted. */
    static Activity listOneBag(MainActivity main) {
        Activity screen = open(main, R.id.ll_menu_collect);
        pick(screen, R.id.tv_select_department, picker -> tapFirst(picker, R.id.lv_data));
        pick(screen, R.id.tv_select_user, picker -> tapFirst(picker, R.id.lv_data));
        screen.findViewById(R.id.tv_type_one).performClick();
        type(screen, R.id.et_weight, "1");
        screen.findViewById(R.id.btn_add).performClick();
        return screen;
    }

    /** Puts the bags into a new box (4号箱, X0004) on the box linking screen. */
    static void linkToNewBox(MainActivity main, String... bags) {
        Activity link = open(main, R.id.ll_menu_connection);
        for (String b : bags) scan(b);
        waitUntil(() -> adapter(link, R.id.lv_data).getCount() == bags.length);
        link.findViewById(R.id.btn_submit).performClick();
        confirm();
        waitUntil(() -> adapter(link, R.id.lv_data).getCount() == 0);
    }

    /** Presses the confirm button of the dialog on screen. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.findViewById(R.id.confirm_button).performClick();
    }
}
