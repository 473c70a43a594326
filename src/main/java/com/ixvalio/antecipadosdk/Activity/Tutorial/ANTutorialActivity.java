/*
 * Shows a swipeable tutorial whose pages depend on the tutorial type it is started with.
 * initTutorial reads a per-type "still to show" flag from private shared preferences, which
 * defaults to true. If the flag is set, it launches this activity with the type as an intent
 * extra. onCreate builds the list of page layouts, then the pager, then the dot indicators, and
 * clears the flag for that type. A confirmed single tap on the last page closes the screen.
 */
package com.ixvalio.antecipadosdk.Activity.Tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Activity.Adapters.ANTutorialPagerAdapter;
import com.ixvalio.antecipadosdk.Enums.EnumTutorialType;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.UI.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class ANTutorialActivity extends FragmentActivity {

    /**
     * Preference file for the flags below; a missing key reads as true, so each tutorial shows
     * until savePref writes false.
     */
    private final static String TUTORIAL_PREFERENCES = "TUTORIAL_PREFERENCES";
    private final static String KEY_CUPOM = "CUPOM_TUTORIAL";
    private final static String KEY_ELETRONIC = "ELETRONIC_TUTORIAL";

    /**
     * Intent extra key; the enum travels as a Serializable and is read back in onCreate.
     */
    public final static String TUTORIALTYPE = "com.ixvalio.antecipadosdk.Activity.Tutorial.ANTutorialActivity.TUTORIAL_TYPE";

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    /**
     * Layout ids, one per page in display order; the adapter is given this same list, so it must
     * be filled before setupPager runs.
     */
    private List<Integer> listTutorial = new ArrayList<>();
    private TextView[] dots;
    private int dotsCount;

    private EnumTutorialType type;

    /**
     * Only the electronic and coupon types are checked; any other type, camera included, leaves
     * needShow false and nothing is launched from here.
     */
    public static void initTutorial(final Context context, final EnumTutorialType type){

        SharedPreferences preferences = context.getSharedPreferences(ANTutorialActivity.TUTORIAL_PREFERENCES, Context.MODE_PRIVATE);

        boolean needShow = false;
        if (type == EnumTutorialType.TUTORIAL_TYPE_ELETRONIC) {
            needShow = preferences.getBoolean(ANTutorialActivity.KEY_ELETRONIC, true);
        } else if(type == EnumTutorialType.TUTORIAL_TYPE_COUPON){
            needShow = preferences.getBoolean(ANTutorialActivity.KEY_CUPOM, true);
        }

        if (needShow) {
            // The activity is started from a new thread; the extra carries the type so onCreate
            // can choose the pages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(context, ANTutorialActivity.class);
                    i.putExtra(ANTutorialActivity.TUTORIALTYPE, type);
                    context.startActivity(i);
                }
            }).start();
        }
    }

    /**
     * Writes false under the key for the chosen type; commit is synchronous, so the flag is stored
     * before this returns.
     */
    private static void savePref(Context context, boolean isEletronic){
        SharedPreferences preferences = context.getSharedPreferences(TUTORIAL_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(isEletronic ? KEY_ELETRONIC : KEY_CUPOM, false);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antecipado_activity_tutorial);

        // Null if the extra is absent.
        type = (EnumTutorialType) getIntent().getSerializableExtra(TUTORIALTYPE);

        // Order matters: the adapter takes listTutorial, and the dot count comes from the adapter,
        // so loadListTutorial, setupPager and setUiPageViewController must run in this sequence.
        loadListTutorial();

        setupPager();

        setUiPageViewController();

        // The flag is cleared as soon as the tutorial opens, so leaving early still counts as
        // seen. Camera has no flag; every other type clears the coupon key unless it is
        // electronic.
        if (type != EnumTutorialType.TUTORIAL_TYPE_CAMERA)
            savePref(this, type == EnumTutorialType.TUTORIAL_TYPE_ELETRONIC);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setupPager() {
        mPager = findViewById(R.id.viewpager_tutorial_pager);
        mPagerAdapter = new ANTutorialPagerAdapter(getSupportFragmentManager(), listTutorial);
        mPager.setAdapter(mPagerAdapter);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // The listener returns false, so the pager still handles swipes after the detector has
        // seen each event.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureTap());
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    private void loadListTutorial() {
        listTutorial.clear();

        // Example: coupon gives three pages (parts 1 to 3), electronic gives two (parts 4 and 5),
        // and camera matches both checks for all five.
        if (type == EnumTutorialType.TUTORIAL_TYPE_COUPON || type == EnumTutorialType.TUTORIAL_TYPE_CAMERA) {
            listTutorial.add(R.layout.antecipado_tutorial_part1);
            listTutorial.add(R.layout.antecipado_tutorial_part2);
            listTutorial.add(R.layout.antecipado_tutorial_part3);
        }

        if (type == EnumTutorialType.TUTORIAL_TYPE_ELETRONIC || type == EnumTutorialType.TUTORIAL_TYPE_CAMERA) {
            listTutorial.add(R.layout.antecipado_tutorial_part4);
            listTutorial.add(R.layout.antecipado_tutorial_part5);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener, which holds the dot array, before the activity goes away.
        mPager.removeOnPageChangeListener(viewPagerPageChangeListener);
        super.onDestroy();
    }

    /**
     * Double taps are consumed and ignored. A single tap is acted on only once it is known not to
     * start a double tap. With five camera pages, a tap finishes the screen only when the current
     * item is 4, which is the count minus 1.
     */
    class GestureTap extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            if (mPager.getCurrentItem() == mPagerAdapter.getCount() - 1){
                finish();
            }

            return true;
        }
    }

    private final ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Resets every dot to gray, then highlights the one whose index matches the selected
            // page.
            for (int i = 0; i < dotsCount; i++) {
                dots[i].setTextColor(getResources().getColor(android.R.color.darker_gray));
            }

            dots[position].setTextColor(getResources().getColor(R.color.primary));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void setUiPageViewController() {

        LinearLayout dotsLayout = findViewById(R.id.viewPagerCountDots);

        // One dot per page, so dot index and pager position line up.
        dotsCount = mPagerAdapter.getCount();

        dots = new TextView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {

            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(30);
            dots[i].setTextColor(getResources().getColor(android.R.color.darker_gray));

            dotsLayout.addView(dots[i]);
        }

        // onPageSelected does not fire for the initial page, so the first dot is highlighted here.
        dots[0].setTextColor(getResources().getColor(R.color.primary));
    }
}
