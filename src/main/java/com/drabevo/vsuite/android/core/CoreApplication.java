/*
 * Application entry point that keeps a static instance for app-wide context access, reads package
 * metadata such as activities and version, and binds to external device and payment services.
 * onCreate installs a Picasso singleton, stores the instance and initialises IocUtil, then starts
 * the bindings. The printer and card reader are bound only after the payment service connects.
 * Each ServiceConnection stores its interface in a field on connect and nulls it on disconnect,
 * and the getters return those fields, so callers must expect null.
 */
package com.drabevo.vsuite.android.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.flow.model.flow.FlowBuilder;
import com.drabevo.vsuite.flow.model.menu.MenuItem;
import com.drabevo.vsuite.flow.model.menu.MenuItemBuilder;
import com.alnolix.android.device.printer.api.Printer;
import com.alnolix.android.device.sam.api.Sam;
import com.alnolix.android.device.sam.api.SamApi;
import com.alnolix.card.reading.api.CardReader;
import com.alnolix.card.reading.api.CardReadingApi;
import com.alnolix.service.batch.BatchService;
import com.alnolix.service.customaction.CustomActionService;
import com.alnolix.service.payment.PaymentService;
import com.alnolix.service.payment.TidInfo;
import com.alnolix.service.transactions.TransactionLogService;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

public class CoreApplication extends MultiDexApplication {

    /**
     * Bind targets: the printer service action, the package hosting the SAM service, and the
     * package hosting the payment, log, batch, custom action, printer and card reader services.
     */
    private static final String PRINTER_SERVICE = "com.alnolix.android.device.PRINTER";
    private static final String SAM_PACKAGE = "com.alnolix.android.device.sam.app";
    private static final String TARGET_PACKAGE = "com.alnolix.aecr";

    /**
     * Assigned in onCreate; context() dereferences it, so context() and the helpers built on it
     * must not run before that.
     */
    private static CoreApplication instance;

    public static Context context() {
        return instance.getApplicationContext();
    }

    /**
     * Returns the activities declared in this package's manifest, or an empty list if the package
     * lookup fails.
     */
    public static List<ActivityInfo> getActivities() {
        Context context = context();
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        List<ActivityInfo> result = new LinkedList<>();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activity : packageInfo.activities) {
                result.add(activity);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static CoreApplication getInstance() {
        return instance;
    }

    /**
     * Returns the first manifest activity whose class simple name matches exactly, or null if none
     * does, and skips classes that cannot be loaded. Matching ignores the package, so two
     * activities with the same simple name resolve to whichever the manifest lists first.
     */
    public static Class<? extends Activity> getManifestActivity(String simpleName) {

        for (ActivityInfo activityInfo : getActivities()) {
            try {
                Class<?> candidate = Class.forName(activityInfo.name);
                if (candidate.getSimpleName().equals(simpleName)) {
                    return candidate.asSubclass(Activity.class);
                }
            } catch (ClassNotFoundException e) {
                // continue
            }
        }
        return null;
    }

    /**
     * Returns the first manifest activity that is the target class or a subtype of it, or null if
     * none is; classes that cannot be loaded are skipped.
     */
    public static <T> Class<? extends T> getManifestActivity(Class<T> targetClass) {

        for (ActivityInfo activityInfo : getActivities()) {
            try {
                Class<?> candidate = Class.forName(activityInfo.name);
                if (targetClass.isAssignableFrom(candidate)) {
                    return candidate.asSubclass(targetClass);
                }
            } catch (ClassNotFoundException e) {
                // continue
            }
        }
        return null;
    }

    public static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
    }

    public static int getVersionCode() {
        try {
            // Falls back to 0 if the package cannot be found.
            return getPackageInfo().versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "n/a" if the package cannot be found.
            return "n/a";
        }
    }

    public static String getApplicationName() {
        ApplicationInfo applicationInfo = CoreApplication.context().getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A label resource id of 0 means the label is a literal string, so nonLocalizedLabel is
        // used; otherwise the resource is resolved for the current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : CoreApplication.context().getString(stringId);
    }

    /**
     * Each connection object below is paired with the field that it fills on connect and clears on
     * disconnect.
     */
    private final PrinterServiceConnection printerServiceConnection = new PrinterServiceConnection();

    private Printer printer;

    private final PaymentServiceConnection paymentConnection = new PaymentServiceConnection();

