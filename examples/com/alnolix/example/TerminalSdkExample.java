/*
 * Main hands the Run class to JUnitCore, so the test does all of the work. The test first
 * configures the terminal and drains the main looper. It then queries, reads and closes in a fixed
 * order on one thread. Card results come back through PrintingCardListener, and batch-close
 * results come back through an anonymous listener. That anonymous listener is registered only
 * around the first of the two closeBatch calls.
 */
package com.alnolix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.alnolix.android.device.sam.api.SamApi;
import com.alnolix.card.reading.api.CardReadParameters;
import com.alnolix.card.reading.api.CardReadPermission;
import com.alnolix.card.reading.api.CardReadResult;
import com.alnolix.card.reading.api.CardReader;
import com.alnolix.card.reading.api.CardReadingApi;
import com.alnolix.card.reading.api.OnCardReadResultListener;
import com.alnolix.service.batch.BatchCloseRequest;
import com.alnolix.service.batch.BatchCloseResult;
import com.alnolix.service.batch.BatchService;
import com.alnolix.service.batch.OnBatchCloseResultListener;
import com.alnolix.service.batch.ReportParameters;
import com.alnolix.terminal.Terminal;
import com.drabevo.vsuite.android.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Uses the terminal SDK the way the app does, through the services CoreApplication binds, with
 * the terminal stand-in installed: lists the card reading and SAM packages, reads a card, closes
 * a batch, reads the batch data and prints a report, printing each result. Android runs under
 * Robolectric, so main runs {@link Run} with JUnit.
 */
public class TerminalSdkExample {

    /**
     * Batch type placed in the single-element set of every close request.
     */
    private static final String BATCH = "com.alnolix.payment.batch.type.BATCH";

    public static void main(String[] args) {
        // Each failure's full stack trace is printed. The exit code is 0 only when the test passed
        // and 1 otherwise.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void useTerminal() throws Exception {
            CoreApplication app = CoreApplication.getInstance();
            Terminal terminal = Terminal.install(app);
            terminal.setTids("10000001");
            terminal.setCard("4111111111111111");
            // Runs the tasks already queued on the main looper before the SDK calls below.
            shadowOf(Looper.getMainLooper()).idle();

            PackageManager pm = app.getPackageManager();
            System.out.println("Card reading packages: " + CardReadingApi.resolvePackageNames(pm));
            System.out.println("SAM packages: " + SamApi.resolveServices(pm));

            CardReader cardReader = app.getCardReader();
            // One request asks for two data types, so one callback may print two lines.
            cardReader.readCard(parameters(CardReadPermission.READ_PAN_CLEAR, CardReadPermission.READ_PAN_SHA256),
                    new PrintingCardListener());
            cardReader.readCard(parameters(CardReadPermission.READ_TOKEN), new PrintingCardListener());

            BatchService batchService = app.getBatchService();
            OnBatchCloseResultListener listener = new OnBatchCloseResultListener.Stub() {
                @Override
                public void onCompleted(int source, List<BatchCloseResult> batchCloseResults) {
                    System.out.println("Batch closed (source " + source + "): " + batchCloseResults);
                }

                @Override
                public IBinder asBinder() {
                    // The anonymous Stub is its own binder, because the assignment to IBinder
                    // requires Stub to be one.
                    return this;
                }
            };
            batchService.addBatchCloseListener(listener);
            BatchCloseRequest request = new BatchCloseRequest("10000001", Set.of(BATCH));
            // Only this first close happens while the listener is registered. The second close
            // shows what is printed without it.
            System.out.println("closeBatch with listener: " + batchService.closeBatch(request));
            batchService.removeBatchCloseListener(listener);
            System.out.println("closeBatch after removing it: " + batchService.closeBatch(request));

            System.out.println("Batch data: " + batchService.getBatchData());
            System.out.println("printReport: " + batchService.printReport(new ReportParameters("10000001")));
        }

        private static CardReadParameters parameters(String... types) {
            CardReadParameters parameters = new CardReadParameters();
            // Copies the varargs into a set, so repeated types collapse, for example READ_TOKEN
            // given twice is sent once.
            parameters.setCardDataTypes(new HashSet<>(Arrays.asList(types)));
            return parameters;
        }
    }

    /**
     * Prints each data read, as text when it is the clear PAN and as hex otherwise, or the error.
     */
    private static class PrintingCardListener extends OnCardReadResultListener.Stub {

        @Override
        public void onCompleted(CardReadResult result) {
            result.getCardData().forEach(data -> {
                StringBuilder content = new StringBuilder();
                // The type is compared by equals, so any type other than READ_PAN_CLEAR takes the
                // hex branch.
                if (data.getType().equals(CardReadPermission.READ_PAN_CLEAR)) {
                    // Decodes the PAN bytes with the platform default charset.
                    content.append(new String(data.getContent()));
                } else {
                    for (byte b : data.getContent()) {
                        // %02x on a byte gives two lowercase digits of its unsigned value, for
                        // example 10 gives 0a and -1 gives ff.
                        content.append(String.format("%02x", b));
                    }
                }
                System.out.println("Card read " + data.getType() + ": " + content);
            });
        }

        @Override
        public void onError(int errorCode) {
            // The numeric code is printed without interpretation.
            System.out.println("Card read error: " + errorCode);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
