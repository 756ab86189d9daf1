package za.co.talderex.priviro;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Registration wizard pager. The adapter reports zero pages, so nothing is shown.
 */
public class RegisterScreenPager extends FragmentActivity {
  /**
   * The number of pages (wizard steps).
   */
  private static final int NUM_PAGES = 5;
  /**
   * The pager widget, which handles animation and allows swiping horizontally to access previous and next wizard steps.
   */
    private ViewPager mPager;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */

    private PagerAdapter mPagerAdapter;

    @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register_slide);

    mPager = (ViewPager) findViewById(R.id.pager);
    mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
    mPager.setAdapter(mPagerAdapter);
  }

  @Override
  public void onBackPressed() {
    // With zero pages the current item stays 0, so Back finishes the activity.
    if (mPager.getCurrentItem() == 0) {
      // If the user is currently looking at the first step, allow the system to handle the
      // Back button. This calls finish() on this activity and pops the back stack.
      super.onBackPressed();
    } else {
      // Otherwise, select the previous step.
      mPager.setCurrentItem(mPager.getCurrentItem() - 1);
    }
  }

  /**
   * Pager adapter for the registration steps; it currently provides no pages.
   */
  private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    public ScreenSlidePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Never called while getCount returns 0.
      return null;
    }

    @Override
    public int getCount() {
      // No pages, so the pager stays empty.
      return 0;
    }
  }

}
