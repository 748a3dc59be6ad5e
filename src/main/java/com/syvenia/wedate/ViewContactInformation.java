/*
 * Shows one contact's profile screen. onCreate registers the screen with HttpConnService under a
 * notify map, picks the Friend record (the local database row, or the serialized "friend" extra
 * when the contact is missing or blocked) and requests the profile by id. When onUpdate is called,
 * it loads the contact's AddnewInfo, and updateContactView maps the stored 1-based codes onto
 * localized label arrays built in onCreate, then shows the cached header and gallery images.
 * Images that are not cached yet are fetched by DownloadImgTask, and each finished download
 * re-applies every cached bitmap through jiexibitmap. Dialogs store the contact as friend or
 * stranger or mark it blocked; leaving the screen deletes the cached images of a contact with no
 * local row, and onDestroy unregisters the notify map.
 */
package com.syvenia.wedate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvenia.common.util.Constants;
import com.syvenia.db.AddnewInfo;
import com.syvenia.db.Friend;
import com.syvenia.db.User;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the contact's views, label tables and image state. updateContactView dereferences both
 * friend and addnewInfo without checks, so it must not run before onUpdate has set them.
 */
public class ViewContactInformation extends Activity implements UpdateNotify{
	
	private TextView friendtitlename;
	private ImageView friend_header;
	private TextView btn_back;
	/**
	 * Text views filled by updateContactView, one per profile field, all bound in initzujian.
	 */
	private TextView nickname,age,gender,height,seat,education,birthday,hunyinzhuangkuang,speak,learn,food,movie,travle,book,sport,smoke,drink,shenghuozuoxi,
	duanlianxiguan,yuexin,house,car,suozaihangye,gongzuozhuangtai,age_group,friend_describe,
	location,shengaoyaoqiu,hunshi,xueliyaoqiu,ischild;
	/**
	 * Label tables built in onCreate; a stored code n selects entry n-1, and code 0 means the
	 * field has no value.
	 */
	private String[] countries,yinjiulist,yuexinlist,zhufanglist,carlist,hangyelist,zhuangtailist,hunshilist,ischilds,
	xuelilist,yuyanlist,sex_s,foodlist,movielist,tralvelist,booklist,sportlist,zuoxilist,xiyanlist,xiguanlist;
	/**
	 * Age range labels: slot 0 holds the buxian string and slot i holds 17+i followed by sui, so
	 * slots 1..82 cover ages 18..99.
	 */
	private String[] agefromto = new String[83];
	/**
	 * Height labels: slot 0 holds buxian and slot i holds 129+i followed by cm, so slots 1..130
	 * cover 130..259.
	 */
	private String[] shengao = new String[131];
	private Intent profileIntent;
	private TextView notphotos;
	/**
	 * Last decoded header bitmap, written by updateContactView and by jiexibitmap.
	 */
	private Bitmap bit;
	private Friend f;
	private Button reportabuse,blacklist;

	private ListView listview;
	/**
	 * Result of the most recent local lookup in onUpdate; only its first entry is used.
	 */
	private List<Friend> friends;
	private String[] marryhistory_s;
	/**
	 * Semicolon-separated base names of the contact's photos, taken from AddnewInfo in
	 * updateContactView; appending "_small.png" or "_large.png" gives a file name under savePath.
	 */
	private String photosname;
	private String headpath;
	private String one_photopath;
	/**
	 * Profile details for contactid, loaded in onUpdate through AddnewInfo.loadAddInfo.
	 */
	private AddnewInfo addnewInfo;
	
	/**
	 * Contact being shown. It is chosen in onCreate and replaced by the local row in onUpdate when
	 * one exists; its user id names the header image file.
	 */
	private Friend friend;
	
	private String sui,cm;
	
	private HorizontalScrollView hScrollView;
	private LinearLayout linearLayout;
	private ImageView addview;
	
	private Button addbutton;
	private String buxian;
	private User user;
	/**
	 * Value stored under "NotifyName" in the map registered with HttpConnService, next to
	 * contactid.
	 */
	private String notifyName = "UpdateContactInformation";
	/**
	 * Choices of the add dialog: position 0 stores the contact as FriendType, position 1 as
	 * StrangerType.
	 */
	private String[] items; 
	/**
	 * Id of the contact, read from the launching intent's "contactid" extra.
	 */
	private String contactid;
	
	/**
	 * Set by onUpdate so that updateContactView also starts a download of the header image.
	 */
	private Boolean updateHeader=false;
	private boolean downloadphotonames=false;
	private int wichindex = 0;
	/**
	 * Lets jiexibitmap set the header background at most once per activity instance.
	 */
	private Boolean hasseted = false;
	
