/*
 * Supplies a fixed set of seven pages to a view pager. Positions 0-5 create the matching
 * FuctionFragment, and any other position creates a FuctionFragment10, while each position also
 * gets its own tab title.
 */
package tw.com.pelvotix.a13.parameter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MulticopterPagerAdapter extends FragmentPagerAdapter {
	public static final int PAGE_COUNT = 7;
	private Context mContext = null;
	public MulticopterPagerAdapter(FragmentManager fm,Context context) {
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int page) {
		Fragment fragment;
		// Position 6 and any index past 5 fall through to the else branch.
		if(page==0) fragment = new FuctionFragment0();
		else if(page==1){
			FuctionFragment1 pf1 = new FuctionFragment1();
			fragment = pf1;
		} 
		else if(page==2){
			FuctionFragment2 pf2 = new FuctionFragment2();
			fragment = pf2;
		}
        else if(page==3){
        	FuctionFragment3 pf3 = new FuctionFragment3();
			fragment = pf3;
		}
        else if(page==4){
        	FuctionFragment4 pf4 = new FuctionFragment4();
			fragment = pf4;
		}
        else if(page==5){
        	FuctionFragment5 pf5 = new FuctionFragment5();
			fragment = pf5;
		}
		else{
			FuctionFragment10 pf10 = new FuctionFragment10();
			fragment = pf10;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions with no matching case return null, so no title is shown.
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
		default:
			break;
		}
		return PageTitle;
	}
}
