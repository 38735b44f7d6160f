/*
 * Turns a list of online supplement categories into rows showing each category's name. Both the
 * row id and the tag on each row's image are the category's online id, not its position, which a
 * click handler can read to identify the category.
 */
package com.beldanex.MyNR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsalor.models.OnlineSupplementCategoryModel;

import java.util.List;

public class SupplementCategoryListAdapter extends BaseAdapter{

	 static String TAG="SupplementCategoryListAdapter";
	   
    private LayoutInflater inflater=null;
    List<OnlineSupplementCategoryModel> supplementCategoryList;
    int selectedPosition;
 
    public SupplementCategoryListAdapter(LayoutInflater _inflater,List<OnlineSupplementCategoryModel> _supplementCategoryList) {
        
        this.supplementCategoryList=_supplementCategoryList;
        
        inflater = _inflater;      
        
    }
    
    /**
     * Replaces the list by reference without notifying, so callers must call notifyDataSetChanged
     * for the ListView to redraw.
     */
    public void setList(List<OnlineSupplementCategoryModel> _supplementCategoryList){    	
    	this.supplementCategoryList = _supplementCategoryList;
    }
 
    public int getCount() {
        return supplementCategoryList.size();
    }
 
    public OnlineSupplementCategoryModel getItem(int position) {
        return supplementCategoryList.get(position);
    }
 
    /**
     * Returns fkOnlineId, so ids follow the categories themselves rather than their order in the
     * list.
     */
    public long getItemId(int position) {
       return supplementCategoryList.get(position).getfkOnlineId();
    }
     
    /**
     * A recycled row is reused, and only its name text and image tag are set again.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        OnlineSupplementCategoryModel sCategory = supplementCategoryList.get(position);
        
        if(convertView==null){
            vi = inflater.inflate(R.layout.choose_supplement_row, null);
        }
        
        TextView supplementCategoryName = (TextView)vi.findViewById(R.id.txt_SupplementCategory);        
        supplementCategoryName.setText(sCategory.getCategoryName());
        ImageView nextButton = (ImageView) vi.findViewById(R.id.img_SupplementCategory);
        nextButton.setTag(sCategory.getfkOnlineId());
        
        return vi;
    }	
}