    private PaymentService paymentService;

    private final TransactionLogConnection logConnection = new TransactionLogConnection();

    private TransactionLogService logService;

    private final BatchServiceConnection batchServiceConnection = new BatchServiceConnection();

    private BatchService batchService;

    private final CardReaderServiceConnection cardReaderServiceConnection = new CardReaderServiceConnection();

    private CardReader cardReadingService;

    private final SamServiceConnection samServiceConnection = new SamServiceConnection();

    private Sam samService;

    private final CustomActionServiceConnection customActionServiceConnection = new CustomActionServiceConnection();

    private CustomActionService customActionService;

    /**
     * Default menu: a single item whose flow shows a read-only not-configured message and an exit
     * button.
     */
    public MenuItem getMainMenu() {
        return MenuItemBuilder.menuItem("Main Menu").items(
                MenuItemBuilder.menuItem(getString(R.string.main_menu_not_configured_title)).flow(
                        new FlowBuilder().title(getString(R.string.main_menu_not_configured_title)).steps(
                                FlowBuilder.form().fields(
                                        FlowBuilder.field("").maxLines(3).readOnly().placeHolder(getString(R.string.main_menu_not_configured_instructions))
                                ).buttons(
                                        FlowBuilder.exitButton()
                                )
                        )
                )
        ).create();
    }

