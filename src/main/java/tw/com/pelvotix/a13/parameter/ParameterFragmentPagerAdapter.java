/*
 * Supplies the pages of the parameter pager, building a new ParameterFragment0 to
 * ParameterFragment9 for each requested position. Positions 0 to 7 get fixed titles.
 */
package tw.com.pelvotix.a13.parameter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ParameterFragmentPagerAdapter extends FragmentPagerAdapter
{

	private Context mContext = null;
	
	public ParameterFragmentPagerAdapter(FragmentManager fm,Context context)
	{
		super(fm);
		this.mContext = context;
	}
	
	/**
	 * getCount returns this, so the pager requests only positions 0 to 9.
	 */
	public static final int PAGE_COUNT = 10;
	
	@Override
	public Fragment getItem(int page) {
		Fragment result;
		if (page == 0)
		{
			result = new ParameterFragment0();
		}
		else if (page == 1)
		{
			result = new ParameterFragment1();
		}
		else if (page == 2)
		{
			result = new ParameterFragment2();
		}
		else if (page == 3)
		{
			result = new ParameterFragment3();
		}
		else if (page == 4)
		{
			result = new ParameterFragment4();
		}
		else if (page == 5)
		{
			result = new ParameterFragment5();
		}
		else if (page == 6)
		{
			result = new ParameterFragment6();
		}
		else if (page == 7)
		{
			result = new ParameterFragment7();
		}
		else if(page == 8)
		{
			result = new ParameterFragment8();
		}
		else
		{
			// Position 9, and any position not matched above, gives ParameterFragment9.
			result = new ParameterFragment9();
		}
		return result;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
	@Override
	public CharSequence getPageTitle(int position) {
		// Positions without a case, 8 and 9 among them, return null as their title.
		String PageTitle = null;
		switch (position) {
		case 0:
			PageTitle = "接收器對頻";
			break;
		case 1:
			PageTitle = "動作顯示總覽";
			break;
		case 2:
			PageTitle = "動作行程量";
			break;
		case 3:
			PageTitle = "曲線";
			break;
		case 4:
			PageTitle = "A13 設定目錄";
			break;
		case 5:
			PageTitle = "動作反應曲線";
			break;
		case 6:
			PageTitle = "中立點微調";
			break;
		case 7:
			PageTitle = "系統";
			break;
		}
		return PageTitle;
	}
	
}
