package com.wm.ff.parse;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IDataUtil;

import org.junit.jupiter.api.Test;

/** The message key each error code gets when errors are handed out as IData. */
class ParseErrorTest {

    /**
     * Builds an error from the code alone and reads back the message that its IData carries.
     */
    static String message(short code) {
        return IDataUtil.getString(new ParseError(code).getIData().getCursor(), ParseError.IDATA_ERROR_MESSAGE_KEY);
    }

    @Test
    void codesAfterTheNoInfoFormatMessageShiftButOtherErrorKeepsItsOwn() {
        // A code's message must equal the bundle text under its matching _S key, both for a code
        // after the shift and for ERR_OTHER.
        assertEquals(Util.getMessage(ParseError.ERR_BAD_CONDITIONAL_ELEMENT_S), message(ParseError.ERR_BAD_CONDITIONAL_ELEMENT));
        assertEquals(Util.getMessage(ParseError.ERR_OTHER_S), message(ParseError.ERR_OTHER));
    }
}
