/*
 * Drives the options screen, reached from a visitor's home screen, under Robolectric. Before each
 * test, the replacement servers start, home is built through the shared helper and its first menu
 * item is clicked. Each test then picks one options button and checks what it opens: the FAQ page
 * or the offline dialog, both help tutorials worked with synthetic touches, the about screen's
 * version and site link, and the logo gesture that switches test mode. Once test mode changes,
 * home is cycled through its lifecycle to check the status bar colour and the campaign list. The
 * private helpers build raw MotionEvents at a fixed height of 200 and step the main looper so the
 * pager can settle.
 */
package com.ixvalio.antecipadosdk.Activity;

import static com.ixvalio.antecipadosdk.Fragments.CampaignJobsTest.closeHomes;
import static com.ixvalio.antecipadosdk.Fragments.CampaignJobsTest.dialogText;
import static com.ixvalio.antecipadosdk.Fragments.CampaignJobsTest.home;
import static com.ixvalio.antecipadosdk.Fragments.CampaignJobsTest.offline;
import static com.ixvalio.antecipadosdk.Fragments.CampaignJobsTest.tap;
import static com.ixvalio.antecipadosdk.Fragments.CampaignJobsTest.titles;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.ReplacementServers;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.Tutorial.ANTutorialActivity;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANWebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


