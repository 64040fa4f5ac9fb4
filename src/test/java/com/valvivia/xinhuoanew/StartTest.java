package com.valvivia.xinhuoanew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenlenix.Rock;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1, and the README's start command: the launcher as Android starts it. */
public class StartTest extends AppTest {

    @Test
    public void withoutLoginOpensTheLoginScreen() {
        XinhuMain main = Robolectric.buildActivity(XinhuMain.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(XinhuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("type"));
        XinhuActivity login = Robolectric.buildActivity(XinhuActivity.class, next).setup().get();
        System.out.println("first screen: " + screen(login));
        assertTrue(screen(login).contains(Rock.APIURL));
    }
}
