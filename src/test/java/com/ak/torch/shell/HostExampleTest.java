package com.ak.torch.shell;

import static org.junit.Assert.assertEquals;

import com.ak.torch.common.bridge.BridgeObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: the host example loads the stand-in's two native ads of slot s1 and prints them. */
@RunWith(RobolectricTestRunner.class)
public class HostExampleTest {

    @Test
    public void hostExampleLoadsAndPrintsNativeAds() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true, "UTF-8");
        List<BridgeObject> ads = HostExample.run(RuntimeEnvironment.getApplication(), out);
        System.out.print(bytes.toString("UTF-8"));
        assertEquals(2, ads.size());
    }
}
