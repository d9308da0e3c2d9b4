/*
 * Shows one or two rows of three icons, one for each known music player package passed to
 * setCount, so the user can pick a player; a click goes through ChosePlayerListner to the Handler
 * set by setMessageQueue. Each icon slot asks try_to_use for a preferred player. If that player is
 * not in the list or is already shown, try_to_use_img takes the first unshown player in the fixed
 * order baidu, netease, ttpod, qq, kuwo, kugou. The use flags, kept in step with the packages
 * list, record which players already hold a slot, and an ImageView's tag marks that slot as
 * filled. setCount has to run before the list is drawn.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;

import util.ClickListener.ChosePlayerListner;

public class SelectPlayerAdapter extends BaseAdapter
{
	ArrayList<String> packages; 
	int count = 0 ;
	int size = 0 ;
	
	/**
	 * Shown flag for each index of packages; only six indices exist.
	 */
	boolean [] use = new boolean[6];
	
    Context mContext;
    
    Handler message_queue ;
    
    
    String netease = "com.netease.cloudmusic" ;
    String kugou   = "com.kugou.android" ;
    String kuwo    = "cn.kuwo.player" ;
    String qq      = "com.tencent.qqmusic" ;
    String ttpod   =	"com.sds.android.ttpod" ;
    String baidu   =    "com.ting.mp3.android" ;
    
   public SelectPlayerAdapter(Context c ) 
   {
      	mContext = c;
      	for(int i = 0 ;  i < 6 ; i++ )
      	{
      		use[i] = false ;
      	}
   } 
   
   /**
    * Returns the flag of the matching package, or true when the name is not in packages, so a
    * player missing from the list counts as already shown and is never picked.
    */
   public boolean isuse(String name )
   {
	  boolean _isuse = true ;
	  for(int i = 0 ;  i < size ;  i++ )
	  {
		  if(name.equals(packages.get(i)))
		  {
			  _isuse = use[i];
			  break ;
		  }
	  }
	  return _isuse ;
   }
   
   public void use(String name)
   {
	  for(int i =0 ; i < size ; i ++ )
	  {
		  if(name.equals(packages.get(i)))
		  {
			  use[i] = true ;
			  break ;
		  }
	  }
   }
   
   //设置播放器的数量
   public void setCount(ArrayList<String> arr)
   {
	   packages = arr;
	   // count and size both take the list length; getCount and getView read them, so the list
	   // must be set before the view is drawn.
	   count = size = packages.size();
   }
   
   public void setMessageQueue(Handler msg_q)
   {
	   message_queue = msg_q ;
   }
   
   public int getCount() 
   {
	   // Each row holds three icons: up to three players fit in one row, and four to six need two
	   // rows.
	   int ret = 1 ;
	   if(size > 3)
	   {
		   ret = 2 ;
	   }
	   return ret ;
   }
   
   public Object getItem(int position) 
   {
       return packages.get(position);
   }
   
   public long getItemId(int position) 
   {
       return position;
   }
   
   @Override
