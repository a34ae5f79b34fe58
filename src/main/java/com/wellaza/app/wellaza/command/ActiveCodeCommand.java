package com.wellaza.app.wellaza.command;

import com.github.pires.obd.commands.ObdCommand;

import java.util.HashSet;
import java.util.Set;

/**
 * Parses a mode 03 reply into trouble codes. They are kept in a Set, so a repeated code is stored
 * once.
 */
public class ActiveCodeCommand extends ObdCommand {
    private static final String RESPONSE_CODE_MODE_03 = "43";


    private Set<String> codes = new HashSet<>();
    private int nrOfTroubleCodes = 0;

    public ActiveCodeCommand(int nrOfTroubleCodes) {
        super("03");

        this.nrOfTroubleCodes = nrOfTroubleCodes;

    }

    @Override
    public void performCalculations() {
        System.out.println("Calculating");

        System.out.println("Workingdata: " + this.rawData);

        // Only the first "43" header is removed here. Later headers are handled inside the loop.
        this.rawData = this.rawData.replaceFirst(RESPONSE_CODE_MODE_03, "");

        //Wenn die Länge von rawData kein Vielfaches von 4 ist, wird das erste Byte übersprungen
        if (this.rawData.length() % 4 != 0) {
            this.rawData = this.rawData.substring(2);
        }
        else {
            this.nrOfTroubleCodes = Integer.parseInt(this.rawData.substring(0, 2), 16);
            this.rawData = this.rawData.substring(2);
        }
        System.out.println("nrOfCodesInFrame: " +this.nrOfTroubleCodes);

        performCalculations(rawData);
    }


    public void performCalculations(String rawData) {

        if (rawData.length() >= 4) {

                System.out.println("wokringData: " + rawData);


                while (this.nrOfTroubleCodes > 0) {
                    if (rawData.substring(0, 2).equals(RESPONSE_CODE_MODE_03)) {
                        // Another "43" header resets the count from its hex count byte. Both are
                        // dropped before reading the next code.
                        this.nrOfTroubleCodes = Integer.parseInt(rawData.substring(2, 4), 16);
                        rawData = rawData.substring(4);
                    }

                    this.nrOfTroubleCodes--;
                    System.out.println(rawData);
                    String code = rawData.substring(0, 4);
                    System.out.println("Code: " + code);
                    this.codes.add(CodeLetterEnricher.enrichCodeWithPrefixLetter(code));

                    rawData = rawData.replaceFirst(code, "");

                }

            // Leftover characters are parsed again, with the count its header gives, when another
            // "43" header starts them. Any other leftover, such as zero padding, or fewer than four
            // characters end the recursion.
            if (rawData.length() >= 4 && rawData.startsWith(RESPONSE_CODE_MODE_03)) {
                this.nrOfTroubleCodes = Integer.parseInt(rawData.substring(2, 4), 16);
                this.performCalculations(rawData.substring(4));
            }

        }

    }

    private void calculateISO157654() {

    }


    @Override
    public String getFormattedResult() {
        return this.rawData;
    }

    @Override
    public String getCalculatedResult() {
        String result = "";

        for (String s : this.codes) {
            result = result.concat(s + System.getProperty("line.separator"));

        }
        return result;
    }

    @Override
    public String getName() {
        return null;
    }
}
