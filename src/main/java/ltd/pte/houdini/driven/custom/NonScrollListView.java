/*
 * A ListView that reports its full content height instead of scrolling, so it can sit inside
 * another scrolling container and show every row.
 */
package ltd.pte.houdini.driven.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {
	
	public NonScrollListView(Context context) {
		super(context);
	}
	
	public NonScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
		public NonScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Measure with an unbounded height so every row is laid out
		int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		
		super.onMeasure(widthMeasureSpec, heightSpec);
		
		ViewGroup.LayoutParams params = getLayoutParams();
		// Writing the measured height back into the layout params fixes the view at the height of
		// all rows.
		params.height = getMeasuredHeight();
	}
}
