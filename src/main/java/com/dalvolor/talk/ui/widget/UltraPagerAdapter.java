package com.dalvolor.talk.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalvolor.talk.data.BannerInfo;

import java.util.List;

/**
 * Pages of the main screen's banner pager: one image per BannerInfo, loaded with Glide. A tap on a
 * banner with a link opens it with ACTION_VIEW, as the talk board's banners do.
 */
public class UltraPagerAdapter extends PagerAdapter {

	private Context m_context;
	// With several pages on screen each banner keeps its proportions; otherwise it fills its page.
	private boolean m_bMultiScr;
	private List<BannerInfo> m_lstBanners;

	public UltraPagerAdapter(Context p_context, boolean p_bMultiScr, List<BannerInfo> p_lstBanners) {
		m_context = p_context;
		m_bMultiScr = p_bMultiScr;
		m_lstBanners = p_lstBanners;
	}

	@Override
	public int getCount() {
		return m_lstBanners.size();
	}

	@Override
	public boolean isViewFromObject(View p_view, Object p_object) {
		return p_view == p_object;
	}

	@Override
	public Object instantiateItem(ViewGroup p_container, int p_nPosition) {
		final BannerInfo w_bannerInfo = m_lstBanners.get(p_nPosition);

		ImageView w_ivBanner = new ImageView(m_context);
		w_ivBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		w_ivBanner.setScaleType(m_bMultiScr ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
		Glide.with(m_context).load(w_bannerInfo.imageUrl).into(w_ivBanner);

		w_ivBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A banner without a link does nothing when tapped.
				if (w_bannerInfo.LinkUrl != null && !w_bannerInfo.LinkUrl.isEmpty()) {
					Intent w_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(w_bannerInfo.LinkUrl));
					m_context.startActivity(w_intent);
				}
			}
		});

		p_container.addView(w_ivBanner);
		return w_ivBanner;
	}

	@Override
	public void destroyItem(ViewGroup p_container, int p_nPosition, Object p_object) {
		p_container.removeView((View) p_object);
	}
}
