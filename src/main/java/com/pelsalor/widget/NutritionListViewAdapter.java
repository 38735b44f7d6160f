package com.pelsalor.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * A {@link BaseAdapter} which decorates list views to provide the section header functionality.
 */
public abstract class NutritionListViewAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public static final String TAG = NutritionListView.class.getSimpleName();

    /**
     * States returned by getPinnedHeaderState for the current first visible position.
     */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;
	/**
	 * Current page number. Only resetPage and nextPage change it; requesting a page does not
	 * advance it, so nextPage has to be called once a page has loaded.
	 */
	int page = 1;
	int initialPage=1;
	HasMorePagesListener hasMorePagesListener;
	/**
	 * Off until notifyMayHaveMorePages is called; while off, reaching the last row requests
	 * nothing.
	 */
	boolean automaticNextPageLoading = false;
	public static interface HasMorePagesListener{
		public void mayHaveMorePages();
		public void noMorePages();
	}
	
	/**
	 * Target for forwarded item clicks; when null, clicks are dropped.
	 */
	AdapterView.OnItemClickListener listner;

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(listner!=null){
			listner.onItemClick(parent, v, position, id);
		}
		

	}

	void setHasMorePagesListener(HasMorePagesListener hasMorePagesListener){
		this.hasMorePagesListener = hasMorePagesListener;
	}
	
	public void setOnItemClickListner(AdapterView.OnItemClickListener linkedListner){
		this.listner = linkedListner;
	}

    /**
     * <p>This method controls how the "pinned header" view should change based on what the current
     * first visible item in the list is. The following values can be returned:</p>
     *  <ul>
     *      <li><code>PINNED_HEADER_GONE</code>: This return state prevents your pinned header view from showing.
     *  You will want to return this state when you're at the 0th position in your list because
     *  otherwise your pinned header view will overlap the existing header view that the {@link ListView}
     *  shows (note that if this first real item in your list has a header view, it will have
     *  it's view type as defined by {@link #getItemViewType(int)}). Once you get past position 0,
     *  you will want to return <code>PINNED_HEADER_VISIBLE</code> (or <code>PINNED_HEADER_PUSHED_UP</code>).</li>
     *
     *      <li><code>PINNED_HEADER_VISIBLE</code>: This return state makes your pinned header view visible and at
     *  the top of the list. Typically, this is the result you will want to return for most
     *  positions in your list. The only time you want to return something different (i.e.
     *  <code>PINNED_HEADER_PUSHED_UP</code>) is if you're currently on an item that has a
     *  header directly below it.</li>
     *
     *      <li><code>PINNED_HEADER_PUSHED_UP</code>: This return state pushes the header up based on the height
     *  of the header view. This makes it look like the header associated with the actual
     *  list view item being shown is pushing it out of the way.</li>
     *  </ul>
     *
     * <p>Below is a diagram to help demonstrate when the different states should be returned.</p>
     * <p>Note the double lines in the list represent section breaks.</p>

     * <pre>
     * _ ___________
     * | Section 1 | Item 1
     * | Item 2
     * Return PINNED_HEADER_VISIBLE
     * Reason: Still within Section 1's bounds.
     * ___________
     * | | Item 4
     * Return PINNED_HEADER_PUSHED_UP
     * Reason: We want Section 1's header to start being pushed up by Section 2's header.
     * ___________
     * | Section 2 | Item 1
     * Return PINNED_HEADER_VISIBLE
     * Reason: Nothing special about this position. A lot of times you will return
     * VISIBLE.
     * ___________
     * | | Item 4
     * Return PINNED_HEADER_VISIBLE
     * Reason: Nothing special about this position. A lot of times you will return
     * VISIBLE.
     * ___________
     * | Section 3 | Item 1
     * Return PINNED_HEADER_PUSHED_UP Reason: We want Section 2's header to start being pushed
     * | Item 2                           up by Section 3's header.
     * _ Item 3
     * </pre>
     *
     * @param position the current first visible item in the list or <code>AbsListView.OnScrollListener.SCROLL_STATE_IDLE</code>
     * @return the pinned header state
     */
    public int getPinnedHeaderState(int position) {
        // A negative position or an empty adapter hides the pinned header.
        if (position < 0 || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        int section = getSectionForPosition(position);
        // -1 means there is no next section. Example: section 0 covers positions 0 to 3 and
        // section 1 starts at 4, so at position 3 the header is pushed up, and at 0 to 2 it stays
        // visible.
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }
    
    /**
     * This method allows you to configure a pinned header view based on its position.
     * @param header1 - pinned header view
     * @param position - current position 
     * @param alpha - state of transition between two section headers
     */
    abstract public void configurePinnedHeader(View header1, int position, int alpha) ;

    /**
     * Must return -1 for a section past the last one, since getPinnedHeaderState treats -1 as "no
     * next section".
     */
    abstract public int getPositionForSection(int section);

	public void setInitialPage(int initialPage) {
		this.initialPage = initialPage;
	}

	public void resetPage(){
		page = initialPage;
	}
	
	public void nextPage(){
		page++;
	}
	
	/**
	 * Left empty; the header is driven only by scroll positions in onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	 // Only a NutritionListView gets its header updated, and only if this adapter is also
    	 // registered as the list's scroll listener.
    	 if (view instanceof NutritionListView) {
             ((NutritionListView) view).configureHeaderView(firstVisibleItem);
         }
    }

    @Override
    public abstract Object[] getSections();


    /**
     * <p>This is where you will populate your section header view with relevant information about
     * that section (e.g. section title). Remember though that this view is NOT the view that
     * is seen when your list is actually scrolling. You will populate that view separately
     * in <code>configurePinnedHeader()</code>. This should be only for the "box" that
     * separates the different sections in your list (much like Contacts does with the dark gray
     * box with the letters "A", "B", "C", etc.).</p>
     *
     * <p>See the docs for {@link #getAmazingView(int, View, ViewGroup)} for important information
     * about letting Android recycling views for you.</p>
     *
     * @param view - the section header view that needs to display the section data
     * @param position - the position of the list item
     * @param displaySectionHeader - whether the item is the first one of its section
     */
    protected abstract void bindSectionHeader(View view, int position,boolean displaySectionHeader);

    /**
     * This is where you will create both your header view and item view objects.
     * <p>
     * <strong>Be sure to use the convertView parameter!</strong> This will let Android
     * reuse your views as your ListView scrolls.
     * <p>
     * <strong>This is not perfect</strong> (i.e. recycling views in this framework).
     * What I would really like to do is pass any convertView given to {@link #getView(int, View, ViewGroup)}
     * that is of type VIEW_TYPE_ITEM to this <code>getAmazingView()</code> method.
     * Unfortunately, Android only keeps track of the last recycled view overall and NOT
     * based on view type. As a result, you are still solely responsible for deciding if
     * that view should be used, casting it to the right type, and using it - just like
     * the normal {@link BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)}
     * method.
     *
     * @param position - the position of the ListView item we want
     * @param convertView - a recycled object that we _could_ potentially use based on
     * the view's type.
     * @param parent - the {@link android.view.ViewGroup} parent object of our view
     * @return Your view of choice
     */
    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);
    public abstract int getSectionForPosition(int position);

    /**
     * Final so every row, whatever getAmazingView returns, gets its section header bound and can
     * trigger the next page.
     */
    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
    	View res = getAmazingView(position,convertView,parent);
    	// Rendering the last row asks for page + 1. With page 1 that is page 2, and since page is
    	// not advanced here, every redraw of the last row asks for page 2 again until nextPage is
    	// called.
    	if(position == getCount()-1 && automaticNextPageLoading){
    		onNextPageRequested(page+1);
    	}
        int section = getSectionForPosition(position);
        // displaySectionHeader is true only for the first position of each section.
        bindSectionHeader(res, position, getPositionForSection(section) == position);
		return res;
	}

	/**
	 * Receives the number of the page wanted, one past the current page.
	 */
	protected abstract void onNextPageRequested(int page);

	/**
	 * Stops automatic loading before telling the listener, so no further last-row requests are
	 * made.
	 */
	public void notifyNoMorePages() {
		automaticNextPageLoading = false;
		if(hasMorePagesListener != null)
			hasMorePagesListener.noMorePages();
	}
	
	/**
	 * Turns automatic loading from the last row back on and tells the listener, if one is set.
	 */
	public void notifyMayHaveMorePages() {
		automaticNextPageLoading = true;
		if(hasMorePagesListener != null)
			hasMorePagesListener.mayHaveMorePages();
	}
}
