package com.dorvivia;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SmokeTest {
    @Test
    public void runs() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("系统提示", c.getString(com.dorvivia.main.R.string.system_prompt));
        assertEquals("127.0.0.1", java.net.InetAddress.getByName("www.platform.example").getHostAddress());
    }
}
