/*
 * Checks FlowViewModel directly against data stored through the DAOs, with Robolectric supplying
 * the context and default preferences. Before each test a user is stored whose JWT carries the
 * MSISDN and a participant id; each test then seeds the DAOs, a terminal or preferences, builds a
 * FlowViewModel and reads results through getBindingValue, getOptionsBindingValue or
 * getViewModelMap. Binding paths start with request, externalResults, msisdn, customerRecord or db
 * followed by a table name, and an optional display template is an expression over the value and
 * the view model. Stored data is always seeded before the view model is constructed.
 */
package com.drabevo.vsuite.android.core.viewmodel.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alnolix.terminal.Terminal;
import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.model.dao.ApplicationMenuDao;
import com.drabevo.vsuite.android.core.model.dao.CustomerRecordDao;
import com.drabevo.vsuite.android.core.model.dao.DeviceDao;
import com.drabevo.vsuite.android.core.model.dao.DocumentDao;
import com.drabevo.vsuite.android.core.model.dao.FutureKeyDao;
import com.drabevo.vsuite.android.core.model.dao.UserDao;
import com.drabevo.vsuite.android.core.model.entity.ApplicationMenu;
import com.drabevo.vsuite.android.core.model.entity.CustomerRecord;
import com.drabevo.vsuite.android.core.model.entity.Device;
import com.drabevo.vsuite.android.core.model.entity.Document;
import com.drabevo.vsuite.android.core.model.entity.FutureKey;
import com.drabevo.vsuite.android.core.model.entity.User;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.flow.model.flow.Binding;
import com.drabevo.vsuite.flow.model.flow.DocumentPropertySetter;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.model.flow.FlowBuilder;
import com.drabevo.vsuite.flow.model.flow.Option;
import com.drabevo.vsuite.flow.model.flow.Step;
import com.drabevo.vsuite.flow.model.menu.MenuItem;
import com.drabevo.vsuite.flow.model.menu.MenuItemBuilder;
import com.drabevo.vsuite.flow.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * FlowViewModel over data stored through the DAOs, as a login and provisioning leave it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowViewModelDataTest {

    /**
     * The agent's number, stored both as the user's msisdn and as the JWT subject.
     */
    private static final String MSISDN = "233241234567";

    private static <T> T dao(Class<T> type) {
        return IocUtil.inject(type);
    }

    private static Binding binding(String path, String displayTemplate) {
        // A null template makes getBindingValue return the raw bound value.
        Binding binding = FlowBuilder.binding(path, null);
        binding.setDisplayTemplate(displayTemplate);
        return binding;
    }

    /**
     * Documents are keyed by their URI string and share a fixed owner name, so a setter can be
     * shown to leave that name untouched.
     */
    private static Document document(String uri, String status) {
        Document document = new Document();
        document.setId(uri);
        document.setOwnerName("nobody");
        document.setStatus(status);
        return document;
    }

    @Before
    public void login() {
        // participantId P-7 here is what populateDefaultTransactionFields falls back to when the
        // request has none.
        String payload = "{\"sub\":\"" + MSISDN + "\",\"exp\":1,\"user\":{\"participantId\":\"P-7\"}}";
        User user = new User();
        user.setId("agent");
        user.setMsisdn(MSISDN);
        // Header, URL-safe Base64 payload without padding and a placeholder signature, joined by
        // dots in JWT layout.
        user.setJwt("eyJhbGciOiJIUzI1NiJ9." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln");
        dao(UserDao.class).replace(user);
    }

    @Test
    public void takesStoredUserAndCustomerRecord() {
        CustomerRecord customerRecord = new CustomerRecord();
        customerRecord.setId("C-1");
        dao(CustomerRecordDao.class).replace(customerRecord);

        FlowViewModel viewModel = new FlowViewModel();

        assertEquals(MSISDN, viewModel.msisdn.get());
        // customerRecord.id reads the record stored before the view model was built.
        assertEquals("C-1", viewModel.getBindingValue(binding("customerRecord.id", null)));
    }

    @Test
    public void getBindingValueReadsViewModelDatabaseAndTemplates() {
        dao(DocumentDao.class).replace(Arrays.asList(document("content://d/1", "NEW"), document("content://d/2", "SIGNED")));
        FlowViewModel viewModel = new FlowViewModel();
        // getRequest returns the live request map, so values put into it are what request bindings
        // read.
        viewModel.getRequest().put("amount", 25);

        assertEquals(25, viewModel.getBindingValue(binding("request.amount", null)));
        // The template sees the bound value as value and the view model's fields by name: 25
        // becomes "25 GHS for 233241234567".
        assertEquals("25 GHS for " + MSISDN, viewModel.getBindingValue(binding("request.amount", "value + \" GHS for \" + msisdn.get()")));
        // db paths read stored tables: the user table gives the stored MSISDN, an empty
        // customerRecord table gives null, and document gives one map per row in stored order.
        assertEquals(MSISDN, viewModel.getBindingValue(binding("db.user.msisdn", null)));
        assertNull(viewModel.getBindingValue(binding("db.customerRecord.id", null)));
        List<?> rows = (List<?>) viewModel.getBindingValue(binding("db.document", null));
        assertEquals("SIGNED", ((Map<?, ?>) rows.get(1)).get("status"));
    }

    @Test
    public void getOptionsBindingValueFromMapAndTemplatedList() {
        dao(DocumentDao.class).replace(Arrays.asList(document("content://d/1", "NEW"), document("content://d/2", "SIGNED")));
        FlowViewModel viewModel = new FlowViewModel();
        Map<String, Object> choices = new LinkedHashMap<>();
        choices.put("Ten", 10);
        choices.put("Twenty", 20);
        viewModel.getRequest().put("choices", choices);

        // A map gives one option per entry, the key as prompt and the entry value as value, in the
        // map's order.
        List<Option> fromMap = viewModel.getOptionsBindingValue(binding("request.choices", null));
        assertEquals("Twenty", fromMap.get(1).getPrompt());
        assertEquals(20, fromMap.get(1).getValue());
        // A list gives one option per row, the template building the prompt from the row's fields
        // and the whole row map kept as the value.
        List<Option> fromList = viewModel.getOptionsBindingValue(binding("db.document", "id + \" \" + status"));
        assertEquals("content://d/2 SIGNED", fromList.get(1).getPrompt());
        assertEquals("content://d/2", ((Map<?, ?>) fromList.get(1).getValue()).get("id"));
    }

    @Test
    public void capturesCardFromSimulationOrExternalDevice() {
        FlowViewModel viewModel = new FlowViewModel();
        // With neither the simulation preference nor a card read, captureExternal leaves nothing
        // captured and validation fails.
        viewModel.captureExternal();
        assertFalse(viewModel.validateCaptureExternal());

        Hashtable<String, String> tags = new Hashtable<>();
        tags.put("maskedPAN", "4123456789010043");
        // The maskedPAN tag fills both the mask, 412345XXXXXX0043 from 4123456789010043, and the
        // full number at request.card.pan.
        viewModel.captureFromExternalDevice(tags);
        assertTrue(viewModel.validateCaptureExternal());
        assertEquals("412345XXXXXX0043", viewModel.getBindingValue(binding("externalResults.panMask", null)));
        assertEquals("4123456789010043", viewModel.getBindingValue(binding("request.card.pan", null)));

        // With simulate_capture_external on, a new view model's captureExternal captures without a
        // device and validates.
        PreferenceManager.getDefaultSharedPreferences(CoreApplication.context()).edit()
                .putBoolean("simulate_capture_external", true).commit();
        FlowViewModel simulated = new FlowViewModel();
        simulated.captureExternal();
        assertTrue(simulated.validateCaptureExternal());
    }

    @Test
    public void bindEncryptedPinDataUsesKeyOfCurrentIndex() throws Exception {
        Device device = new Device();
        device.setId("terminal");
        device.setKsn("FFFF9876543210E00002");
        device.setCurrentKeyIndex(2);
        dao(DeviceDao.class).replace(device);
        // Two keys stored with indexes 1 and 2, so the device's current index 2 must select the
        // second.
        String[] keys = {"0123456789ABCDEFFEDCBA9876543210", "89ABCDEF0123456776543210FEDCBA98"};
        for (int i = 0; i < keys.length; i++) {
            FutureKey futureKey = new FutureKey();
            futureKey.setId("key" + (i + 1));
            futureKey.setIndex(i + 1);
            futureKey.setKey(keys[i]);
            dao(FutureKeyDao.class).replace(futureKey);
        }
        FlowViewModel viewModel = new FlowViewModel();

        // Binds the encrypted block at the given path and the device KSN at
        // request.additionalData.ksn.
        viewModel.bindEncryptedPinData("1234", "request.pinData");

        // 041234FFFFFFFFFF xor 0000023324123456 (msisdn without its last digit, zero padded)
        byte[] key = new byte[24];
        // The 16-byte key becomes 24 by repeating its first 8 bytes, key index i%16, giving K1 K2
        // K1 for DESede.
        for (int i = 0; i < 24; i++) {
            key[i] = (byte) Integer.parseInt(keys[1].substring(2 * (i % 16), 2 * (i % 16) + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        // ECB without padding encrypts the single 8-byte clear block; its upper-case hex is what
        // the binding must hold.
        byte[] encrypted = cipher.doFinal(new byte[]{0x04, 0x12, 0x36, (byte) 0xCC, (byte) 0xDB, (byte) 0xED, (byte) 0xCB, (byte) 0xA9});
        StringBuilder expected = new StringBuilder();
        for (byte b : encrypted) {
            expected.append(String.format("%02X", b));
        }
        assertEquals(expected.toString(), viewModel.getBindingValue(binding("request.pinData", null)));
        assertEquals("FFFF9876543210E00002", viewModel.getBindingValue(binding("request.additionalData.ksn", null)));
    }

    @Test
    public void getRootMenuItemUnzipsStoredMenuElseMainMenu() throws Exception {
        // With no menu stored, the root menu item is the application's main menu.
        assertEquals(CoreApplication.getInstance().getMainMenu().getTitle(), new FlowViewModel().getRootMenuItem().getTitle());

        // A one-item menu, serialised to JSON, gzipped and Base64 encoded before being stored.
        MenuItem menu = MenuItemBuilder.menuItem("Agency").items(MenuItemBuilder.menuItem("Deposit")).create();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(Util.toJson(menu).getBytes(StandardCharsets.UTF_8));
        }
        ApplicationMenu applicationMenu = new ApplicationMenu();
        applicationMenu.setId("menu");
        applicationMenu.setData(Base64.getEncoder().encodeToString(zipped.toByteArray()));
        dao(ApplicationMenuDao.class).replace(applicationMenu);

        MenuItem root = new FlowViewModel().getRootMenuItem();
        assertEquals("Agency", root.getTitle());
        assertEquals("Deposit", root.getItems().get(0).getTitle());
    }

    @Test
    public void getViewModelMapHoldsDataButNotMenuDao() {
        // The terminal with a card lets handleCardPayment complete; idling runs work posted by the
        // install.
        Terminal terminal = Terminal.install(CoreApplication.getInstance());
        terminal.setTids("T1");
        terminal.setCard("4111111111111111");
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowViewModel viewModel = new FlowViewModel();
        // Two form steps, so startFlow has a step to show.
        viewModel.setFlow(new FlowBuilder().title("Deposit").steps(FlowBuilder.form().name("amount"), FlowBuilder.form().name("paid")).create());
        // Handlers that hold the screen, as FlowActivity sets them, and a card payment made.
        viewModel.setOnStepChangedHandler(() -> activity.runOnUiThread(activity::invalidateOptionsMenu));
        viewModel.setOnEndFlowHandler(() -> activity.runOnUiThread(activity::finish));
        viewModel.startFlow();
        viewModel.getRequest().put("amount", 25);
        // The card payment leaves rrn 000000000001 in externalResults.
        viewModel.handleCardPayment();
        viewModel.getResponse().put("responseCode", "000");
        viewModel.getDocumentUris().put("id", Uri.parse("content://d/1"));

        // Maps such as request, response and externalResults come through as maps, and observable
        // fields as maps with a value entry, as msisdn shows; DAO and service fields are left out.
        Map<String, Object> map = viewModel.getViewModelMap();

        assertEquals(25, ((Map<?, ?>) map.get("request")).get("amount"));
        assertEquals("000", ((Map<?, ?>) map.get("response")).get("responseCode"));
        assertEquals("000000000001", ((Map<?, ?>) map.get("externalResults")).get("rrn"));
        assertEquals(MSISDN, ((Map<?, ?>) map.get("msisdn")).get("value"));
        assertFalse(map.containsKey("applicationMenuDao"));
        assertFalse(map.containsKey("paymentService"));
    }

    @Test
    public void populateDefaultTransactionFieldsFillsFromJwtAndResources() {
        FlowViewModel viewModel = new FlowViewModel();
        // A participantId already in the request is kept; once removed, the JWT's P-7 is filled
        // in.
        viewModel.getRequest().put("participantId", "P-9");

        viewModel.populateDefaultTransactionFields();

        Map<?, ?> request = viewModel.getRequest();
        assertEquals(MSISDN, request.get("msisdn"));
        assertEquals("P-9", request.get("participantId"));
        // currencyCode comes from resources, USD here, and reference and participantReference are
        // given the same value.
        assertEquals("USD", request.get("currencyCode"));
        assertEquals(request.get("reference"), request.get("participantReference"));
        viewModel.getRequest().remove("participantId");
        viewModel.populateDefaultTransactionFields();
        assertEquals("P-7", request.get("participantId"));
    }

    @Test
    public void documentPropertySetterStepUpdatesNamedDocuments() {
        dao(DocumentDao.class).replace(Arrays.asList(document("content://d/1", "NEW"), document("content://d/2", "NEW")));
        DocumentPropertySetter setter = new DocumentPropertySetter();
        // ownerId binds the logged-in MSISDN through msisdn.value, status is the literal SIGNED,
        // and owner name is left unset.
        setter.setOwnerId(FlowBuilder.binding("msisdn.value", null));
        setter.setStatus(FlowBuilder.binding(null, "SIGNED"));
        Step step = new Step();
        step.setType("DOCUMENT_PROPERTY_SETTER");
        step.setDocumentPropertySetter(setter);
        Flow flow = new Flow();
        flow.getSteps().add(step);
        FlowViewModel viewModel = new FlowViewModel();
        viewModel.getDocumentUris().put("idFront", Uri.parse("content://d/1"));
        viewModel.setFlow(flow);

        // The setter step shows nothing, so startFlow runs it at once.
        viewModel.startFlow();

        Document signed = dao(DocumentDao.class).get("content://d/1");
        assertEquals(MSISDN, signed.getOwnerId());
        assertEquals("nobody", signed.getOwnerName());
        assertEquals("SIGNED", signed.getStatus());
        assertEquals("NEW", dao(DocumentDao.class).get("content://d/2").getStatus());
        // Updating adds no rows: the table still holds both documents.
        assertEquals(2, dao(DocumentDao.class).get().size());
    }
}
