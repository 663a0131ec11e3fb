/*
 * Supplies the fragment pager with 11 pages, building a new function fragment for each position
 * and naming the first eight. getItem and getCount must agree: positions 0–9 map to
 * FuctionFragment0–9, and everything else falls to FuctionFragment10.
 */
package tw.com.pelvotix.a13.parameter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class HelicopterPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Changing this requires matching branches in getItem, because any position not matched there
	 * becomes FuctionFragment10.
	 */
	public static final int PAGE_COUNT = 11;
	
	private Context mContext=null;
	public HelicopterPagerAdapter(FragmentManager fm, Context context) 
	{
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int page) 
	{
		Fragment fragment = null;
		// FragmentPagerAdapter calls getItem only when no fragment for that position is already
		// held by the FragmentManager, so a fresh instance here is expected.
		if (page == 0){
			fragment = new FuctionFragment0();		}
		else if (page == 1)
		{
			FuctionFragment1 pf1 = new FuctionFragment1();
			fragment = pf1;	}
		
		else if (page == 2)	{
			FuctionFragment2 pf2 = new FuctionFragment2();
			fragment = pf2;	}
		
		else if (page == 3)	{
			FuctionFragment3 pf3 = new FuctionFragment3();
			fragment = pf3;
		}else if (page == 4)
		{
			FuctionFragment4 pf4 = new FuctionFragment4();
			fragment = pf4;	}

		else if (page == 5)	{
			FuctionFragment5 pf5 = new FuctionFragment5();
			fragment = pf5;
		}else if (page == 6)	{
			FuctionFragment6 pf6 = new FuctionFragment6();
			fragment = pf6;
		}else if (page == 7)	{
			FuctionFragment7 pf7 = new FuctionFragment7();
			fragment = pf7;
		}
			else if (page == 8)	{
			FuctionFragment8 pf8 = new FuctionFragment8();
			fragment = pf8;
		} else if (page == 9)	{
			FuctionFragment9 pf9 = new FuctionFragment9();
			fragment = pf9;
		}else
		{
			FuctionFragment10 pf10 = new FuctionFragment10();
			fragment = pf10;
		}
		
		return fragment;
	}
	//顯示總頁數
	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) 
	{
		String PageTitle = null;

        // Titles exist only for positions 0–7; positions 8–10 fall through and return null.
        switch (position)
        {
            case 0:
                PageTitle =  "接收器對頻";
                break;

            case 1:
                PageTitle =  "動作顯示總覽";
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
                PageTitle =  "動作反應曲線";
                break;

            case 6:
                PageTitle =  "中立點微調";
                break;

            case 7:
                PageTitle =  "系統";
                break;
        }

        return PageTitle;
	}



}