	/**
	 * Runs the default back handling first, then deletes the cached header and photos when
	 * contactid has no local friend row, so images stay on disk only for stored contacts. Here the
	 * broadcast is sent only when there were photo names.
	 */
	@Override public void onBackPressed() {
		  super.onBackPressed();
	try {
		// Remove cached images of a profile that is not in the local friend list
		List<Friend> friend_exist = MyProfile.getInstance().frienddao.getFriendByID(contactid);
		if (friend_exist.size() == 0) {
			// Same profilepic_<user id>_small.png name that updateContactView decodes.
			File file_head = new File(HttpConnService.getInstance().savePath + "/profilepic_"+ friend.getFriendUserId() +  "_small.png");
			// isInsideSavePath stops a path built from a stored name from deleting anything
			// outside savePath.
			if (file_head.exists() && isInsideSavePath(file_head)) {
				file_head.delete();
			}
			if (photosname.length() > 1) {
				// Each base name yields two files, the small and the large version, and both are
				// removed.
				String[] photosarr = photosname.split(";");
				for (int i = 0; i < photosarr.length; i++) {
					String path = photosarr[i] +  "_small.png";
					String largepath=photosarr[i]+ "_large.png";
					File file_photo = new File(HttpConnService.getInstance().savePath + "/" + path);
					if (file_photo.exists() && isInsideSavePath(file_photo)) {
						file_photo.delete();
					}
					File file_photo_large = new File(HttpConnService.getInstance().savePath + "/" + largepath);
					if (file_photo_large.exists() && isInsideSavePath(file_photo_large)) {
						file_photo_large.delete();
					}

				}
				Intent mIntent = new Intent("UPdateall");
				sendBroadcast(mIntent);
			}
		}
	} catch (Exception e) {
		// Any failure, including an IOException from building a canonical path, is logged and the
		// rest of the cleanup is skipped.
		e.printStackTrace();
	}
		 }

	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links. The separator is
	 * appended so that a savePath of /a/cache accepts /a/cache/x.png but not /a/cache2/x.png.
	 * Throws IOException when a canonical path cannot be built.
	 */
	private boolean isInsideSavePath(File file) throws IOException {
		String base = new File(HttpConnService.getInstance().savePath + "/").getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}
	
	/**
	 * Unregisters by passing HttpConnService a new MyActivity that carries the same NotifyName and
	 * contactid map that onCreate registered.
	 */
	@Override protected void onDestroy() {
		MyActivity ac = new MyActivity();
		HashMap<String,Object> acMap = new HashMap<String, Object>();
		acMap.put("NotifyName", notifyName);
		acMap.put("contactid", contactid);
		ac.notify=acMap;
		HttpConnService.getInstance().removeActivity(ac);
		super.onDestroy();
	}
	
