/*
 * Drives FlowActivity under Robolectric through menus and flows written as JSON, and asserts on
 * what the screen shows. Static helpers, several public for other tests, log a user in, start the
 * activity with a flow extra, gather the TextViews in screen order, tap by text prefix and poll
 * the main looper for background results. Each test gets the stored user from setUp, seeds the
 * DAOs, preferences, a stub backend or a terminal as it needs, then walks the activity with taps,
 * typing and back presses. Child screens are built from the intent the parent recorded, so
 * navigation is followed one activity at a time.
 */
package com.drabevo.vsuite.android.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolix.terminal.Terminal;
import com.drabevo.vsuite.android.agency.vas.view.TransactionLogActivity;
import com.drabevo.vsuite.android.core.model.dao.ApplicationMenuDao;
import com.drabevo.vsuite.android.core.model.dao.DeviceDao;
import com.drabevo.vsuite.android.core.model.dao.FutureKeyDao;
import com.drabevo.vsuite.android.core.model.dao.UserDao;
import com.drabevo.vsuite.android.core.model.entity.ApplicationMenu;
import com.drabevo.vsuite.android.core.model.entity.Device;
import com.drabevo.vsuite.android.core.model.entity.FutureKey;
import com.drabevo.vsuite.android.core.model.entity.User;
import com.drabevo.vsuite.android.core.util.CryptoUtil;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.stubs.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FlowActivityTest {

    @Before
    public void setUp() {
        // Every test starts with the user that login stores, which FlowViewModel reads when it is
        // created.
        login();
    }

    /** The user that a login leaves, which FlowViewModel needs. */
    public static void login() {
        // Only the id, the MSISDN and a JWT are set; the JWT payload carries the participant id.
        User user = new User();
        user.setId("1");
        user.setMsisdn("0712345678");
        // {"sub":"0712345678","user":{"participantId":"P-1"}}
        user.setJwt("e30.eyJzdWIiOiIwNzEyMzQ1Njc4IiwidXNlciI6eyJwYXJ0aWNpcGFudElkIjoiUC0xIn19.x");
        IocUtil.inject(UserDao.class).replace(user);
    }

    /** JSON written with ' for ". */
    static String json(String text) {
        // Every apostrophe becomes a double quote, so a text inside such JSON cannot itself
        // contain an apostrophe.
        return text.replace('\'', '"');
    }

    static Activity start(String flowJson) {
        // The flow travels as JSON in EXTRA_FLOW; setup then takes the activity through create,
        // start and resume before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowActivity.class).putExtra(FlowActivity.EXTRA_FLOW, json(flowJson));
        return Robolectric.buildActivity(FlowActivity.class, intent).setup().get();
    }

    /** The visible texts, inputs and buttons of the activity, in screen order. */
    public static List<TextView> views(Activity activity) {
        List<TextView> views = new ArrayList<>();
        // Starting at android.R.id.content keeps the window's title bar out of the list, which is
        // why titles are checked through getTitle.
        collect(activity.findViewById(android.R.id.content), views);
        return views;
    }

    /**
     * Depth first, children in index order. A TextView is taken whole without looking inside it,
     * and buttons and edit texts count because they extend TextView.
     */
    private static void collect(View view, List<TextView> views) {
        if (view instanceof TextView) {
            views.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return views(activity).stream().map(view -> view.getText().toString()).collect(Collectors.toList());
    }

    public static void tap(Activity activity, String text) {
        // The first view whose text starts with the prefix is clicked, so "Next" would also match
        // "Next step"; get throws when nothing matches. Idling the main looper afterwards runs
        // whatever the click posted.
        views(activity).stream().filter(view -> view.getText().toString().startsWith(text)).findFirst().get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, String text) {
        // The first EditText on screen is always the one filled; the forms used here have a single
        // input.
        views(activity).stream().filter(view -> view instanceof EditText).findFirst().get().setText(text);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds, idling the main looper each round so
        // results posted from background work reach the views.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The final check fails the test when the condition never held within the rounds.
        assertTrue(condition.getAsBoolean());
    }

    static void await(Activity activity, String text) throws InterruptedException {
        // The text must equal a whole view text, unlike tap, which matches a prefix.
        await(() -> texts(activity).contains(text));
    }

    @Test
    public void rootMenuOpensItemsRunsFlowsAndStartsActivities() throws Exception {
        // The stored menu is gzipped JSON encoded as Base64 without line wraps, the form the root
        // activity reads from ApplicationMenuDao.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(json("{'title':'Agency','items':[{'title':'Log','activity':'TransactionLogActivity'},"
                    + "{'title':'More','items':[{'title':'Note','flow':{'title':'Note','steps':["
                    + "{'type':'FORM','form':{'fields':[{'label':'Text','binding':{'path':'request.note'}}],'buttons':[{'label':'Next'}]}},"
                    + "{'type':'FORM','form':{'fields':[{'label':'Saved','binding':{'path':'request.note'},'readOnly':true}],"
                    + "'buttons':[{'label':'Back','androidBack':true},{'label':'Done'}]}}]}}]}]}").getBytes(StandardCharsets.UTF_8));
        }
        ApplicationMenu menu = new ApplicationMenu();
        menu.setId("1");
        menu.setData(Base64.encodeToString(zipped.toByteArray(), Base64.NO_WRAP));
        IocUtil.inject(ApplicationMenuDao.class).replace(menu);

        // With no extras the activity shows the stored menu: its title and one entry per item.
        Activity root = Robolectric.buildActivity(FlowActivity.class).setup().get();
        assertEquals("Agency", root.getTitle());
        assertEquals(List.of("Log", "More"), texts(root));
        tap(root, "Log");
        // An item naming an activity starts that activity, and getNextStartedActivity hands back
        // the recorded intent.
        assertEquals(TransactionLogActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        tap(root, "More");
        // Robolectric does not launch started activities, so the submenu's FlowActivity is built
        // from the intent that More started.
        Activity more = Robolectric.buildActivity(FlowActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
        tap(more, "Note");
        Activity flow = Robolectric.buildActivity(FlowActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();

        assertEquals("Note", flow.getTitle());
        // The typed text is bound to request.note and shown read-only on the next form; the
        // androidBack button returns with the value kept, and Done on the last step finishes the
        // activity.
        type(flow, "hello");
        tap(flow, "Next");
        assertEquals(List.of("Saved", "hello", "Back", "Done"), texts(flow));
        tap(flow, "Back");
        assertEquals("hello", texts(flow).get(1));
        tap(flow, "Next");
        tap(flow, "Done");
        assertTrue(flow.isFinishing());
    }

    @Test
    public void sendRequestIsAnsweredByTheBackendOrShowsTheFailure() throws Exception {
        // Port 0 lets the stub pick a free port, and the api_base_url preference then points
        // requests at it.
        BackendServer backend = BackendServer.start(0);
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("api_base_url", backend.getBaseUrl()).commit();
            Activity activity = start("{'title':'Deposit','steps':["
                    + "{'type':'FORM','form':{'fields':[{'label':'Amount','binding':{'path':'request.amount'}}],'buttons':[{'label':'Next'}]}},"
                    + "{'type':'SEND_REQUEST','sendRequest':{'resource':'transaction','successBinding':{'path':'response.responseCode','value':'000'},"
                    + "'successSteps':[{'type':'FORM','form':{'type':'RESULT','fields':[{'binding':{'path':'response.responseDescription'}}]}}]}}]}");
            // Next with no amount shows a message instead of sending; after back, the same form
            // still takes input.
            tap(activity, "Next");
            await(activity, "Please enter an amount.");
            activity.onBackPressed();
            type(activity, "250");
            tap(activity, "Next");
            // responseCode 000 from the stub matches the success binding, so the result form shows
            // the response description.
            await(activity, "Transaction successful");
        } finally {
            // The backend is stopped even when an assertion fails.
            backend.stop();
        }
    }

    @Test
    public void backOnAFirstFormAfterASetterEndsTheFlow() {
        Activity activity = start("{'title':'Deposit','steps':["
                + "{'type':'VIEWMODEL_PROPERTY_SETTER','viewModelPropertySetter':{'bindings':[{'path':'request.type','value':'DEPOSIT'}]}},"
                + "{'type':'FORM','form':{'fields':[{'label':'Amount','binding':{'path':'request.amount'}}],'buttons':[{'label':'Next'}]}}]}");
        // The setter step shows nothing, so back on the first form finishes the activity instead
        // of returning to it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinFormBindsTheEncryptedPin() {
        Device device = new Device();
        device.setId("1");
        // Current key index 2 selects the FutureKey stored with index 2 to encrypt the PIN block.
        device.setCurrentKeyIndex(2);
        device.setKsn("FFFF9876543210E00002");
        IocUtil.inject(DeviceDao.class).replace(device);
        FutureKey key = new FutureKey();
        key.setId("2");
        key.setIndex(2);
        key.setKey("0123456789ABCDEFFEDCBA9876543210");
        IocUtil.inject(FutureKeyDao.class).replace(key);

        Activity activity = start("{'title':'PIN','steps':["
                + "{'type':'FORM','form':{'type':'PIN','fields':[{'label':'PIN','binding':{'path':'request.pin'}}],'buttons':[{'label':'Next'}]}},"
                + "{'type':'FORM','form':{'fields':[{'binding':{'path':'request.pin'},'readOnly':true},"
                + "{'binding':{'path':'request.additionalData.ksn'},'readOnly':true}]}}]}");
        type(activity, "1234");
        tap(activity, "Next");
        // The block pairs the PIN with the logged-in MSISDN, standing where a card PAN would, and
        // is 3DES encrypted under the stored key.
        String pinBlock = CryptoUtil.encrypt3DesHex(key.getKey(), CryptoUtil.constructPinBlock("0712345678", "1234"));
        // The second form shows only its two read-only values: the encrypted block and the device
        // KSN.
        assertEquals(List.of(pinBlock, "FFFF9876543210E00002"), texts(activity));
        // Shown again, the input starts empty, and left empty the block stays.
        activity.onBackPressed();
        assertEquals(List.of("PIN", "", "Next"), texts(activity));
        tap(activity, "Next");
        assertEquals(List.of(pinBlock, "FFFF9876543210E00002"), texts(activity));
    }

    @Test
    public void captureExternalPaysByCardThroughTheTerminalOrCapturesTheCard() throws Exception {
        Terminal terminal = Terminal.install(RuntimeEnvironment.getApplication());
        terminal.setTids("10000001");
        terminal.setCard("4123150000000043");
        // Idling the main looper runs any work that installing the terminal posted before a flow
        // asks it for a card.
        shadowOf(Looper.getMainLooper()).idle();
        // The first %s sets the payment instrument, the second picks the externalResults key shown
        // on the last form.
        String flow = "{'title':'Pay','steps':[{'type':'VIEWMODEL_PROPERTY_SETTER','viewModelPropertySetter':{'bindings':[{'path':'paymentInstrument','value':'%s'},{'path':'request.amount','value':'12.50'}]}},"
                + "{'type':'FORM','form':{'type':'CAPTURE_EXTERNAL','fields':[{'value':'Present card'}],'buttons':[{'label':'Next'}]}},"
                + "{'type':'FORM','form':{'fields':[{'label':'Paid','binding':{'path':'externalResults.%s'},'readOnly':true}]}}]}";
        Activity card = start(String.format(flow, "CARD", "rrn"));
        await(card, "Paid");
        // With CARD the terminal takes the payment and the shown rrn is made of word characters.
        assertTrue(texts(card).get(1).matches("\\w+"));

        // Not a card payment: captured only when simulated, else it stays, and Next too.
        Activity other = start(String.format(flow, "MOBILE_MONEY", "panMask"));
        // 300 ms gives any background capture time to finish before Next is tapped.
        Thread.sleep(300);
        tap(other, "Next");
        assertEquals(List.of("Present card", "Next"), texts(other));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("simulate_capture_external", true).commit();
        other = start(String.format(flow, "MOBILE_MONEY", "panMask"));
        // The simulated capture reads the terminal's card 4123150000000043 and shows it masked:
        // first six digits, six X, last four.
        await(other, "412315XXXXXX0043");
    }
}
