/*
 * Robolectric tests that drive the app's screens as a user would: they type into views, click
 * buttons and tap list rows, then check toasts, alert dialogs, the next started activity, the
 * stored member ID and what the screens show. Every test starts on a fresh stub database. The
 * register() helper saves workers with fixed field values that later assertions expect back. Tests
 * that point laddumitai.db at a URL no driver accepts check how each screen reports a failed
 * connection.
 */
package com.jalnetec.ashoksoftware.laddumitai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import sqlserver.SqlServerStub;

@RunWith(RobolectricTestRunner.class)
public class LadduMitaiTest {

    /**
     * Runs before each test, so every test sees an empty database and laddumitai.db pointing at
     * the stub again, even after a test that set an unreachable URL; member IDs therefore start at
     * 1 in each test.
     */
    @Before
    public void startDatabase() throws Exception {
        SqlServerStub.start();
        // Each AsyncTask's background work runs on its own thread and the executor waits for it,
        // so when execute() returns the work is done and idling the main looper delivers its
        // result.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                // An interrupted wait fails the test rather than letting it go on with unfinished
                // work.
                throw new AssertionError(e);
            }
        });
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and its start-up code has run.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        // Cleared first so that opened() reports only an activity started by this click, not one
        // left from earlier.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(id).performClick();
        // Runs what the click posted to the main thread, such as an AsyncTask's result, before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(ListView list, int position) {
        // The position is a child index, so 0 is the header row and 1 the first worker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.getChildAt(position);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // A down and up pair at the row's centre goes through the ListView's own touch handling,
        // which posts the item click; the second idle runs it.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Class<?> opened(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Null when nothing was started since the last click.
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    private static String alertMessage() {
        // Reads the newest dialog's message; it throws a NullPointerException if no dialog has
        // been shown.
        Dialog alert = ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    private static String memberId(Activity screen) {
        return screen.getSharedPreferences("UINFO", Activity.MODE_PRIVATE).getString("MID", null);
    }

    private static void pickPhoto(WorkerRegister screen) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(screen, R.id.btnSelImg);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 80 by 60 PNG is served for the picked content URI, so the screen decodes real image
        // bytes; tests expect it shown at 40 by 30.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /**
     * Every worker gets password secret, experience 5 years, category Halwai and address Jalna;
     * the profile and list tests expect these back.
     */
    private static WorkerRegister register(String name, String mobile, boolean withPhoto) {
        WorkerRegister screen = open(WorkerRegister.class);
        if (withPhoto)
            pickPhoto(screen);
        type(screen, R.id.txtName, name);
        type(screen, R.id.txtPwd, "secret");
        type(screen, R.id.txtPhno, mobile);
        type(screen, R.id.txtExp, "5 years");
        type(screen, R.id.txtCategory, "Halwai");
        type(screen, R.id.txtAdd, "Jalna");
        click(screen, R.id.btnSave);
        return screen;
    }

    private static MainActivity login(String user, String password) {
        MainActivity screen = open(MainActivity.class);
        type(screen, R.id.txtUname, user);
        type(screen, R.id.txtPwd, password);
        click(screen, R.id.btnLogin);
        return screen;
    }

    @Test
    public void loginAsksForUsernameThenPassword() {
        assertNull(opened(login("", "secret")));
        assertEquals("Please enter Username", ShadowToast.getTextOfLatestToast());
        // A password of a single space is expected to count as missing.
        assertNull(opened(login("9876543210", " ")));
        assertEquals("Please enter Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginScreenOpensWorkerRegisterAndOwnerToast() {
        MainActivity screen = open(MainActivity.class);
        assertEquals("Worker Register", ((Button) screen.findViewById(R.id.btnWorkReg)).getText().toString());
        click(screen, R.id.btnWorkReg);
        assertEquals(WorkerRegister.class, opened(screen));
        click(screen, R.id.btnOwnerReg);
        assertEquals("Owner button clicked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerNeedsNameMobileAndPasswordAndSavesNothingWithout() throws Exception {
        // Each case leaves one required field empty, in the order name, mobile, password, with the
        // toast expected for it.
        String[][] cases = {{"", "9876543210", "secret", "Please enter Full name"},
                {"Ramesh", "", "secret", "Please enter mobile number"},
                {"Ramesh", "9876543210", "", "Please enter Password"}};
        for (String[] c : cases) {
            WorkerRegister screen = open(WorkerRegister.class);
            type(screen, R.id.txtName, c[0]);
            type(screen, R.id.txtPhno, c[1]);
            type(screen, R.id.txtPwd, c[2]);
            click(screen, R.id.btnSave);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertNull(opened(screen));
        }
        // The member list procedure with a NULL argument returns no rows, so none of the rejected
        // forms reached the database.
        assertFalse(DbConnection.ConnectionHelper().createStatement().executeQuery("sp_lm_member_list NULL").next());
    }

    @Test
    public void selectPhotoShowsPickedImageAtHalfSize() {
        WorkerRegister screen = open(WorkerRegister.class);
        pickPhoto(screen);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgSelected)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void registerSavesWorkerAndOpensDashboard() {
        WorkerRegister screen = register("Ramesh Patil", "9876543210", false);
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        // The first worker saved in a fresh database gets ID 1, and the form is cleared
        // afterwards.
        assertEquals("1", memberId(screen));
        assertEquals(WorkerDashboard.class, opened(screen));
        assertEquals("", ((TextView) screen.findViewById(R.id.txtName)).getText().toString());

        // No registered driver accepts this URL, so DriverManager throws, ConnectionHelper returns
        // null, and the screen must report it while keeping the typed name; the next @Before
        // restores the stub URL.
        System.setProperty("laddumitai.db", "jdbc:laddumitai:nowhere");
        screen = register("Suresh Jadhav", "9123456789", false);
        assertEquals("Sorry failed to connect database please check your network connection",
                ShadowToast.getTextOfLatestToast());
        assertNull(opened(screen));
        assertEquals("Suresh Jadhav", ((TextView) screen.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void loginWithRegisteredMobileOpensDashboardAndWrongPasswordAlerts() {
        // Two workers are saved so the login must pick the one whose mobile matches, which has ID
        // 1.
        register("Ramesh Patil", "9876543210", false);
        register("Suresh Jadhav", "9123456789", false);
        MainActivity screen = login("9876543210", "secret");
        assertEquals("successfully Loged in", ShadowToast.getTextOfLatestToast());
        assertEquals("1", memberId(screen));
        assertEquals(WorkerDashboard.class, opened(screen));
        assertEquals("", ((TextView) screen.findViewById(R.id.txtUname)).getText().toString());
        assertEquals("", ((TextView) screen.findViewById(R.id.txtPwd)).getText().toString());

        screen = login("9876543210", "wrong");
        // A wrong password is reported in an alert dialog, not a toast.
        assertEquals("Sorry! Invalid details", alertMessage());
        assertNull(opened(screen));
    }

    @Test
    public void loginWithoutDatabaseSaysSo() {
        System.setProperty("laddumitai.db", "jdbc:laddumitai:nowhere");
        MainActivity screen = login("9876543210", "secret");
        // Registration toasts this message, but login shows it in an alert dialog.
        assertEquals("Sorry failed to connect database please check your network connection", alertMessage());
        assertNull(opened(screen));
    }

    @Test
    public void dashboardOpensProfileAndWorkerListAndBackAsksToLogout() {
        // Opened without logging in; each button is checked only for the screen it starts.
        WorkerDashboard screen = open(WorkerDashboard.class);
        click(screen, R.id.btnViewProfile);
        assertEquals(WorkerDetails.class, opened(screen));
        click(screen, R.id.btnWorkerList);
        assertEquals(WorkersList.class, opened(screen));
        screen.onBackPressed();
        Dialog alert = ShadowDialog.getLatestDialog();
        // button1 is an AlertDialog's positive button and button2 its negative one.
        assertEquals("Are you sure you want to logout", alertMessage());
        assertEquals("OK", ((Button) alert.findViewById(android.R.id.button1)).getText().toString());
        assertEquals("Cancel", ((Button) alert.findViewById(android.R.id.button2)).getText().toString());
    }

    @Test
    public void viewProfileShowsLoggedInWorkerWithPhoto() {
        register("Ramesh Patil", "9876543210", true);
        register("Suresh Jadhav", "9123456789", false);
        login("9876543210", "secret");
        WorkerDashboard dashboard = open(WorkerDashboard.class);
        click(dashboard, R.id.btnViewProfile);
        // Built from the intent the dashboard actually sent, so any extras it carries reach the
        // details screen.
        WorkerDetails screen = Robolectric.buildActivity(WorkerDetails.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // Lets the screen's loading task deliver its result before the labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] labels = {R.id.lblMemID, R.id.lblMemName, R.id.lblMemMobi, R.id.lblMemExp, R.id.lblMemAdd, R.id.lblMemCat};
        String[] expected = {"1", "Ramesh Patil", "9876543210", "5 years", "Jalna", "Halwai"};
        for (int i = 0; i < labels.length; i++)
            assertEquals(expected[i], ((TextView) screen.findViewById(labels[i])).getText().toString());
        // Only checked to be non-empty, since the test does not fix its value.
        assertFalse(((TextView) screen.findViewById(R.id.lblMemSince)).getText().toString().isEmpty());
        Bitmap photo = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap();
        // The saved photo is the 40 pixel wide half-size image, not the 80 pixel original.
        assertEquals(40, photo.getWidth());
    }

    @Test
    public void workerListShowsEveryWorkerAndTapShowsId() throws Exception {
        register("Ramesh Patil", "9876543210", false);
        register("Suresh Jadhav", "9123456789", false);
        WorkersList screen = open(WorkersList.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.listData);
        assertEquals(1, list.getHeaderViewsCount());
        // One header plus the two saved workers, so adapter position 1 is the first worker and 2
        // the second.
        assertEquals(3, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(2, null, list).findViewById(R.id.txtName);
        assertEquals("Suresh Jadhav", name.getText().toString());
        View view = list.getAdapter().getView(1, null, list);
        int[] ids = {R.id.txtMemID, R.id.txtName, R.id.txtCat, R.id.txtExp};
        String[] expected = {"1", "Ramesh Patil", "Halwai", "5 years"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(expected[i], ((TextView) view.findViewById(ids[i])).getText().toString());
        assertTrue(screen.connect.isClosed());
        tap(list, 1);
        assertEquals("CLICK: 1", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        tap(list, 0);
        // Tapping the header row adds no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        System.setProperty("laddumitai.db", "jdbc:laddumitai:nowhere");
        screen = open(WorkersList.class);
        shadowOf(Looper.getMainLooper()).idle();
        // With no connection the progress dialog is dismissed and the exception's text is shown as
        // a toast.
        assertFalse(screen.progress.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.NullPointerException"));
    }
}
