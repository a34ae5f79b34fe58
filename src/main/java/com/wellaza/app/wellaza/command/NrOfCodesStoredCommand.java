package com.wellaza.app.wellaza.command;

import com.github.pires.obd.commands.ObdCommand;

public class NrOfCodesStoredCommand extends ObdCommand {

    int nrOfTroubleCodes = 0;

    public NrOfCodesStoredCommand() {
        super("01 01");
    }

    @Override
    protected void performCalculations() {

        // The count is set only for a "4101" reply: the low seven bits of the byte after it, whether
        // the warning lamp bit above them is set or not. Otherwise the count stays 0.
        if (this.rawData.substring(0,4).equals("4101")) {

            this.nrOfTroubleCodes = Integer.parseInt(this.rawData.substring(4,6), 16) & 0x7F;

        }
    }

    @Override
    public String getFormattedResult() {
        return null;
    }

    @Override
    public String getCalculatedResult() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    public int getNrOfTroubleCodes() {
        return this.nrOfTroubleCodes;
    }
}
