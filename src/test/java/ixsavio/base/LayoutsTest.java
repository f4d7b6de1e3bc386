package ixsavio.base;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Каждая разметка и каждое меню из R разворачиваются; у TabHost есть tabs и tabcontent с вкладками по id. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void inflateAll() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater li = a.getLayoutInflater();
        for (Field f : R.layout.class.getFields()) {
            View v = li.inflate(f.getInt(null), new FrameLayout(a), false);
            if (v.findViewById(R.id.tabHost) != null) { // TabHost.setup() и setContent(R.id.tab_*) требуют этих детей
                ViewGroup tc = v.findViewById(android.R.id.tabcontent);
                assertTrue(f.getName(), v.findViewById(android.R.id.tabs) != null && tc.getChildCount() > 1);
                for (int i = 0; i < tc.getChildCount(); i++)
                    assertTrue(f.getName(), tc.getChildAt(i).getId() != View.NO_ID);
            }
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, 480, v.getMeasuredHeight());
        }
        for (Field f : R.menu.class.getFields()) {
            PopupMenu pm = new PopupMenu(a, new View(a));
            pm.inflate(f.getInt(null));
            assertTrue(f.getName(), pm.getMenu().size() > 0);
        }
    }
}
