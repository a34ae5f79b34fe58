package com.wellaza.app.wellaza.command;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;

public class CommandsTest {

    private static ByteArrayInputStream reply(String answer) {
        return new ByteArrayInputStream((answer + "\r\r>").getBytes());
    }

    @Test
    public void activeCodesAreReadFromACanReplyOfSeveralCodes() throws Exception {
        ActiveCodeCommand command = new ActiveCodeCommand(3);

        command.run(reply("43 03 03 00 01 71 04 20"), new ByteArrayOutputStream());

        assertEquals(new HashSet<>(Arrays.asList("P0300", "P0171", "P0420")),
                new HashSet<>(Arrays.asList(command.getCalculatedResult().split("\n"))));
    }

    @Test
    public void eachLetterComesFromTheFirstDigitsHighBits() {
        assertEquals("P0300", CodeLetterEnricher.enrichCodeWithPrefixLetter("0300"));
        assertEquals("C0123", CodeLetterEnricher.enrichCodeWithPrefixLetter("4123"));
        assertEquals("B2A01", CodeLetterEnricher.enrichCodeWithPrefixLetter("AA01"));
        assertEquals("U01A2", CodeLetterEnricher.enrichCodeWithPrefixLetter("C1A2"));
    }

    @Test
    public void noCodesAreCountedWhenTheMilIsOff() throws Exception {
        NrOfCodesStoredCommand command = new NrOfCodesStoredCommand();

        command.run(reply("41 01 03 07 E5 00"), new ByteArrayOutputStream());

        assertEquals(0, command.getNrOfTroubleCodes());
    }
}
