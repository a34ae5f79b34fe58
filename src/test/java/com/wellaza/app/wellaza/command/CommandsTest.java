package com.wellaza.app.wellaza.command;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CommandsTest {

    private static ByteArrayInputStream reply(String answer) {
        return new ByteArrayInputStream((answer + "\r\r>").getBytes());
    }

    private static Set<String> activeCodes(int nrOfTroubleCodes, String answer) throws Exception {
        ActiveCodeCommand command = new ActiveCodeCommand(nrOfTroubleCodes);
        command.run(reply(answer), new ByteArrayOutputStream());
        return new HashSet<>(Arrays.asList(command.getCalculatedResult().split("\n")));
    }

    private static Set<String> codes(String... codes) {
        return new HashSet<>(Arrays.asList(codes));
    }

    @Test
    public void activeCodesAreReadFromACanReplyOfSeveralCodes() throws Exception {
        assertEquals(codes("P0300", "P0171", "P0420"), activeCodes(3, "43 03 03 00 01 71 04 20"));
    }

    @Test
    public void aSecondEcusFrameIsReadWhetherOrNotTheCountCoversIt() throws Exception {
        assertEquals(codes("P0133", "P0171"), activeCodes(2, "43 01 01 33\r43 01 01 71"));
        assertEquals(codes("P0133", "P0171"), activeCodes(1, "43 01 01 33\r43 01 01 71"));
    }

    @Test
    public void zeroPaddingBeyondTheCountIsNoCode() throws Exception {
        assertEquals(codes("P0133"), activeCodes(1, "43 01 01 33 00 00"));
    }

    @Test
    public void eachLetterComesFromTheFirstDigitsHighBits() {
        assertEquals("P0300", CodeLetterEnricher.enrichCodeWithPrefixLetter("0300"));
        assertEquals("C0123", CodeLetterEnricher.enrichCodeWithPrefixLetter("4123"));
        assertEquals("B2A01", CodeLetterEnricher.enrichCodeWithPrefixLetter("AA01"));
        assertEquals("U01A2", CodeLetterEnricher.enrichCodeWithPrefixLetter("C1A2"));
    }

    @Test
    public void theStoredCountIsReadAsHexWhetherTheMilIsOnOrOff() throws Exception {
        NrOfCodesStoredCommand milOff = new NrOfCodesStoredCommand();
        milOff.run(reply("41 01 03 07 E5 00"), new ByteArrayOutputStream());
        NrOfCodesStoredCommand milOn = new NrOfCodesStoredCommand();
        milOn.run(reply("41 01 8C 07 E5 00"), new ByteArrayOutputStream());

        assertEquals(3, milOff.getNrOfTroubleCodes());
        assertEquals(12, milOn.getNrOfTroubleCodes());
    }
}