	/**
	 * Order matters: initzujian needs contactid and the inflated layout, addbutton must be bound
	 * before its visibility is set, and the profile request goes out last, after the screen has
	 * been registered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_contact_information);
		
		MyActivity notify=new MyActivity();
		// The launching intent must carry "contactid"; if it is missing, toString fails on null.
		contactid = getIntent().getStringExtra("contactid").toString();
		Log.e("contactid", contactid);
		notify.activity=this;
		HashMap<String,Object> acMap = new HashMap<String, Object>();
		acMap.put("NotifyName", notifyName);
		acMap.put("contactid", contactid);
		notify.notify=acMap;
		// Registers this activity with its notify map so HttpConnService can address it by
		// NotifyName and contactid.
		HttpConnService.getInstance().addActivity(notify);
		buxian=getResources().getString(R.string.buxian);
		// Slot 0 of both range tables shows buxian, which is used when one bound of a range is 0.
		agefromto[0]=buxian;
		shengao[0]=buxian;
		sui=getResources().getString(R.string.old);
		cm=getResources().getString(R.string.cm);
		// Labels of the add dialog, in the order its switch expects.
		items = new String[]{getResources().getString(R.string.atof), getResources().getString(R.string.atos)};
		countries = getResources().getStringArray(R.array.countries1);
		// Every array below must keep the numbering of the stored codes, because updateContactView
		// reads code n at index n-1.
		xuelilist=new String[]{getResources().getString(R.string.highchool),getResources().getString(R.string.college),getResources().getString(R.string.bachelor),getResources().getString(R.string.master),getResources().getString(R.string.phd)};
		yuyanlist=getResources().getStringArray(R.array.speaks1);
		
		sex_s=new String[]{getResources().getString(R.string.male),getResources().getString(R.string.female)};
		foodlist=new String[]{getResources().getString(R.string.food_1_key) ,getResources().getString(R.string.food_2_key) ,getResources().getString(R.string.food_3_key) ,getResources().getString(R.string.food_4_key) ,getResources().getString(R.string.food_5_key) ,getResources().getString(R.string.food_6_key) ,getResources().getString(R.string.food_7_key) ,getResources().getString(R.string.food_8_key),getResources().getString(R.string.food_9_key),getResources().getString(R.string.food_10_key),getResources().getString(R.string.food_11_key),getResources().getString(R.string.food_12_key),getResources().getString(R.string.food_13_key)};
		movielist=new String[]{getResources().getString(R.string.movie_1_key) ,getResources().getString(R.string.movie_2_key) ,getResources().getString(R.string.movie_3_key) ,getResources().getString(R.string.movie_4_key) ,getResources().getString(R.string.movie_5_key) ,getResources().getString(R.string.movie_6_key) ,getResources().getString(R.string.movie_7_key) ,getResources().getString(R.string.movie_8_key) ,getResources().getString(R.string.movie_9_key) ,getResources().getString(R.string.movie_10_key)  ,getResources().getString(R.string.movie_11_key) ,getResources().getString(R.string.movie_12_key) ,getResources().getString(R.string.movie_13_key) ,getResources().getString(R.string.movie_14_key) ,getResources().getString(R.string.movie_15_key)};
		tralvelist=new String[]{getResources().getString(R.string.travel_1_key) ,getResources().getString(R.string.travel_2_key) ,getResources().getString(R.string.travel_3_key) ,getResources().getString(R.string.travel_4_key) ,getResources().getString(R.string.travel_5_key) ,getResources().getString(R.string.travel_6_key) ,getResources().getString(R.string.travel_7_key) ,getResources().getString(R.string.travel_8_key) ,getResources().getString(R.string.travel_9_key) ,getResources().getString(R.string.travel_10_key) ,getResources().getString(R.string.travel_11_key) ,getResources().getString(R.string.travel_12_key)};
		booklist=new String[]{getResources().getString(R.string.book_1_key) , getResources().getString(R.string.book_2_key) , getResources().getString(R.string.book_3_key) , getResources().getString(R.string.book_4_key) , getResources().getString(R.string.book_5_key) , getResources().getString(R.string.book_6_key) , getResources().getString(R.string.book_7_key) , getResources().getString(R.string.book_8_key) , getResources().getString(R.string.book_9_key) , getResources().getString(R.string.book_10_key) , getResources().getString(R.string.book_11_key) , getResources().getString(R.string.book_12_key) , getResources().getString(R.string.book_13_key) , getResources().getString(R.string.book_14_key) , getResources().getString(R.string.book_15_key) , getResources().getString(R.string.book_16_key) , getResources().getString(R.string.book_17_key) , getResources().getString(R.string.book_18_key) , getResources().getString(R.string.book_19_key) , getResources().getString(R.string.book_20_key)};
		sportlist=new String[]{getResources().getString(R.string.sport_1_key) , getResources().getString(R.string.sport_2_key) , getResources().getString(R.string.sport_3_key) , getResources().getString(R.string.sport_4_key) , getResources().getString(R.string.sport_5_key) , getResources().getString(R.string.sport_6_key) , getResources().getString(R.string.sport_7_key) , getResources().getString(R.string.sport_8_key) , getResources().getString(R.string.sport_9_key) , getResources().getString(R.string.sport_10_key) , getResources().getString(R.string.sport_11_key) , getResources().getString(R.string.sport_12_key) , getResources().getString(R.string.sport_13_key) , getResources().getString(R.string.sport_14_key) , getResources().getString(R.string.sport_15_key) , getResources().getString(R.string.sport_16_key) , getResources().getString(R.string.sport_17_key) , getResources().getString(R.string.sport_18_key) , getResources().getString(R.string.sport_19_key) , getResources().getString(R.string.sport_20_key) , getResources().getString(R.string.sport_21_key) , getResources().getString(R.string.sport_22_key) , getResources().getString(R.string.sport_23_key) , getResources().getString(R.string.sport_24_key) , getResources().getString(R.string.sport_25_key) , getResources().getString(R.string.sport_26_key) , getResources().getString(R.string.sport_27_key) , getResources().getString(R.string.sport_28_key) , getResources().getString(R.string.sport_29_key) , getResources().getString(R.string.sport_30_key) , getResources().getString(R.string.sport_31_key) , getResources().getString(R.string.sport_32_key)};
		zuoxilist=new String[]{getResources().getString(R.string.routine_1_key) , getResources().getString(R.string.routine_2_key) , getResources().getString(R.string.routine_3_key) , getResources().getString(R.string.routine_4_key) , getResources().getString(R.string.routine_5_key)};
		xiyanlist=new String[]{getResources().getString(R.string.smoke_1) , getResources().getString(R.string.smoke_2) , getResources().getString(R.string.smoke_3) , getResources().getString(R.string.smoke_4) , getResources().getString(R.string.smoke_5) , getResources().getString(R.string.smoke_6)};
		xiguanlist=new String[]{getResources().getString(R.string.exercise_1) , getResources().getString(R.string.exercise_2) , getResources().getString(R.string.exercise_3) , getResources().getString(R.string.exercise_4) , getResources().getString(R.string.exercise_5) , getResources().getString(R.string.exercise_6)};
		yinjiulist=new String[]{getResources().getString(R.string.drink_1), getResources().getString(R.string.drink_2), getResources().getString(R.string.drink_3), getResources().getString(R.string.drink_4)};
		// Only the first income label is prefixed with "< ".
		yuexinlist=new String[]{"< " + getResources().getString(R.string.monthpay_1_key) , getResources().getString(R.string.monthpay_2_key) , getResources().getString(R.string.monthpay_3_key) , getResources().getString(R.string.monthpay_4_key) , getResources().getString(R.string.monthpay_5_key)};
		zhufanglist=new String[]{getResources().getString(R.string.house_1_key) , getResources().getString(R.string.house_2_key) , getResources().getString(R.string.house_3_key) , getResources().getString(R.string.house_4_key) , getResources().getString(R.string.house_5_key) , getResources().getString(R.string.house_6_key) , getResources().getString(R.string.house_7_key) , getResources().getString(R.string.house_8_key)};
		carlist=new String[]{getResources().getString(R.string.car_1_key) ,getResources().getString(R.string.car_2_key)};
		hangyelist=new String[]{getResources().getString(R.string.hangye_1_key) , getResources().getString(R.string.hangye_2_key) , getResources().getString(R.string.hangye_3_key) , getResources().getString(R.string.hangye_4_key) , getResources().getString(R.string.hangye_5_key) , getResources().getString(R.string.hangye_6_key) , getResources().getString(R.string.hangye_7_key) , getResources().getString(R.string.hangye_8_key) , getResources().getString(R.string.hangye_9_key) , getResources().getString(R.string.hangye_10_key) , getResources().getString(R.string.hangye_11_key) , getResources().getString(R.string.hangye_12_key) , getResources().getString(R.string.hangye_13_key) , getResources().getString(R.string.hangye_14_key) , getResources().getString(R.string.hangye_15_key) , getResources().getString(R.string.hangye_16_key) , getResources().getString(R.string.hangye_17_key) , getResources().getString(R.string.hangye_18_key) , getResources().getString(R.string.hangye_19_key) , getResources().getString(R.string.hangye_20_key) , getResources().getString(R.string.hangye_21_key) , getResources().getString(R.string.hangye_22_key) , getResources().getString(R.string.hangye_23_key) , getResources().getString(R.string.hangye_24_key) , getResources().getString(R.string.hangye_25_key) , getResources().getString(R.string.hangye_26_key) , getResources().getString(R.string.hangye_27_key) , getResources().getString(R.string.hangye_28_key) , getResources().getString(R.string.hangye_29_key)};
		zhuangtailist=new String[]{getResources().getString(R.string.worstatus_1_key) , getResources().getString(R.string.worstatus_2_key) , getResources().getString(R.string.worstatus_3_key) , getResources().getString(R.string.worstatus_4_key) , getResources().getString(R.string.worstatus_5_key) , getResources().getString(R.string.worstatus_6_key) , getResources().getString(R.string.worstatus_7_key)};
		hunshilist=new String[]{getResources().getString(R.string.weihun) , getResources().getString(R.string.liyi) , getResources().getString(R.string.sangou)};
		ischilds=new String[]{getResources().getString(R.string.wantchild_1_key) , getResources().getString(R.string.wantchild_2_key) , getResources().getString(R.string.wantchild_3_key)};
		// Example: i=1 gives "18 " plus sui, and i=82 gives "99 " plus sui.
		for (int i = 1; i < 83; i++) {
			agefromto[i] = (17 + i) + " " + sui;
		}
		// Example: i=41 gives "170 " plus cm.
		for (int i = 1; i <= 130; i++) {
			shengao[i] = (129+i) + " " + cm;
		}
		initzujian();
			btn_back=(TextView)findViewById(R.id.vci_back_btn);
			// Finishes first and then runs the same cache cleanup as onBackPressed, but here the
			// "UPdateall" broadcast is sent whenever the lookup succeeds, whether or not anything
			// was deleted.
			btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					try {
						List<Friend> friend_exist = MyProfile.getInstance().frienddao.getFriendByID(contactid);
						if (friend_exist.size() == 0) {
							Log.v("好友会执行这里？", "------");
							File file_head = new File(HttpConnService.getInstance().savePath + "/profilepic_"+ friend.getFriendUserId() +  "_small.png");
							if (file_head.exists() && isInsideSavePath(file_head)) {
								file_head.delete();
							}
							if (photosname.length() > 1) {
								String[] photosarr = photosname.split(";");
								for (int i = 0; i < photosarr.length; i++) {
									String path = photosarr[i] +  "_small.png";
									String largepath=photosarr[i]+ "_large.png";
									File file_photo = new File(HttpConnService.getInstance().savePath + "/" + path);
									if (file_photo.exists() && isInsideSavePath(file_photo)) {
										file_photo.delete();
									}
									File file_photo_large = new File(HttpConnService.getInstance().savePath + "/" + largepath);
									if (file_photo_large.exists() && isInsideSavePath(file_photo_large)) {
										file_photo_large.delete();
									}
								}
							}
						}
						Intent mIntent = new Intent("UPdateall");
						sendBroadcast(mIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The local row is used only for a contact that is not blocked; a missing or blocked
			// contact is shown from the serialized "friend" extra and gets the add button.
			if (MyProfile.getInstance().frienddao.getFriendByID(contactid).size()>0) {
			if (MyProfile.getInstance().frienddao.getFriendByID(contactid).get(0).getFriendType() ==Constants.BlockType) {
				addbutton.setVisibility(View.VISIBLE);
				friend = (Friend) getIntent().getSerializableExtra("friend");
			} else {
				friend = MyProfile.getInstance().frienddao.getFriendByID(contactid).get(0);
			}
		}	else {
			addbutton.setVisibility(View.VISIBLE);
			friend = (Friend) getIntent().getSerializableExtra("friend");
		}
		profileIntent = new Intent();
		profileIntent.putExtra("id", contactid);
		// Sends the profile request for contactid; the views are filled later in onUpdate, the
		// UpdateNotify callback.
		HttpConnService.getInstance().startCommand(Constants.GetProfileById,profileIntent);
	}
	
	/**
	 * Binds all views and hides reportabuse and blacklist when the contact has no local row, so
	 * blocking is offered only for stored contacts.
	 */
	private void initzujian() {
		friendtitlename= (TextView) findViewById(R.id.contacttitle);
		friend_header=(ImageView) findViewById(R.id.contact_userhead);
		friend_describe=(TextView) findViewById(R.id.friend_describe);
		nickname = (TextView) findViewById(R.id.tv_name);
		age = (TextView) findViewById(R.id.tv_age);
		gender = (TextView) findViewById(R.id.tv_gender);
		height = (TextView) findViewById(R.id.tv_height);
		seat = (TextView) findViewById(R.id.tv_seat);
		education = (TextView) findViewById(R.id.tv_education);
		birthday = (TextView) findViewById(R.id.tv_birthday);
		hunyinzhuangkuang = (TextView) findViewById(R.id.tv_hunyinzhuangkuang);
		speak = (TextView) findViewById(R.id.tv_speak);
		learn = (TextView) findViewById(R.id.tv_learn);
		food = (TextView) findViewById(R.id.tv_food);
		movie = (TextView) findViewById(R.id.tv_movie);
		travle = (TextView) findViewById(R.id.tv_travle);
		book = (TextView) findViewById(R.id.tv_book);
		sport = (TextView) findViewById(R.id.tv_sport);
		shenghuozuoxi = (TextView) findViewById(R.id.tv_shenghuozuoxi);
		smoke = (TextView) findViewById(R.id.tv_issmoke);
		drink = (TextView) findViewById(R.id.tv_isdrink);
		duanlianxiguan = (TextView) findViewById(R.id.tv_duanlian);
		yuexin = (TextView) findViewById(R.id.tv_yuexin);
		house = (TextView) findViewById(R.id.tv_house);
		car = (TextView) findViewById(R.id.tv_car);
		suozaihangye = (TextView) findViewById(R.id.tv_suozaihangye);
		gongzuozhuangtai = (TextView) findViewById(R.id.tv_gongzuozhuangtai);
		age_group = (TextView) findViewById(R.id.tv_age_group);
		location = (TextView) findViewById(R.id.tv_suozaidi);
		shengaoyaoqiu= (TextView) findViewById(R.id.tv_shengaoyaoqiu);
		hunshi= (TextView) findViewById(R.id.tv_hunshi);
		xueliyaoqiu= (TextView) findViewById(R.id.tv_xueliyaoqiu);
		ischild= (TextView) findViewById(R.id.tv_ischild);
		hScrollView=(HorizontalScrollView) findViewById(R.id.HorizontalScrollView);
		linearLayout= (LinearLayout) findViewById(R.id.add_linearlayout);
		addbutton=(Button)findViewById(R.id.addbutton);
		notphotos=(TextView)findViewById(R.id.notphotos);
		reportabuse=(Button)findViewById(R.id.reportabuse);
		blacklist=(Button)findViewById(R.id.blacklist);
		if (MyProfile.getInstance().frienddao.getFriendByID(contactid).size()==0) {
			Log.e("没有这个好友哦", "------");
			reportabuse.setVisibility(View.GONE);
			blacklist.setVisibility(View.GONE);
		}
	}
	
