/*
 * Lists supplement categories read from the local online-supplement data source, plus an appended
 * "Custom" entry, so the user can drill down to a supplement name. onCreate gives the adapter an
 * empty backing list. A background task then queries the categories and swaps them into the
 * adapter. Tapping a category opens ActivitySupplementName, and an item id of -1 opens
 * ActivityAddCustomSupplement; both are started for a result. A RESULT_OK reply has its supplement
 * name forwarded to this activity's own caller before it finishes.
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
import com.pelsalor.models.OnlineSupplementCategoryModel;

import java.util.ArrayList;
import java.util.List;

public class ActivitySupplementCategory extends SherlockFragmentActivity {

	/**
	 * Extra key under which the chosen supplement name travels back through each screen in the
	 * selection chain; ActivitySupplementName writes under the same key.
	 */
	public static String SELECTED_SUPPLEMENT_NAME="ActivitySupplementCategory.SelectedFoodName";
	public static int REQUEST_CODE= 12;
	
	ListView lvSupplementCategory;
	SupplementCategoryListAdapter adapterSCategory;
	
	/**
	 * Shared by the click handler and the loader task. The task reassigns it on its worker thread,
	 * so lst.get(position) indexes the same list that is later handed to the adapter.
	 */
	List<OnlineSupplementCategoryModel> lst=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_choose_supplement);
		lvSupplementCategory=(ListView) findViewById(R.id.list);
		
		ActionBar actionBar =getSupportActionBar();
		lst= new ArrayList<OnlineSupplementCategoryModel>();
		adapterSCategory=new SupplementCategoryListAdapter(getLayoutInflater(), lst);
		
		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_activity_header);
		
		actionBar.getCustomView();
		TextView txtHeader=(TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
		txtHeader.setText("Supplement category");
		
		ImageView imageBtnActionClose =  (ImageView) actionBar.getCustomView().findViewById(R.id.imageBtnIndicator);
		imageBtnActionClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				finish();
			}
			
		});
		lvSupplementCategory.setAdapter(adapterSCategory);
		lvSupplementCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
				// A row whose item id is -1 opens the custom-supplement screen instead of a
				// category list; the loader gives the appended "Custom" entry -1 as its online id.
				if(id !=-1)
				{
					Intent intent= new Intent(getApplicationContext(), ActivitySupplementName.class);
					intent.putExtra("ID", (int)id);
					intent.putExtra("SupplementCategoryName", lst.get(position).getCategoryName());
					// The category id and name go to the names screen, which uses the id for its
					// query and the name for its header title.
					startActivityForResult(intent, REQUEST_CODE);
				}
				else
				{
					Intent intent= new Intent(getApplicationContext(), ActivityAddCustomSupplement.class);
					startActivityForResult(intent, REQUEST_CODE);
				}
				
				}catch (Exception e) {
					
				}
			}
		});
		new getSupplementCategoryTask().execute(0);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as RESULT_CANCELED from a back press in the child, leaves
        // this screen open.
        if (resultCode == RESULT_OK) {
            String selectedSupplementName = data.getStringExtra(SELECTED_SUPPLEMENT_NAME);
            Intent iReturn=new Intent();
    		iReturn.putExtra(SELECTED_SUPPLEMENT_NAME, selectedSupplementName);
    		setResult(RESULT_OK,iReturn);
    		finish();	
        }
    }
	
	class getSupplementCategoryTask extends AsyncTask<Integer, Integer, List<OnlineSupplementCategoryModel>> {

		@Override
		protected List<OnlineSupplementCategoryModel> doInBackground(Integer... params) {
			
			OnlineSupplementDataSource osds=new OnlineSupplementDataSource(getApplicationContext());
			try {
				osds.open();
				lst=osds.getOnlineSupplementCategory();
				//For adding custom option into list.
				osds.close();
				// The entry is appended after the query, so when the query succeeds "Custom" is
				// the last row.
				OnlineSupplementCategoryModel oscmObj= new OnlineSupplementCategoryModel();
				oscmObj.setCategoryName("Custom");
				oscmObj.setfkOnlineId(-1);
				lst.add(oscmObj);
				return lst;
			} catch (Exception e) {
				
			} finally {
				if (osds.isOpen)
					osds.close();
			}
			return lst;
		}

		@Override
		protected void onPostExecute(List<OnlineSupplementCategoryModel> result) {
			
			if(result !=null && result.size()>0)
			{
				adapterSCategory.setList(result);
				adapterSCategory.notifyDataSetChanged();
			}
		}
	}
	
}
