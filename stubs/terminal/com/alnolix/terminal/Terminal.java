package com.alnolix.terminal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import com.alnolix.aecr.BatchStandIn;
import com.alnolix.aecr.CardReaderStandIn;
import com.alnolix.aecr.CustomActionStandIn;
import com.alnolix.aecr.PaymentStandIn;
import com.alnolix.aecr.PrinterStandIn;
import com.alnolix.aecr.TransactionLogStandIn;
import com.alnolix.android.device.sam.api.SamApi;
import com.alnolix.android.device.sam.app.SamStandIn;
import com.alnolix.card.reading.api.CardReadingApi;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the card terminal: its payment application com.alnolix.aecr (payment, printer,
 * card reader, batch, transaction log and custom action services) and its SAM application
 * com.alnolix.android.device.sam.app, with the TIDs, card and printer status the caller gives.
 * {@link #install} registers them with Robolectric, so the app's bindService calls reach them.
 */
public class Terminal {

    public static final String PAYMENT_PACKAGE = "com.alnolix.aecr";
    public static final String SAM_PACKAGE = "com.alnolix.android.device.sam.app";

    private final Map<String, Binder> services = new HashMap<>();
    private final List<String> tids = new ArrayList<>();
    private String card;
    private int printerStatus;

    /**
     * Registers every stand-in service with the application for the intent CoreApplication binds
     * it with, and with the package manager under its action; idle the main looper afterwards to
     * deliver the connections.
     */
    public static Terminal install(Application app) {
        Terminal terminal = new Terminal();
        BatchStandIn batch = new BatchStandIn(terminal);
        ShadowApplication shadowApp = shadowOf(app);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        terminal.register(shadowApp, pm, PAYMENT_PACKAGE, "com.alnolix.service.payment.PAYMENT_SERVICE",
                new PaymentStandIn(terminal, batch));
        terminal.register(shadowApp, pm, PAYMENT_PACKAGE, "com.alnolix.service.transactions.TRANSACTION_LOG_SERVICE",
                new TransactionLogStandIn());
        terminal.register(shadowApp, pm, PAYMENT_PACKAGE, "com.alnolix.service.batch.BATCH_SERVICE", batch);
        terminal.register(shadowApp, pm, PAYMENT_PACKAGE, "com.alnolix.service.customaction.CUSTOM_ACTION_SERVICE",
                new CustomActionStandIn());
        terminal.register(shadowApp, pm, PAYMENT_PACKAGE, "com.alnolix.android.device.PRINTER", new PrinterStandIn(terminal));
        terminal.register(shadowApp, pm, PAYMENT_PACKAGE, CardReadingApi.INTENT_ACTION, new CardReaderStandIn(terminal));
        terminal.register(shadowApp, pm, SAM_PACKAGE, SamApi.INTENT_ACTION, new SamStandIn());
        terminal.connectEarlierBindings(shadowApp);
        return terminal;
    }

    /**
     * Robolectric picks the binder for a connection when bindService is called, and the app binds
     * in onCreate, before a test can install the terminal: those connections get a null binder.
     * Once that has been delivered, each connection still bound gets a binder that joins the
     * service whose interface the connection's Stub.asInterface asks for, as the system connects
     * waiting bindings once their service starts.
     */
    private void connectEarlierBindings(ShadowApplication shadowApp) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (ServiceConnection connection : new ArrayList<>(shadowApp.getBoundServiceConnections())) {
            handler.post(() -> connection.onServiceConnected(null, new RemoteBinder(null) {
                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    target = services.get(descriptor);
                    return null;
                }
            }));
        }
    }

    /**
     * The service answers a bind of the package-bound action through a {@link RemoteBinder}, and
     * a package manager query of the bare action.
     */
    private void register(ShadowApplication shadowApp, ShadowPackageManager pm, String packageName,
                          String action, Binder service) {
        services.put(service.getInterfaceDescriptor(), service);
        ComponentName component = new ComponentName(packageName, service.getClass().getName());
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(packageName), component, new RemoteBinder(service));
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(action));
    }

    /**
     * The terminal identifiers the payment application is configured with, in order.
     */
    public void setTids(String... tids) {
        this.tids.clear();
        this.tids.addAll(Arrays.asList(tids));
    }

    public List<String> getTids() {
        return tids;
    }

    /**
     * The PAN of the card presented to the terminal; null takes the card away.
     */
    public void setCard(String pan) {
        this.card = pan;
    }

    public String getCard() {
        return card;
    }

    /**
     * The status code the printer reports; 0 until set.
     */
    public void setPrinterStatus(int printerStatus) {
        this.printerStatus = printerStatus;
    }

    public int getPrinterStatus() {
        return printerStatus;
    }
}
