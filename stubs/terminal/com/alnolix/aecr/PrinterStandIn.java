package com.alnolix.aecr;

import com.alnolix.android.device.printer.api.Printer;
import com.alnolix.terminal.Terminal;

/**
 * Stands in for the printer service of the payment application com.alnolix.aecr: reports the
 * status the terminal was given.
 */
public class PrinterStandIn extends Printer.Stub {

    private final Terminal terminal;

    public PrinterStandIn(Terminal terminal) {
        this.terminal = terminal;
    }

    @Override
    public int getStatus() {
        return terminal.getPrinterStatus();
    }
}