/** The options screen's jobs (J33–J36), reached from home as a visitor. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OptionsJobsTest {

    /**
     * Kept as a controller rather than an activity so the test-mode job can pause, stop, start and
     * resume home after the about screen closes.
     */
    private ActivityController<ANHomeActivity> home;

    @Before
    public void openOptions() {
        ReplacementServers.start();
        home = home(null, null, null);
        // The first menu item leads to the options screen; the short idle lets that click's work
        // run before a test presses an options button.
        shadowOf(home.get()).clickMenuItem(Menu.FIRST);
        Screens.idle(100);
    }

    @After
    public void closeHome() {
        // Leaves cleanup of the home screens to the shared helper, so the next test does not start
        // among this test's screens.
        closeHomes();
    }

    private Activity choose(int button) {
        // The options buttons are found through home's window. Whatever screen comes next is
        // returned, and callers cast it, so an unexpected screen fails with a ClassCastException.
        home.get().findViewById(button).performClick();
        return Screens.next();
    }

    @Test
    public void faqOpensTheConfiguredPageOnlineOnly() {
        ANWebviewActivity faq = (ANWebviewActivity) choose(R.id.button_options_faq);
        // The web view is read as the first child of the content frame, which holds only while the
        // screen puts it there directly.
        WebView page = (WebView) ((ViewGroup) faq.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.antecipado.com.br/faq", shadowOf(page).getLastLoadedUrl());

        // Once offline, the same button must show the network dialog instead of opening the page.
        offline(true);
        choose(R.id.button_options_faq);
        // The expected text joins the dialog's title and the app's network message with " | ".
        assertThat(dialogText(), containsString("Ops | " + faq.getString(R.string.networkMessage)));
    }

    @Test
    public void helpOpensBothTutorialsWhoseLastPageClosesOnASingleTap() {
        Activity help = choose(R.id.button_options_help);
        ListView list = help.findViewById(R.id.listview_help);
        assertEquals("Enviar notas (Cupom Fiscal)", ((TextView) list.getChildAt(0).findViewById(R.id.textview_help_title)).getText().toString());

        // The item id passed is simply the row's position.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ANTutorialActivity coupon = (ANTutorialActivity) Screens.next();
        ViewPager pager = coupon.findViewById(R.id.viewpager_tutorial_pager);
        LinearLayout dots = coupon.findViewById(R.id.viewPagerCountDots);
        // One dot per page, so four pages give a last page index of 3.
        assertEquals(4, dots.getChildCount());
        tapPage(pager);
        // A single tap on a page that is not the last one must leave the tutorial open.
        assertFalse(coupon.isFinishing());
        // Each swipe moves one page, so three swipes go from page 0 to page 3.
        for (int i = 0; i < 3; i++) swipe(pager);
        assertEquals(3, pager.getCurrentItem());
        // The dot of the current page takes the primary colour.
        assertEquals(coupon.getResources().getColor(R.color.primary), ((TextView) dots.getChildAt(3)).getCurrentTextColor());
        doubleTapPage(pager);
        // On the last page a double tap must not close the tutorial; only the single tap after it
        // does.
        assertFalse(coupon.isFinishing());
        tapPage(pager);
        assertTrue(coupon.isFinishing());
        // Reads with a default of true, so the check fails both when the flag stays true and when
        // it was never written.
        assertFalse(coupon.getSharedPreferences("TUTORIAL_PREFERENCES", Context.MODE_PRIVATE).getBoolean("CUPOM_TUTORIAL", true));

        list.performItemClick(list.getChildAt(1), 1, 1);
        ANTutorialActivity electronic = (ANTutorialActivity) Screens.next();
        ViewPager pages = electronic.findViewById(R.id.viewpager_tutorial_pager);
        // Three pages here, so two swipes reach the last one, index 2.
        assertEquals(3, ((LinearLayout) electronic.findViewById(R.id.viewPagerCountDots)).getChildCount());
        swipe(pages);
        swipe(pages);
        tapPage(pages);
        assertTrue(electronic.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheSiteOnItsButton() {
        Activity about = choose(R.id.button_options_about);
        assertEquals("Versão: 2.2.24 / 94", ((TextView) about.findViewById(R.id.textview_about_version)).getText().toString());
        about.findViewById(R.id.button_about_antecipado).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.antecipado.com.br", site.getDataString());
    }

    @Test
    public void fiveTapsOrALongPressOnTheLogoToggleTestModeWithRedBarsAndTestCampaigns() {
        // Waits for the visitor's two regular campaigns, so the later count of two compares
        // against a fully loaded list.
        assertTrue(Screens.waitFor(() -> titles(home.get()).size() == 2));
        Activity about = choose(R.id.button_options_about);
        View logo = about.findViewById(R.id.imageview_about_logo);
        for (int i = 0; i < 4; i++) logo.performClick();
        // Four taps stay below the threshold: no dialog, which the helper reports as an empty
        // string.
        assertEquals("", dialogText());
        logo.performClick();
        assertThat(dialogText(), containsString("Deseja ativar o modo teste?"));
        tap("Ativar");
        assertEquals("Modo teste ATIVADO com sucesso!", ShadowToast.getTextOfLatestToast());
        assertTrue(about.isFinishing());

        // Back at home: red bars and the test campaign.
        home.get().onBackPressed();
        // Taking home through pause, stop, start and resume stands in for returning to it, so it
        // shows the new mode.
        home.pause().stop().start().resume();
        assertEquals(Color.RED, home.get().getWindow().getStatusBarColor());
        assertTrue(Screens.waitFor(() -> titles(home.get()).contains("[TESTE] Campanha de homologação")));

        shadowOf(home.get()).clickMenuItem(Menu.FIRST);
        Screens.idle(100);
        Activity again = choose(R.id.button_options_about);
        // A long press toggles too; with test mode now on, it offers to switch it off.
        again.findViewById(R.id.imageview_about_logo).performLongClick();
        assertThat(dialogText(), containsString("Deseja desativar o modo teste?"));
        tap("Desativar");
        home.pause().stop().start().resume();
        // Back to the normal dark bar and the two regular campaigns, with the test campaign gone.
        assertEquals(again.getResources().getColor(R.color.primary_dark), home.get().getWindow().getStatusBarColor());
        assertTrue(Screens.waitFor(() -> titles(home.get()).size() == 2));
    }

    // ---- Fingers on the tutorial pager ------------------------------------------------------

    private static void tapPage(View view) {
        // DOWN and UP share one down time and are 60 ms apart at x = 100, making one short tap.
        // The 400 ms idle lets the tap's delayed work run before the caller checks isFinishing.
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, 100);
        touch(view, t, t + 60, MotionEvent.ACTION_UP, 100);
        Screens.idle(400);
    }

    private static void doubleTapPage(View view) {
        // Two taps start 150 ms apart, each with its own down time, so the pager sees them as a
        // pair.
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, 100);
        touch(view, t, t + 60, MotionEvent.ACTION_UP, 100);
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN, 100);
        touch(view, t + 150, t + 210, MotionEvent.ACTION_UP, 100);
        Screens.idle(400);
    }

    /** A quick swipe from right to left: the next page. */
    private static void swipe(View view) {
        long t = SystemClock.uptimeMillis();
        // Starts at 90% of the width and moves left in five steps of 15%, then lifts at 15% of the
        // width within 60 ms. For a width of 360 the moves are 270, 216, 162, 108, 54 and the lift
        // is at 54: a fast 75% drag.
        float from = view.getWidth() * 0.9f;
        touch(view, t, t, MotionEvent.ACTION_DOWN, from);
        for (int i = 1; i <= 5; i++) touch(view, t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * view.getWidth() * 0.15f);
        touch(view, t, t + 60, MotionEvent.ACTION_UP, from - view.getWidth() * 0.75f);
        // The page settles frame by frame, as the screen draws.
        for (int i = 0; i < 40; i++) {
            // Each 16 ms looper step followed by computeScroll advances the scroller one frame; 40
            // frames give it about 640 ms to reach the next page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    private static void touch(View view, long down, long time, int action, float x) {
        // Height 200 and meta state 0 are fixed. The event is recycled right after dispatch, so a
        // view must not keep it.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, 200, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
