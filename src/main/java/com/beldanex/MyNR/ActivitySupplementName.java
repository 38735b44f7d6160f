/*
 * Shows the supplements of one category and returns the tapped supplement's name to the caller.
 * The "ID" extra of the launching intent selects the category for a background query. The
 * "SupplementCategoryName" extra sets the header title. Without "ID" no query runs and the list
 * stays empty. A tap puts the name under ActivitySupplementCategory.SELECTED_SUPPLEMENT_NAME with
 * RESULT_OK and finishes, and the category screen passes it further back.
 */
package com.beldanex.MyNR;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsalor.dbhelper.OnlineSupplementDataSource;
import com.pelsalor.models.OnlineSupplementModel;

import java.util.ArrayList;
import java.util.List;

public class ActivitySupplementName extends SherlockFragmentActivity {

	ListView lvSupplementName;
	SupplementNamesListAdapter adapterSupplementNames;
	List<OnlineSupplementModel> lst;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplement_names);
		ActionBar actionBar =getSupportActionBar();
		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_activity_header);
		
		actionBar.getCustomView();
		TextView headerTitle=(TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
		
		ImageView imageBtnActionSave =(ImageView)actionBar.getCustomView().findViewById(R.id.imageBtnAction);
		ImageView imageBtnActionClose =  (ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnIndicator);
		
		// The save action in the shared header layout is hidden here; only the close indicator is
		// wired.
		imageBtnActionSave.setVisibility(View.GONE);
		
		lst= new ArrayList<OnlineSupplementModel>();
		
		lvSupplementName=(ListView) findViewById(R.id.list);
		adapterSupplementNames= new SupplementNamesListAdapter(getLayoutInflater(),lst);
		lvSupplementName.setAdapter(adapterSupplementNames);
		
		
		lvSupplementName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
				// Position indexes lst, which the loader task replaced with the same list it
				// passed to the adapter, so rows and entries line up.
				String selectedSupplementName=lst.get(position).getSupplementName();
					Intent iReturn=new Intent();
					iReturn.putExtra(ActivitySupplementCategory.SELECTED_SUPPLEMENT_NAME, selectedSupplementName);
					setResult(RESULT_OK,iReturn);
					finish();
				}catch (Exception e) {
					
				}
			}
		});
		
		Bundle extra=getIntent().getExtras();
		if(extra !=null)
		{
			if(extra.containsKey("ID"))
			{
				int suppCategoryId=extra.getInt("ID");
				// The two extras are read independently, so either one may be present without the
				// other.
				new getSupplementNamesTask().execute(suppCategoryId);
			}
			if(extra.containsKey("SupplementCategoryName"))
			{
				String supplementCategoryName=extra.getString("SupplementCategoryName");
				headerTitle.setText(supplementCategoryName);
			}
		}
		imageBtnActionClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	
	class getSupplementNamesTask extends AsyncTask<Integer, Integer, List<OnlineSupplementModel>>{

		@Override
		protected List<OnlineSupplementModel> doInBackground(Integer... params) {
			OnlineSupplementDataSource osds =new OnlineSupplementDataSource(getApplicationContext());
			try {
				osds.open();
				// The query result replaces lst on the worker thread. If opening or the query
				// throws, lst keeps its previous list, and that list is returned instead.
				lst=osds.getOnlineSupplementNames(params[0]);
				osds.close();
				return lst;
			} catch (Exception e) {
				
			}
			finally
			{
				if(osds.isOpen)
					osds.close();
			}
			return lst;
		}
		@Override
		protected void onPostExecute(List<OnlineSupplementModel> result) {
			
			// A null or empty result leaves the adapter on its initial empty list.
			if(result !=null && result.size() > 0)
			{
				adapterSupplementNames.setList(result);
				adapterSupplementNames.notifyDataSetChanged();
			}
				
		}
	}
}
