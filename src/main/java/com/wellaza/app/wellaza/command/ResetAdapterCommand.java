/*
 * Wraps the "ATZ" adapter command in the library's protocol command type, with null for both its
 * formatted result and its name.
 */
package com.wellaza.app.wellaza.command;

import com.github.pires.obd.commands.protocol.ObdProtocolCommand;

public class ResetAdapterCommand extends ObdProtocolCommand {
    public ResetAdapterCommand() {
        super("ATZ");
    }
    /**
     * Callers reading this result or name must handle null.
     */
    @Override
    public String getFormattedResult() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }
}