public View getView(int position, View v, ViewGroup parent) 
   {
	   if(v == null)
	   {
		   LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		   v = mInflater.inflate(R.layout.apps_item, null); 
	   }
	   // With a single player, its icon goes in the middle slot instead of the first.
	   if(0 == position)
	   {
		   if(1 == count)
		   {
			   try_to_use((ImageView)v.findViewById(R.id.app_two_icon),baidu);
		   }
		   else
		   {
			   if(count > 0)
			   {
				   try_to_use((ImageView)v.findViewById(R.id.app_one_icon),baidu);
			   }
			   if(count > 1)
			   {
				   try_to_use((ImageView)v.findViewById(R.id.app_two_icon),netease);
			   }
			   if(count > 2)
			   {
				   try_to_use((ImageView)v.findViewById(R.id.app_three_icon),ttpod);
			   }
		   }
	   }
	   else
	   {
		   // With four players the second row has one icon, which is also centred in slot two.
		   if(4 == count)
		   {
			   try_to_use((ImageView)v.findViewById(R.id.app_two_icon),qq);
		   }
		   else
		   {
			   if(count > 3)
			   {
				   try_to_use((ImageView)v.findViewById(R.id.app_one_icon),qq);
			   }
			   if(count > 4)
			   {
				   try_to_use((ImageView)v.findViewById(R.id.app_two_icon),kuwo);
			   }
			   if(count > 5)
			   {
				   try_to_use((ImageView)v.findViewById(R.id.app_three_icon),kugou);
			   }
		   }
	   }
       return v;
   }
   
   public void try_to_use(ImageView img,String name)
   {
	   // A non-null tag means an earlier call already filled this slot, so a recycled view keeps
	   // its icon and listener.
	   if(img.getTag()  == null)
	   {
		   if(!isuse(name))
		   {
			   use_img(img,name);
			   img.setOnClickListener(new ChosePlayerListner(message_queue,name));
		   }
		   else
		   {
			   // Example with packages [kugou, qq]: slot one asks for baidu, which is absent and
			   // so counts as shown, and falls back to qq, the first unshown player; slot two asks
			   // for netease, also absent, and falls back past the used qq and the absent kuwo to
			   // kugou.
			   try_to_use_img(img,name);
		   }
	   }
   }
   
   public void use_img(ImageView img,String name)
   {
	   // The tag is set first so that this slot counts as filled.
	   img.setTag(name);
	   if(baidu.equals(name))
	   {
		   use(baidu);
		   img.setImageResource(R.drawable.icon_selet_player_baidu_music);
	   }
	   else if(netease.equals(name))
	   {
		   use(netease);
		   img.setImageResource(R.drawable.icon_select_player_netease);
	   }
	   else if(ttpod.equals(name))
	   {
		   use(ttpod);
		   img.setImageResource(R.drawable.icon_select_player_ttpod);
	   }
	   else if(qq.equals(name))
	   {
		   use(qq);
	       img.setImageResource(R.drawable.icon_select_player_qq_music);
	   }
	   else if(kuwo.equals(name))
	   {
		   use(kuwo);
		   img.setImageResource(R.drawable.icon_select_player_kuwo);
	   }
	   else
	   {
		   // Any other name, kugou included, marks its own entry and gets the kugou icon.
		   use(name);
		   img.setImageResource(R.drawable.icon_select_player_kugou);
	   }
	   
   }
   
   public void try_to_use_img(ImageView img,String name)
   {
	  // The tag holds the requested name, while the icon and listener belong to the player chosen
	  // below.
	  img.setTag(name);
	  if(!isuse(baidu))
	  {
		  use(baidu);
		  img.setImageResource(R.drawable.icon_selet_player_baidu_music);
		  img.setOnClickListener(new ChosePlayerListner(message_queue,baidu));
	  }
	  else if(!isuse(netease))
	  {
		  use(netease);
		  img.setImageResource(R.drawable.icon_select_player_netease);
		  img.setOnClickListener(new ChosePlayerListner(message_queue,netease));
	  }
	  else if(!isuse(ttpod))
	  {
		  use(ttpod);
		  img.setImageResource(R.drawable.icon_select_player_ttpod);
		  img.setOnClickListener(new ChosePlayerListner(message_queue,ttpod));
	  }
	  else if(!isuse(qq))
	  {
		  use(qq);
		  img.setImageResource(R.drawable.icon_select_player_qq_music);
		  img.setOnClickListener(new ChosePlayerListner(message_queue,qq));
	  }
	  else if(!isuse(kuwo))
	  {
		  use(kuwo);
		  img.setImageResource(R.drawable.icon_select_player_kuwo);
		  img.setOnClickListener(new ChosePlayerListner(message_queue,kuwo));
	  }
	  else
	  {
		  // When the five earlier players are all shown or absent, kugou is taken without checking
		  // its flag.
		  use(kugou);
		  img.setImageResource(R.drawable.icon_select_player_kugou);
		  img.setOnClickListener(new ChosePlayerListner(message_queue,kugou));
	  }
   }
   
   
}