	/**
	 * UpdateNotify callback. It looks up the local row by the contactid in the map, but loads
	 * AddnewInfo by this activity's own contactid. If no local row exists, friend keeps the value
	 * set in onCreate.
	 */
	@Override
	public void onUpdate(HashMap<String, Object> notify) {
		String cid = notify.get("contactid").toString();
		// Makes updateContactView also download the header image.
		updateHeader=true;
		addnewInfo = AddnewInfo.loadAddInfo(contactid);
		friends = MyProfile.getInstance().frienddao.getFriendByID(cid);
	    	if(friends.size()>=1){
	    		friend=friends.get(0);
	    	}
		updateContactView();
	}
	
	
	
	/**
	 * Fills every view from addnewInfo, except speak and learn, which come from friend.
	 * Single-choice codes use 0 for no value and n for table entry n-1; multi-choice fields are
	 * ";"-separated codes. A code past the end of its table throws ArrayIndexOutOfBoundsException
	 * and a non-numeric code throws NumberFormatException, and neither is caught here. The method
	 * ends by showing the header bitmap, starting the header download when updateHeader is set,
	 * and building the gallery.
	 */
	public void updateContactView() {
		String speaks = friend.getSpeak();
		String learns = friend.getLearn();
		String name = addnewInfo.getNickname();
		String describe = addnewInfo.getSignificate();
		photosname = addnewInfo.getPhotonames();
		int ihunyinzhuangkuang = addnewInfo.getHunyinzhuangkuang();
		int intage = addnewInfo.getAgenew();
		int intgender = addnewInfo.getGendernew();
		int shengao = addnewInfo.getShengao();
		int intseat = addnewInfo.getSuozaidi();
		int xueli = addnewInfo.getXueli();
		String birthday = addnewInfo.getBirthday();
		String foods = addnewInfo.getLovefood();
		String movies = addnewInfo.getLovemovie();
		String travles = addnewInfo.getLovetravle();
		String books = addnewInfo.getLovebook();
		String sports = addnewInfo.getLovesport();
		int ishenghuozuoxi = addnewInfo.getShenghuozuoxi();
		int ismoke = addnewInfo.getIssmoke();
		int idrink = addnewInfo.getIsdrink();
		int iduanlian = addnewInfo.getDuanlian();
		int iyuexin = addnewInfo.getYuexin();
		int ihouse = addnewInfo.getZhufang();
		int icar = addnewInfo.getCar();
		int isuozaihangye = addnewInfo.getSuozaihangye();
		int igongzuozhuangtai = addnewInfo.getGongzuozhuangtai();
		int ilow_age = addnewInfo.getLowage();
		int itop_age = addnewInfo.getTopage();
		int ilocation = addnewInfo.getZeoudiqv();
		int ilow_height = addnewInfo.getLowheight();
		int itop_height = addnewInfo.getTopheight();
		int ihunshi = addnewInfo.getHunshi();
		int ixueliyaoqiu = addnewInfo.getXueliyaoqiu();
		int iischild = addnewInfo.getIschild();
		this.friendtitlename.setText(name);
		// A description of zero or one character is shown as empty text.
		if (describe.length()>1) {
			friend_describe.setText(describe);
		}else{
			friend_describe.setText("");
		}
		this.nickname.setText(name);
		if (intage == 0) {
			this.age.setText(R.string.isnull);
		} else {
			// The number is joined to sui with no space, unlike the labels in agefromto.
			this.age.setText(intage + sui);
		}
		if (intgender == 0) {
			this.gender.setText(R.string.isnull);
		} else {
			// Example: gender code 2 selects sex_s[1], the female label.
			this.gender.setText(sex_s[intgender - 1]);
		}
		if (shengao == 0) {
			this.height.setText(R.string.isnull);
		} else {
			this.height.setText(shengao + cm);
		}
		if (intseat == 0) {
			this.seat.setText(R.string.isnull);
		} else {
			this.seat.setText(countries[intseat - 1]);
		}
		if (xueli == 0) {
			this.education.setText(R.string.isnull);
		} else {
			this.education.setText(xuelilist[xueli - 1]);
		}
		// A birthday of zero or one character counts as unset.
		if (birthday.length() > 1) {
			this.birthday.setText(birthday);
		} else {
			this.birthday.setText(R.string.isnull);
		}
		if (ihunyinzhuangkuang == 0) {
			this.hunyinzhuangkuang.setText(R.string.isnull);
		} else {
			this.hunyinzhuangkuang.setText(hunshilist[ihunyinzhuangkuang - 1]);
		}
		Log.e("speak", speaks+"");
		// Multi-choice fields are stored as ";"-separated 1-based indices
		if (!speaks.equals("0")) {
			String[] arr = speaks.split(";");
			String last = "";
			String speak_tv="";
			for (int i = 0; i < arr.length; i++) {
				int index = Integer.parseInt(arr[i]) - 1;
			    speak_tv += yuyanlist[index] + ",";
		        last = speak_tv.substring(0, speak_tv.length() - 1);
			}
			speak.setText(last);
		} else {
			speak.setText(R.string.isnull);
		}

		if (!learns.equals("0")) {
			String[] arr = learns.split(";");
			String last1 = "";
			String learn_tv = "";
			for (int i = 0; i < arr.length; i++) {
				int index = Integer.parseInt(arr[i]) - 1;
				// Learned languages are looked up in MyProfile.getInstance().speaks, not in
				// yuyanlist.
				learn_tv += MyProfile.getInstance().speaks[index] + ",";
				last1 = learn_tv.substring(0, learn_tv.length() - 1);
			}
			learn.setText(last1);
		} else {
			learn.setText(R.string.isnull);
		}

		// Parsed the same way as speak, with the empty string as the no-value mark.
		if (!foods.equals("")) {
			String[] arr = foods.split(";");
			String last = "";
			String food_tv = "";
			for (int i = 0; i < arr.length; i++) {
				int index = Integer.parseInt(arr[i]) - 1;
				food_tv += foodlist[index] + ",";
				last = food_tv.substring(0, food_tv.length() - 1);
			}
			food.setText(last);
		} else {
			food.setText(R.string.isnull);
		}

		if (!movies.equals("")) {
			String[] arr = movies.split(";");
			String last = "";
			String movie_tv = "";
			for (int i = 0; i < arr.length; i++) {
				int index = Integer.parseInt(arr[i]) - 1;
				movie_tv += movielist[index] + ",";
				last = movie_tv.substring(0, movie_tv.length() - 1);
			}
			movie.setText(last);
		} else {
			movie.setText(R.string.isnull);
		}

		if (!travles.equals("")) {
			String[] arr = travles.split(";");
			String last = "";
			String travle_tv = "";
			for (int i = 0; i < arr.length; i++) {
				int index = Integer.parseInt(arr[i]) - 1;
				travle_tv += tralvelist[index] + ",";
				last = travle_tv.substring(0, travle_tv.length() - 1);
			}
			travle.setText(last);
		} else {
			travle.setText(R.string.isnull);
		}
		if (!books.equals("")) {
			String[] arr = books.split(";");
			String last = "";
			String book_tv = "";
			for (int i = 0; i < arr.length; i++) {
				int index = Integer.parseInt(arr[i]) - 1;
				book_tv += booklist[index] + ",";
				last = book_tv.substring(0, book_tv.length() - 1);
			}
			book.setText(last);
		} else {
			book.setText(R.string.isnull);
		}
		if (!sports.equals("")) {
			String[] arr = sports.split(";");
			String last = "";
			String sport_tv = "";
			for (int i = 0; i < arr.length; i++) {
				int index = Integer.parseInt(arr[i]) - 1;
				sport_tv += sportlist[index] + ",";
				last = sport_tv.substring(0, sport_tv.length() - 1);
			}
			sport.setText(last);
		} else {
			sport.setText(R.string.isnull);
		}
		if (ishenghuozuoxi == 0) {
			this.shenghuozuoxi.setText(R.string.isnull);
		} else {
			this.shenghuozuoxi.setText(zuoxilist[ishenghuozuoxi - 1]);
		}
		if (ismoke == 0) {
			this.smoke.setText(R.string.isnull);
		} else {
			this.smoke.setText(xiyanlist[ismoke - 1]);
		}
		if (idrink == 0) {
			this.drink.setText(R.string.isnull);
		} else {
			this.drink.setText(yinjiulist[idrink - 1]);
		}
		if (iduanlian == 0) {
			this.duanlianxiguan.setText(R.string.isnull);
		} else {
			this.duanlianxiguan.setText(xiguanlist[iduanlian - 1]);
		}
		if (iyuexin == 0) {
			this.yuexin.setText(R.string.isnull);
		} else {
			this.yuexin.setText(yuexinlist[iyuexin - 1]);
		}
		if (ihouse == 0) {
			this.house.setText(R.string.isnull);
		} else {
			this.house.setText(zhufanglist[ihouse - 1]);
		}
		if (icar == 0) {
			this.car.setText(R.string.isnull);
		} else {
			this.car.setText(carlist[icar - 1]);
		}
		
		if (isuozaihangye == 0) {
			this.suozaihangye.setText(R.string.isnull);
		} else {
			this.suozaihangye.setText(hangyelist[isuozaihangye - 1]);
		}
		if (igongzuozhuangtai == 0) {
			this.gongzuozhuangtai.setText(R.string.isnull);
		} else {
			this.gongzuozhuangtai.setText(zhuangtailist[igongzuozhuangtai - 1]);
		}
		// Zero on both bounds means no preference; a single zero bound shows buxian through slot
		// 0. Example: bounds 20 and 30 read agefromto[3] and agefromto[13], the 20 and 30 labels
		// joined by a dash.
		if (ilow_age == 0 && itop_age == 0) {
			this.age_group.setText(R.string.isnull);
		} else {
			String age = agefromto[ilow_age == 0 ? 0: ilow_age - 17]+"-"+ agefromto[itop_age == 0 ? 0: itop_age - 17];
			age_group.setText(age);
		}
		if (ilocation == 0) {
			this.location.setText(R.string.isnull);
		} else {
			location.setText(countries[ilocation - 1]);
		}
		// Heights subtract 129, which matches how the table was filled: bounds 160 and 180 read
		// slots 31 and 51, the 160 and 180 labels.
		if (ilow_height == 0 && itop_height == 0) {
			this.shengaoyaoqiu.setText(R.string.isnull);
		} else {
			// this.shengao is the label table; the local int shengao shadows it inside this
			// method.
			String height = this.shengao[ilow_height == 0 ? 0
					: ilow_height - 129]
					+ "-"
					+ this.shengao[itop_height == 0 ? 0
							: itop_height - 129];
			shengaoyaoqiu.setText(height);
		}
		if (ihunshi == 0) {
			this.hunshi.setText(R.string.isnull);
		} else {
			hunshi.setText(hunshilist[ihunshi - 1]);
		}
		if (ixueliyaoqiu == 0) {
			this.xueliyaoqiu.setText(R.string.isnull);
		} else {
			xueliyaoqiu.setText(xuelilist[ixueliyaoqiu - 1]);
		}
		if(iischild==0){
			this.ischild.setText(R.string.isnull);
		}else{
			this.ischild.setText(ischilds[iischild-1]);
		}
		// The first pass only reads the image dimensions into opts, without allocating pixels.
		// Size.computeSampleSize then derives inSampleSize from them, with -1 and 120 * 320 as its
		// other arguments, and the second pass decodes at that sampling.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(HttpConnService.getInstance().savePath + "/profilepic_"
				+ friend.getFriendUserId() + "_small.png", opts);
		opts.inSampleSize = Size.computeSampleSize(opts,
				-1, 120 * 320);
		opts.inJustDecodeBounds = false;
		// An OutOfMemoryError while decoding is caught and ignored, which leaves the header
		// unchanged.
		try {
			bit = BitmapFactory.decodeFile(
					HttpConnService.getInstance().savePath + "/profilepic_"
							+ friend.getFriendUserId() + "_small.png",
					opts);
			// decodeFile returns null when the file is missing or cannot be decoded, and the
			// current header then stays in place.
			if (bit != null) {
				Drawable drawable = new BitmapDrawable(
				HttpConnService.toRoundCorner(bit, 5));
				friend_header.setBackgroundDrawable(drawable);
			}
		} catch (OutOfMemoryError e) {
		}
		// Always true when called from onUpdate; a successful download redraws through
		// jiexibitmap.
		if(updateHeader){
			DownloadImgTask task = new DownloadImgTask();
			task.execute("profilepic_"+friend.getFriendUserId()+"_small.png");
		}
		// A photo name string of one character or less counts as no photos.
		if(photosname.length()>1){
			getphotos();
		}else{
			notphotos.setVisibility(View.VISIBLE);
		}
	
	}

	/**
	 * Adds one image view per photo name to linearLayout. A cached small image becomes the view's
	 * background at once; otherwise an empty view is added and DownloadImgTask fetches the file.
	 * Each view opens PhotosActivity for its large file.
	 */
	private void getphotos() {
		String[] photosarr = photosname.split(";");
		for (int i = 0; i < photosarr.length; i++) {
			// Kept final so that each click listener holds its own photo's base name.
			final String bignamepath=photosarr[i];
			String path = photosarr[i]+"_small.png";
			Bitmap	bit =	BitmapFactory.decodeFile(HttpConnService.getInstance().savePath + "/"+ path);
			if(bit!=null){
				Drawable drawable = new BitmapDrawable(HttpConnService.toRoundCorner(bit, 5));
					addview = (ImageView) LayoutInflater.from(this).inflate(R.layout.choose_imageview, linearLayout, false);
					addview.setBackground(drawable);
					linearLayout.addView(addview);
			}else{
				addview = (ImageView) LayoutInflater.from(this).inflate(R.layout.choose_imageview, linearLayout, false);
				linearLayout.addView(addview);
				DownloadImgTask task = new DownloadImgTask();
				task.execute(path);
			}
			addview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the file name is passed: PhotosActivity receives "<base>_large.png"
					// under "bigpath".
					final String bigpath=bignamepath+"_large.png";
					Intent intent = new Intent(ViewContactInformation.this, PhotosActivity.class);
					intent.putExtra("bigpath", bigpath);
					startActivity(intent);
					
				}
			});
			
			
		}
	} 

	/**
	 * Runs on the UI thread from DownloadImgTask.onPostExecute after any successful download. It
	 * re-decodes the header and every small photo, not just the file that was fetched, and applies
	 * photo i of photosname to child i + 1 of linearLayout.
	 */
	private void jiexibitmap() {
		bit = BitmapFactory.decodeFile(HttpConnService.getInstance().savePath + "/profilepic_" 
				  + friend.getFriendUserId() + "_small.png");
			// hasseted stops later downloads from setting the header a second time.
			if (bit != null && hasseted ==false) {
				Drawable drawable = new BitmapDrawable(HttpConnService.toRoundCorner(bit, 5));
				friend_header.setBackgroundDrawable(drawable);
				hasseted=true;
			}
			String[] photosarr = photosname.split(";");
			for (int i = 0; i < photosarr.length; i++) {
				String path = photosarr[i]+"_small.png";
				Bitmap bit = BitmapFactory.decodeFile(HttpConnService.getInstance().savePath + "/"+ path);
				if (bit != null) {
					Drawable drawable = new BitmapDrawable(
					HttpConnService.toRoundCorner(bit, 5));	
					linearLayout.getChildAt(i + 1).setBackground(drawable);
				}
			}
		}
	/**
	 * Public handler that takes a View; it only opens the block confirmation.
	 */
	public void jubao(View v){
		showDialog_blacklist();
	}
	/**
	 * Opens ReportDetil with the contact's id under "friendid".
	 */
	public void reportdetil(View v){
		Intent intent = new Intent(this, ReportDetil.class);
		intent.putExtra("friendid", contactid);
		startActivity(intent);
	}
	/**
	 * On confirmation, marks friend as BlockType, saves it, refreshes the friend list, broadcasts
	 * "UPdateall" and closes the screen. On refusal it only dismisses the dialog.
	 */
	private void showDialog_blacklist() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.tianjiaheimingdan);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			friend.setFriendType(Constants.BlockType);
			MyProfile.getInstance().frienddao.updateFriend(friend);
			HttpConnService.updatefriendlist();
			Intent mIntent = new Intent("UPdateall");
			sendBroadcast(mIntent);
		    dialog.dismiss();
		    finish();
		}
	});
		builder.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void addtolist(View v){
		
		showDialog_addlist();
	}
	
	/**
	 * Both choices follow the same rules with a different type. With no local row the contact is
	 * inserted, unless it is the signed-in user; a blocked row is updated to the new type; any
	 * other existing row only shows a toast. In every case the broadcast and the list refresh run
	 * and the add button is hidden.
	 */
	private void showDialog_addlist() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.friend)
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					String selfid = MyProfile.getInstance().user.getUserId();
					List<Friend> friendList = MyProfile.getInstance().frienddao.getFriendByID(friend.getFriendUserId());
					// The check against the signed-in user happens only when there is no local
					// row.
					if (friendList.size() == 0) {
						if (friend.getFriendUserId().equals(selfid)) {
							Toast.makeText(getApplicationContext(),R.string.caddy, Toast.LENGTH_LONG).show();
						} else {
							friend.setFriendType(Constants.FriendType);
							MyProfile.getInstance().frienddao.insertFriend(friend);
						     Log.v("不存在的时候insert", "----");
						}
					} else {
						if (friendList.get(0).getFriendType() ==Constants.BlockType) {
							friend.setFriendType(Constants.FriendType);
							MyProfile.getInstance().frienddao.updateFriend(friend);
						       Log.v("存在的时候update", "----");
						} else {
							Toast.makeText(getApplicationContext(),R.string.friendexist,Toast.LENGTH_LONG).show();
						}
					}
					Log.v("add a friend", String.valueOf(friend));
					Intent mIntent = new Intent("UPdateall");
					sendBroadcast(mIntent);
					HttpConnService.updatefriendlist();
					addbutton.setVisibility(View.GONE);
					break;
				case 1: 
					String friendid1 = friend.getFriendUserId();
					String selfid1 = MyProfile.getInstance().user.getUserId();
					List<Friend> friendList1 = MyProfile.getInstance().frienddao.getFriendByID(friendid1);
					if (friendList1.size() == 0) {
						if (friendid1.equals(selfid1)) {
							Toast.makeText(getApplicationContext(),R.string.caddy, Toast.LENGTH_LONG).show();
						} else {
							friend.setFriendType(Constants.StrangerType);
							MyProfile.getInstance().frienddao.insertFriend(friend);
						}
					} else {

						if (friendList1.get(0).getFriendType() ==Constants.BlockType) {
							friend.setFriendType(Constants.StrangerType);
							MyProfile.getInstance().frienddao.updateFriend(friend);
						} else {
							Toast.makeText(getApplicationContext(),R.string.friendexist,Toast.LENGTH_LONG).show();
						}
					}
					Log.v("add a stranger ", String.valueOf(friend));
					Intent mIntent1 = new Intent("UPdateall");
					sendBroadcast(mIntent1);
					HttpConnService.updatefriendlist();
					addbutton.setVisibility(View.GONE);
					break;
				}
			}
		})
	
	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}).show();
	}

	/**
	 * Fetches one image by file name off the main thread. On success, onPostExecute refreshes the
	 * UI from disk through jiexibitmap and ignores the returned bitmap itself.
	 */
	public class DownloadImgTask extends AsyncTask<String, Float, Bitmap> {

		@Override
		protected void onPostExecute(Bitmap bit) {
			// A null result skips the redraw, so the empty view stays as it is.
			if (bit != null) {
				jiexibitmap();
			}
		}

		@Override
		protected Bitmap doInBackground(String... filenames) {
			// HttpConnService.getImage receives the file name as the "filename" extra of an
			// Intent.
			Intent intent = new Intent();
			intent.putExtra("filename", filenames[0]);
			return HttpConnService.getInstance().getImage(intent);
		}
	}

}
