/*
 * Shows the settings screen: the starting weight, the current weight and the difference between
 * them, the number of daily meals, and a list of weekly sleep and wake-up times. Edits to the
 * weight field update the difference and the CurrentWeight preference at once. Choosing a meal
 * count goes through a popup menu, then a confirm dialog if today's diary already has food, then
 * updateMealNumberTask. That task posts the count to the server and, on success, stores it locally
 * and rebuilds today's meals. The sleep list is loaded from the local database by
 * getSleepWakeupDataTask and reloaded after each result from a started activity; both tasks share
 * the prg dialog field and the ctx context set in onCreateView.
 */
package com.beldanex.MyNR;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.pelsalor.dbhelper.FoodDataSource;
import com.pelsalor.dbhelper.SleepWakupDataSource;
import com.pelsalor.dbhelper.UserDataSource;
import com.pelsalor.models.CurrentFoodDiary;
import com.pelsalor.models.FoodType;
import com.pelsalor.models.SleepWakeup;
import com.pelsalor.models.SleepWakeupDiary;
import com.pelsalor.preferences.Preferences;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.pelsalor.utils.Logger;
import com.pelsalor.utils.SyncStatus;
import com.pelsalor.utils.Utils;
import com.pelsalor.widget.NutritionDialogFragment;
import com.pelsalor.widget.PopupMenu;
import com.pelsalor.widget.PopupMenuItem;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SettingsFragment extends SherlockFragment implements ActivityChangeWakeupSleepTime.iOnSaveClick ,PopupMenu.OnItemSelectedListener ,NutritionDialogFragment.iOnDialogClick{
	String TAG=SettingsFragment.class.getSimpleName();
	EditText editTextCurrentWeight,editTextCurrentMeals;
	TextView txtInitialWeight,txtCurrentWeightLossGain;
	ListView lvSW;
	SleepWakeupListAdapter adapter;
	List<SleepWakeup> _swList;
	Context ctx;
	ProgressDialog prg;
	PopupMenu menuMeals;
	/**
	 * Meal count picked in the popup, kept here so that the OK button of the confirm dialog can
	 * send it later.
	 */
	int selectedMeals=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ctx=inflater.getContext();
		BaseActivity act=(BaseActivity) getActivity();
		// Each popup item's id is the meal count it offers, 6 through 12, and onItemSelected reads
		// it back with getItemId.
		menuMeals=new PopupMenu(ctx);
		menuMeals.setOnItemSelectedListener(this);
		menuMeals.add(6,R.string.popupMenuMeals6);
		menuMeals.add(7,R.string.popupMenuMeals7);
		menuMeals.add(8,R.string.popupMenuMeals8);
		menuMeals.add(9,R.string.popupMenuMeals9);
		menuMeals.add(10,R.string.popupMenuMeals10);
		menuMeals.add(11,R.string.popupMenuMeals11);
		menuMeals.add(12,R.string.popupMenuMeals12);

		// A value of -1 means no current weight is stored, so the field stays empty and the
		// difference is not shown.
		int currentWt=Preferences.getPreferenceValueInt("CurrentWeight");
		ActionBar actionBar=act.getSupportActionBar();
		ImageView shareBtn=(ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnAction); 
		shareBtn.setVisibility(View.GONE);
		View v = inflater.inflate(R.layout.activity_settings, container, false);
		editTextCurrentWeight=(EditText) v.findViewById(R.id.editTextCurrentWeight);
		editTextCurrentMeals=(EditText) v.findViewById(R.id.editTextCurrentMeals);
		txtInitialWeight=(TextView) v.findViewById(R.id.txtInitialWeight);
		txtCurrentWeightLossGain=(TextView) v.findViewById(R.id.txtCurrentWeightLossGain);
		if(currentWt!=-1)
		{
			editTextCurrentWeight.setText(String.valueOf(currentWt));
			// The difference is initial minus current, so a loss shows as positive: initial 200
			// and current 185 give "15 lbs", while a gain gives a negative number.
			int currentWeight=(int)(NutritionRxReminderApplication.user.getWeight()-currentWt);
			txtCurrentWeightLossGain.setText(String.valueOf(currentWeight)+" lbs");
		}
		editTextCurrentWeight.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An emptied field shows "0 lbs" and leaves the stored preference unchanged; any
				// other text is parsed as an integer, then shown and saved on every keystroke.
				if(!s.toString().equals(""))
				{
					int currentWeight=(int) (NutritionRxReminderApplication.user.getWeight()-Integer.parseInt(s.toString()));
					txtCurrentWeightLossGain.setText(String.valueOf(currentWeight)+" lbs");
					Preferences.setPreference("CurrentWeight", Integer.parseInt(s.toString()));
				}
				else
				{
					txtCurrentWeightLossGain.setText("0"+" lbs");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		txtInitialWeight.setText(String.valueOf(NutritionRxReminderApplication.user.getWeight()));
		editTextCurrentMeals.setText(String.valueOf(NutritionRxReminderApplication.user.getMeals()));
		editTextCurrentMeals.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuMeals.setHeaderTitle("Select meals");
				menuMeals.show();
			}
		});
		
		
		View header = inflater.inflate(R.layout.sleep_wakeup_time_header,null);
		lvSW=(ListView) v.findViewById(R.id.list);
		_swList=new ArrayList<SleepWakeup>();
		
		adapter=new SleepWakeupListAdapter(getChildFragmentManager(), inflater, _swList);
		ViewGroup.LayoutParams lp = lvSW.getLayoutParams();
		// The list is sized to seven rows of 49 dp each, converted to pixels; the new height is
		// written into the layout params before the header and adapter are added.
		double itemSize=Utils.dpToPx(49);
		double size= itemSize*7;
		
		lvSW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the header gives index -1, and the exception this raises is caught and
				// ignored, so nothing opens.
				try
				{
				// position 0 is the list header
				SleepWakeup sw=adapter.swList.get(position-1);
				// The row's key and times go to the edit screen, and its result comes back through
				// onActivityResult with request code 100.
				Intent intent=new Intent(ctx, ActivityChangeWakeupSleepTime.class);				
				intent.putExtra("pkId", sw.pkId);
				intent.putExtra("SleepTime", sw.SleepTime);
				intent.putExtra("WakeupTime", sw.WakeupTime);
				intent.putExtra("DayName", sw.DayName);
				startActivityForResult(intent, 100);				
				}catch(Exception e){}
				
				
			}
		});
		lp.height=(int) size;
		lvSW.addHeaderView(header);
		
		lvSW.setAdapter(adapter);
		new getSleepWakeupDataTask().execute("");
		return v;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CLOSE_ALL finishes the hosting activity, but the reload below still starts in
		// either case.
		if(resultCode==NutritionRxReminderApplication.RESULT_CLOSE_ALL)
		{
			getActivity().finish();
		}
				
		new getSleepWakeupDataTask().execute("");
		// A returned intent carries a status and a message string, which are shown together as a
		// sync message.
		if(data!=null){
			String status=data.getStringExtra("status");
			String message=data.getStringExtra("message");
			Utils.showSyncedMessage(getActivity(), new String[]{status,message});
		}
	}
	
	
	/**
	 * Reads the whole sleep and wake-up diary off the UI thread while a progress dialog is shown.
	 * On a database error it closes the source if it is still open and returns null, which leaves
	 * the list unchanged.
	 */
	class getSleepWakeupDataTask extends AsyncTask<String, Integer, SleepWakeupDiary>
	{

		
		protected void onPreExecute() {
			prg=ProgressDialog.show(ctx, "Fetching data", "Please wait while fetching data");
		}
		
		@Override
		protected SleepWakeupDiary doInBackground(String... params) {
			SleepWakupDataSource swds=new SleepWakupDataSource(ctx);
			SleepWakeupDiary swd=null;
			try
			{
				swds.open();
				swd=swds.getSleepWakupDiary();
				swds.close();
			}
			catch(Exception e)
			{
				if(swds.isOpen)
					swds.close();
			}
			return swd;
		}
		
		protected void onPostExecute(SleepWakeupDiary result) {
			prg.cancel();
			if(result!=null)
			{
				// The adapter's list is replaced by reference with the loaded one, while _swList
				// keeps the initial empty list.
				adapter.swList=result.ListSleepWakeupDiary;
				adapter.notifyDataSetChanged();
			}
			
		};
	}
	@Override
	public void OnSaveClick(int pkId, int position, String WakeupTime,String sleepTime) {
		
	}
	@Override
	public void onItemSelected(PopupMenuItem item) {
		
		selectedMeals=item.getItemId();
		// If today has any food, the change would erase it, so the user must confirm first through
		// onDialogClick; otherwise the update is sent at once when the network is up.
		if(checkMeals()>0)
		{
			NutritionDialogFragment dialog=new NutritionDialogFragment("Current meal number will change all timings of meals and will erase previous food items if added. Are you sure?", "Ok", "Cancel");
			dialog.iOnDialogClick=this;
			dialog.show(getFragmentManager(), "dialogMealNumber");
		}
		else
		{
			if(Utils.checkNetworkConnection(getSherlockActivity().getApplicationContext()))
			{
				// The in-memory count changes only when the server has taken it, in doInBackground.
				new updateMealNumberTask().execute(String.valueOf(selectedMeals));
				editTextCurrentMeals.setText(String.valueOf(NutritionRxReminderApplication.user.getMeals()));
				
			}
			else
			{
				Crouton.makeText(getSherlockActivity(), getString(R.string.internetMessage), Style.INFO).show();
			}

		}
		
	}
	/**
	 * Counts the food items across all food types in today's diary, looked up by CreatedDate. Any
	 * error, including a missing diary, is logged and the count reached so far is returned, so a
	 * read that fails at once counts as no food.
	 */
	int checkMeals()
	{
		int FoodItems=0;
		FoodDataSource fds=new FoodDataSource(getSherlockActivity());
		try
		{

			fds.open();
			CurrentFoodDiary cfd=fds.getFoodDiary(Utils.getCurrentDateInt(), "CreatedDate");
			for(FoodType ft:cfd.foodDiary.ListFoodDiary)
			{
				FoodItems=FoodItems+ft.ListFood.size();
			}
			fds.close();
		}
		catch(Exception e)
		{
			fds.close();
			Logger.e(TAG+" updateMealDataTask ", e);			
		}
		return FoodItems;
	}
	/**
	 * Sends the new meal count to the server and passes a two-item array, result code then
	 * message, to onPostExecute.
	 */
	class updateMealNumberTask extends AsyncTask<String, Integer, String[]>
	{

		
		protected 	void onPreExecute() { 
			 prg=ProgressDialog.show(getSherlockActivity(), "Updating meals", "Please wait while updating meals");
		  
		} 
		
		@Override
		protected String[] doInBackground(String... params) {
			
			String [] status=new String[2];
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				
				HttpPost httppost = new HttpPost(NutritionRxReminderApplication.ManageFoodService+"/UpdateMeals");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	    		// The form carries the access token as deviceid, the user's key, and the meal
	    		// count as the string it was given.
	    		nameValuePairs.add(new BasicNameValuePair("deviceid",NutritionRxReminderApplication.user.getAccessToken()));
	    		nameValuePairs.add(new BasicNameValuePair("userID",String.valueOf(NutritionRxReminderApplication.user.getpkUserId())));
	    		nameValuePairs.add(new BasicNameValuePair("meals",params[0]));	
	    	    try 
	    	    {
	    	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	    	        HttpResponse response = httpclient.execute(httppost);	        
	    	        httppost.getEntity().consumeContent();
	    	        
	    	        String xmlString = EntityUtils.toString(response.getEntity());
	    	        Logger.d(TAG, xmlString);
	    	        
	    	        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    			factory.setNamespaceAware(true);
	    			XmlPullParser xpp = factory.newPullParser();	 
	    			xpp.setInput(new StringReader(xmlString));
	    			
	    			int eventType = xpp.getEventType();
	    			// text holds the latest text node seen, so each closing ResultStatus or
	    			// ResultMessage tag takes the text just before it, and an element with no text
	    			// of its own would take an earlier one.
	    			String text="";
	    			while (eventType != XmlPullParser.END_DOCUMENT) 
	    			{
	    			 String name = xpp.getName();
	    			 
	    			switch (eventType) 
	    			 {
	    			   case XmlPullParser.START_TAG:
	    				     break;
	    			   case XmlPullParser.TEXT:
	    			    	text=xpp.getText();
	    				     break;
	    			   case XmlPullParser.END_TAG:
	    			    	if(xpp.getName().equalsIgnoreCase("ResultStatus"))
	    			    	{
	    			    		status[0]=text;
	    			    	}
	    			    	if(xpp.getName().equalsIgnoreCase("ResultMessage"))
	    			    	{
	    			    		status[1]=text;
	    			    	}
	    			     break;
	    			  }
	    			eventType = xpp.next();
	    			}
	    			// A reply without ResultStatus leaves status[0] null, so parseInt throws into
	    			// the catch below, which reports ServiceDelay.
	    			if(Integer.parseInt(status[0])==SyncStatus.MealUpdatedSuccess.getValue())
					{
	    				// On success the count is written first to the user table, then to the
	    				// in-memory user, and only after that are today's meals rebuilt.
	    				UserDataSource uds=new UserDataSource(ctx);
	    				uds.open();
	    				Map<String, String> values=new HashMap<String, String>();
	    				values.put("Meals", params[0]);
	    				uds.updateUser(NutritionRxReminderApplication.user.getpkUserId(), values);
	    				NutritionRxReminderApplication.user.setMeals(Integer.parseInt(params[0]));
	    				uds.close();
	    				erasePreviousMeal();
					}
	    			
	    	    } 
	    	    catch(Exception e) 
	    	    {
	    	    	// Any network, parsing or database failure in this block reports ServiceDelay
	    	    	// with the no-internet message.
	    	    	status[0]=SyncStatus.ServiceDelay.getValueString();
					status[1]=getString(R.string.internetMessage);
	    	    	Logger.e(TAG, e);
	    	    }
				
			}
			catch(Exception e)
			{
				Logger.e(TAG, e);
			}
			return status;
		}
		protected void onPostExecute(String[] result) {
			// A screen left or rotated meanwhile took its dialog with it and has no place for
			// the message.
			if(getSherlockActivity()==null)
				return;
			prg.dismiss();
			Utils.showSyncedMessage(getSherlockActivity(), result);
			if(Integer.parseInt(result[0])==SyncStatus.MealUpdatedSuccess.getValue())
			{
				// The field is refreshed from the in-memory user, which doInBackground has already
				// updated.
				editTextCurrentMeals.setText(String.valueOf(NutritionRxReminderApplication.user.getMeals()));
			}
		}
		
		/**
		 * Deletes today's food diary, inserts new meal rows for today and broadcasts that
		 * notification times have changed. An error at any step silently skips the rest, and the
		 * source is closed in every case.
		 */
		void erasePreviousMeal()
		{
			FoodDataSource fds=new FoodDataSource(getActivity());
			try
			{
				fds.open();
				fds.deleteFoodDiary(Utils.getCurrentDateInt());
				NutritionRxReminderApplication.Instance.insertNewMeals(Utils.getCurrentDateInt());
				NutritionRxReminderApplication.Instance.
				broadcastNotificationTimeChanged();
			}
			catch(Exception e)
			{
				
			}
			finally
			{
				fds.close();
			}
		}
	}

	@Override
	public void onDialogClick(boolean isOkClicked) {
		// Only OK sends the update, using the count that the popup stored in selectedMeals.
		if(isOkClicked)
		{
			new updateMealNumberTask().execute(String.valueOf(selectedMeals));
		}
	}

	@Override
	public void onResume() {
        
        super.onPause();       
        // Checks the network each time the fragment comes back into view.
        Utils.checkNetworkConnection(getSherlockActivity());
    }
}
