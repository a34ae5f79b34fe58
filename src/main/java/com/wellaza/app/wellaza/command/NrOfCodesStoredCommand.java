package com.wellaza.app.wellaza.command;

import com.github.pires.obd.commands.ObdCommand;

public class NrOfCodesStoredCommand extends ObdCommand {

    int nrOfTroubleCodes = 0;

    public NrOfCodesStoredCommand() {
        super("01 01");
    }

    @Override
    protected void performCalculations() {

        // The count is set only for a "4101" reply whose fifth character is 8. The sixth character
        // is read as one decimal digit; otherwise the count stays 0.
        if (this.rawData.substring(0,4).equals("4101") && this.rawData.substring(4,5).equals("8")) {

            this.nrOfTroubleCodes = Integer.parseInt(this.rawData.substring(5,6));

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
