package com.tortarel.JustErp;

import android.app.Activity;
import android.view.View;

import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.JPTabItem;
import com.tortarel.Jht.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the stand-in ERP server, then the app from its launcher under Robolectric as its host, logged
 * in with the seeded account; prints the screens and tabs it reaches. Run with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("ERP stand-in on http://" + host.server.hostPort());
        LaunchActivity launch = host.launch();
        System.out.println("Screen: " + launch.getClass().getSimpleName() + " (first-run guide)");
        AppHost.click(launch, R.id.start_to_home);
        Activity login = host.next();
        System.out.println("Screen: " + login.getClass().getSimpleName());
        Activity main = host.login("13800000001", "123456");
        System.out.println("Screen: " + main.getClass().getName());
        JPTabBar tabs = (JPTabBar) main.findViewById(com.tortarel.JustErp.app.stallssync.R.id.tabbar);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            JPTabItem tab = (JPTabItem) tabs.getChildAt(i);
            if (tab.getVisibility() == View.VISIBLE) {
                System.out.println("  Tab " + i + ": " + tab.getTitle());
            }
        }
        host.stop();
    }
}
