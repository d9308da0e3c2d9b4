/*
 * Binds a list of song maps to a ListView as one MusicCard per entry, followed by a single
 * trailing footer row. getCount reports one row more than the list, getItemViewType marks every
 * position below the list size as type 1 (a card) and the last position as type 0 (the footer),
 * and getView builds or reuses the matching view. Each new card is registered with the shared
 * message Handler under adapterName. If no view comes out of getView, an empty-view counter is
 * sent through Analyser.
 */
package com.jallemex.Muzzik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.MusicCard;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class CardListAdapter extends BaseListViewAdapter
{
        /**
         * Passed to each new card's register call and to the empty-view report; cards created
         * before a later setAdapterName keep the old name.
         */
        String adapterName = "CardListAdapter";
        /**
         * Filled lazily by getFileName and then reused, so lg._FILE_ runs at most once while it
         * returns a non-empty value.
         */
        String _filename_ = null;

        public CardListAdapter(Context c, Handler msg_queue,
                ArrayList<HashMap<String, Object>> appList, int resource)
        {
                super(c, msg_queue, appList, resource);
                // The base adapter is tagged with the logger-derived file name, not with
                // adapterName.
                setTag(getFileName());
        }

        public CardListAdapter(Context c, Handler msg_queue,
                ArrayList<HashMap<String, Object>> appList, int resource, String[] from, int[] to)
        {
                super(c, msg_queue, appList, resource, from, to);
                setTag(getFileName());
        }

        @Override
        public int getCount()
        {
                // The extra slot is the footer, so an empty list still gives a count of 1, and
                // that one row is the footer.
                int size = mAppList.size() + 1;
                return size;
        }

        @Override
        public int getItemViewType(int position)
        {
                int item_sum = mAppList.size();
                int VIEW_TYPE;
                // Example: with 5 songs, positions 0 to 4 are cards and position 5 is the footer.
                if (position < item_sum)
                {
                        VIEW_TYPE = 1;
                }
                else
                {
                        VIEW_TYPE = 0;
                }
                return VIEW_TYPE;
        }

        @Override
        public int getViewTypeCount()
        {
                // Must cover both values returned by getItemViewType (0 and 1), because the
                // ListView keeps one recycle pool per type.
                return 2;
        }

        /**
         * Stores the holder as the view's tag, which is how getView later recognises a recycled
         * footer by its tag type.
         */
        public View getfooterView(View convertView, footerViewHolder holder)
        {
                holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
                holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
                convertView.setTag(holder);
                return convertView;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
                View contentView = convertView;
                switch (getItemViewType(position))
                {
                        // footer
                        case 0:

                                // Stays null when a recycled view's tag is not a footerViewHolder,
                                // and then neither show nor hide is called.
                                footerViewHolder holder = null;
                                if (contentView == null)
                                {
                                        holder = new footerViewHolder();
                                        contentView = mInflater.inflate(R.layout.request_more_footer,
                                                null);
                                        getfooterView(contentView, holder);
                                }
                                else if (contentView.getTag() instanceof footerViewHolder)
                                {
                                        holder = (footerViewHolder) contentView.getTag();
                                        holder.hide();
                                }
                                if (holder != null)
                                {
                                        // needfooterRefresh comes from the base adapter and
                                        // decides whether the footer is shown or hidden.
                                        if (needfooterRefresh)
                                        {
                                                holder.show();
                                        }
                                        else
                                        {
                                                holder.hide();
                                        }

                                        // An empty list always ends with show, whatever
                                        // needfooterRefresh says.
                                        if (mAppList.size() == 0)
                                        {
                                                holder.show();
                                        }
                                }
                                break;

                        // music card
                        case 1:
                                if (contentView == null)
                                {
                                        // A card is created and registered only when there is no
                                        // view to recycle, so each card instance is registered
                                        // once.
                                        contentView = new MusicCard(mContext);
                                        ((MusicCard) contentView).register(message_queue, adapterName);
                                }

                                // If setData throws, the card keeps whatever it showed before, and
                                // the stack trace is printed only in debug builds.
                                try
                                {
                                        ((MusicCard) contentView)
                                                .setData(mAppList.get(position));
                                }
                                catch (Exception e)
                                {
                                        if (lg.isDebug())
                                        {
                                                e.printStackTrace();
                                        }
                                }
                                break;
                        default:
                                break;
                }
                
                // Reached only when no branch produced a view, as in the default case with no view
                // to recycle.
                if(contentView == null)
                {
                	Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
                }

                return contentView;
        }

        private String getFileName()
        {
                if (DataHelper.IsEmpty(_filename_))
                {
                        _filename_ = lg._FILE_();
                }
                return _filename_;
        }

        /**
         * Affects cards created after this call and later empty-view reports, not cards that
         * already exist.
         */
        public void setAdapterName(String adapterName_)
        {
                adapterName = adapterName_;
        }

        public String getAdapterName()
        {
                return adapterName;
        }

        @SuppressWarnings("unused")
		private String getPlayIdHeader()
        {
                return getFileName() + ":" + adapterName + ":";
        }
}
