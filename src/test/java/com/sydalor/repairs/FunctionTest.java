package com.sydalor.repairs;

import static org.junit.Assert.assertTrue;

import com.sydalor.repairs.main.api.Function;

import org.junit.Test;

/** The helpers of Function that read the server's answers. */
public class FunctionTest {

    @Test
    public void searchInJsonFindsTheKeyAfterAnEarlierOneWithAPlainValue() {
        assertTrue(new Function().searchInJson("{\"key\":1,\"key\":{\"a\":2}}", "\"key\":"));
    }
}