    /**
     * Returns no custom action bar.
     */
    public Integer getCustomActionBar() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Installs a VM policy built with no detections or penalties, replacing any VM policy set
        // earlier.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        //  region "Picasso"
        Picasso.Builder builder = new Picasso.Builder(this);
        // Integer.MAX_VALUE is passed as the disk cache size limit.
        builder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));
        Picasso built = builder.build();
        // Indicators tint each image by where it was loaded from, and logging is switched on.
        built.setIndicatorsEnabled(true);
        built.setLoggingEnabled(true);
        // setSingletonInstance throws if a default Picasso instance already exists, so this must
        // run before anything else obtains one.
        Picasso.setSingletonInstance(built);
        //  endregion

        instance = this;

        // Runs after instance is assigned, so anything initialised here can already call
        // context().
        initContext();

        // Printer and card reader are not bound here; PaymentServiceConnection binds them once the
        // payment service is up.
        initIngenicoServices();
    }

    private void initIngenicoServices() {
        Intent paymentIntent = new Intent();
        paymentIntent.setAction("com.alnolix.service.payment.PAYMENT_SERVICE");
        paymentIntent.setPackage(TARGET_PACKAGE);
        bindService(paymentIntent, paymentConnection, Context.BIND_AUTO_CREATE);

        Intent logIntent = new Intent();
        logIntent.setAction("com.alnolix.service.transactions.TRANSACTION_LOG_SERVICE");
        logIntent.setPackage(TARGET_PACKAGE);
        bindService(logIntent, logConnection, Context.BIND_AUTO_CREATE);

        Intent batchIntent = new Intent();
        batchIntent.setAction("com.alnolix.service.batch.BATCH_SERVICE");
        batchIntent.setPackage(TARGET_PACKAGE);
        bindService(batchIntent, batchServiceConnection, Context.BIND_AUTO_CREATE);

        Intent samIntent = SamApi.getIntent(SAM_PACKAGE);
        bindService(samIntent, samServiceConnection, Context.BIND_AUTO_CREATE);

        Intent customActionIntent = new Intent();
        customActionIntent.setAction("com.alnolix.service.customaction.CUSTOM_ACTION_SERVICE");
        customActionIntent.setPackage(TARGET_PACKAGE);
        bindService(customActionIntent, customActionServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void initContext() {
        IocUtil.init();
    }

    /**
     * Its connect callback also binds the printer and card reader services, so those depend on the
     * payment service connecting first.
     */
    private class PaymentServiceConnection implements ServiceConnection {

        public void onServiceDisconnected(ComponentName name) {
            paymentService = null;
            Log.d("aecr: ", "PaymentServiceConnection onServiceDisconnected() <<<<<");
            // Html.fromHtml renders the colored, bold notice text in the toast.
            Toast.makeText(CoreApplication.this, Html.fromHtml("<font color='#ff6600' ><b>PaymentService Disconnected</b></font>"), Toast.LENGTH_LONG).show();
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("aecr: ", "PaymentServiceConnection onServiceConnected() >>>>>");
            paymentService = PaymentService.Stub.asInterface(service);
            Toast.makeText(CoreApplication.this, Html.fromHtml("<font color='#00cc00' ><b>PaymentService Connected</b></font>"), Toast.LENGTH_LONG).show();

            //  region "Printer"
            Intent printerIntent = new Intent();
            printerIntent.setAction(PRINTER_SERVICE);
            printerIntent.setPackage(TARGET_PACKAGE);
            bindService(printerIntent, printerServiceConnection, Context.BIND_AUTO_CREATE);
            //  endregion

            Intent cardReaderIntent = CardReadingApi.getIntent(TARGET_PACKAGE);
            bindService(cardReaderIntent, cardReaderServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private class PrinterServiceConnection implements ServiceConnection {

        public void onServiceDisconnected(ComponentName name) {
            printer = null;
            Log.d("aecr: ", "PrinterServiceConnection onServiceDisconnected() <<<<<");
        }

        /**
         * Reads the printer status only to log it, and a null interface leaves the status as
         * unknown.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            printer = Printer.Stub.asInterface(service);
            Log.d("aecr: ", "PrinterServiceConnection onServiceConnected() >>>>>");
            String status = "unknown";
            try {
                if (printer != null) {
                    status = String.valueOf(printer.getStatus());
                }
            } catch (RemoteException e) {
                // A remote failure while reading status leaves it unknown; it is only logged.
                Log.e("aecr: ", "PrinterServiceConnection could not read the printer status", e);
            }
            Log.d("aecr: ", "printer status = " + status + "?");
        }
    }

    private class TransactionLogConnection implements ServiceConnection {

        public void onServiceDisconnected(ComponentName name) {
            logService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            logService = TransactionLogService.Stub.asInterface(service);
        }
    }

    private class BatchServiceConnection implements ServiceConnection {

        public void onServiceDisconnected(ComponentName name) {
            Log.d("aecr: ", "BatchServiceConnection onServiceDisconnected() <<<<<");
            batchService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("aecr: ", "BatchServiceConnection onServiceConnected() >>>>>");
            batchService = BatchService.Stub.asInterface(service);
        }
    }

    private class CardReaderServiceConnection implements ServiceConnection {

        public void onServiceDisconnected(ComponentName name) {
            cardReadingService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            cardReadingService = CardReader.Stub.asInterface(service);
        }
    }

    private class SamServiceConnection implements ServiceConnection {

        public void onServiceDisconnected(ComponentName name) {
            Log.d("aecr: ", "SamServiceConnection onServiceDisconnected() <<<<<");

            samService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            samService = Sam.Stub.asInterface(service);
            Log.d("aecr: ", "SamServiceConnection onServiceConnected() >>>>>");
        }
    }

    private class CustomActionServiceConnection implements ServiceConnection {

        public void onServiceDisconnected(ComponentName name) {
            customActionService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            customActionService = CustomActionService.Stub.asInterface(service);
        }
    }

    /**
     * Returns null, after logging it, when the payment service is not connected; remote failures
     * from getTids propagate as RemoteException.
     */
    public List<TidInfo> getTIDS() throws RemoteException {
        List<TidInfo> tids = paymentService != null ? paymentService.getTids() : null;
        Log.d("aecr: tid ", String.valueOf(tids));
        return tids;
    }

    /**
     * null until the payment service connects and again after it disconnects.
     */
    public PaymentService getPaymentService() {
        return paymentService;
    }

    /**
     * null until its service connects, which is bound only once the payment service connects, and
     * again after it disconnects.
     */
    public CardReader getCardReader() {
        return cardReadingService;
    }

    /**
     * null until its service connects and again after it disconnects.
     */
    public BatchService getBatchService() {
        return batchService;
    }

    /**
     * null until its service connects and again after it disconnects.
     */
    public Sam getSam() {
        return samService;
    }

    /**
     * null until its service connects and again after it disconnects.
     */
    public TransactionLogService getTransactionLogService() {
        return logService;
    }

    /**
     * null until its service connects and again after it disconnects.
     */
    public CustomActionService getCustomActionService() {
        return customActionService;
    }

    /**
     * null until its service connects, which is bound only once the payment service connects, and
     * again after it disconnects.
     */
    public Printer getPrinter() {
        return printer;
    }
}
