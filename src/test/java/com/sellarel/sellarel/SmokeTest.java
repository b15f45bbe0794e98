package com.sellarel.sellarel;

import com.sellarel.sellarel.activities.MainActivity;
import com.sellarel.sellarel.utils.Database;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void home() throws Exception {
        TestData.addChildren("Ann", "Bob");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Ann", ((TextView) a.findViewById(R.id.main_title)).getText().toString());
        assertEquals(2, Database.getChilds().size());
    }
    @Test public void fresh() {
        assertEquals(0, Database.getExistingChildCount());
    }
}
