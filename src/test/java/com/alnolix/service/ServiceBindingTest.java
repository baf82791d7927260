/*
 * Checks that CoreApplication binds every terminal service once the Terminal fixture is installed
 * and the main looper has run. It also checks that a printer binder throwing DeadObjectException
 * on every transaction does not stop the app from binding the other services. Robolectric delivers
 * service connections on the main looper. For that reason the looper is idled after install and
 * before any getter is read.
 */
package com.alnolix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;

import com.alnolix.android.device.sam.api.SamApi;
import com.alnolix.card.reading.api.CardReadingApi;
import com.alnolix.terminal.Terminal;
import com.drabevo.vsuite.android.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceBindingTest {

    @Test
    public void appBindsEveryTerminalService() throws Exception {
        CoreApplication app = CoreApplication.getInstance();
        Terminal terminal = Terminal.install(app);
        // The printer status is set before the looper runs and is read back at 282 through the
        // bound printer, so the value passes through the binding.
        terminal.setPrinterStatus(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(app.getPaymentService());
        assertNotNull(app.getCardReader());
        assertNotNull(app.getBatchService());
        assertNotNull(app.getSam());
        assertNotNull(app.getTransactionLogService());
        assertNotNull(app.getCustomActionService());
        assertEquals(3, app.getPrinter().getStatus());

        PackageManager pm = app.getPackageManager();
        // Both lookups go through the PackageManager and must find the package names the installed
        // fixture makes resolvable.
        assertTrue(CardReadingApi.resolvePackageNames(pm).contains("com.alnolix.aecr"));
        assertTrue(SamApi.resolveServices(pm).contains("com.alnolix.android.device.sam.app"));
    }

    @Test
    public void printerThatDiesWhileItsStatusIsReadLeavesTheAppRunning() {
        CoreApplication app = CoreApplication.getInstance();
        Terminal.install(app);
        // The printer intent, restricted to the payment package, now maps to a binder whose every
        // transaction throws DeadObjectException. Any printer call the app makes while binding
        // therefore fails as if the remote process had died.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.alnolix.android.device.PRINTER").setPackage(Terminal.PAYMENT_PACKAGE),
                new ComponentName(Terminal.PAYMENT_PACKAGE, "Printer"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
                        throw new DeadObjectException();
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        // The app still holds a printer, and it has gone on to bind the card reader despite the
        // failing call.
        assertNotNull(app.getPrinter());
        assertNotNull(app.getCardReader());
    }
}
