/*
 * A view group that fits each visible child inside its own padded area while keeping the child's
 * content aspect ratio, then centers it. onMeasure takes the group's resolved size and lets each
 * child measure freely. onLayout then compares each child's measured content shape with the
 * available shape, fills the tighter axis and centers the box along the other.
 */
package ibz.techconsulting.android.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FitCenterFrameLayout extends ViewGroup {

	public FitCenterFrameLayout(Context context, AttributeSet attrs)  {
		super(context, attrs);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r,
		    int b) {
		
		final int count = getChildCount();
		/* computed the real size of the ViewGroup */
		
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();
		
		final int width = r-l;
		final int height = b-t;
		
		// can go inside frame
		
		final int childTop = paddingTop;
		final int childLeft = paddingLeft;
		final int childRight = width - paddingRight;
		final int childBottom = height - paddingBottom;
		
		final int childWidth = childRight - childLeft;
		final int childHeight = childBottom - childTop;
		
		// Each visible child gets the whole area to itself, so several children overlap; GONE
		// children are not placed at all.
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			
		   if (child.getVisibility() != GONE) {
			   
			   int fill_childWidth = child.getMeasuredWidth() - 
					  child.getPaddingLeft() - child.getPaddingRight();	
				  
			   int fill_childHeight = child.getMeasuredHeight()
					  - child.getPaddingTop() - child.getPaddingBottom();
				  
			   int factor_childWidth = childWidth - child.getPaddingLeft()
				  	- child.getPaddingRight();
				  		  
			   int factor_childHeight = childHeight - child.getPaddingTop()
				  	- child.getPaddingBottom();
			   
			   // Compares aspect ratios by cross-multiplying to avoid fractions. Example: area
			   // 400x200, content 100x100, no child padding. Since 400*100 > 200*100, the height
			   // fills 200 and the width scales to 200*100/100 = 200, so the box sits 100 in from
			   // each side.
			   if (factor_childWidth*fill_childHeight > factor_childHeight*fill_childWidth) { // width increased
			   
				   final int new_fill_childWidth = factor_childHeight*fill_childWidth/
						   				fill_childHeight;
				   final int boxWidth = new_fill_childWidth + 
						   					child.getPaddingLeft() + child.getPaddingRight();
				   // center horizontally
				   final int left = paddingLeft + (childWidth - boxWidth) / 2;
					
					final int top = paddingTop;
					final int right = childRight - (childWidth - boxWidth) / 2;
					final int bottom = height - paddingBottom;
					child.layout(left, top, right, bottom);
			   } else {
				   // Content of no size at all gets a box of no height, not a division by zero.
				   final int new_fill_childHeight = fill_childWidth == 0 ? 0 : factor_childWidth*fill_childHeight/
							fill_childWidth;
				   final int boxHeight = new_fill_childHeight + 
						   					child.getPaddingTop() + child.getPaddingBottom(); 
				   final int left = paddingLeft;
				   final int right = width - paddingRight;
				   
				   // center vertically
				   final int top = paddingTop + (childHeight - boxHeight) / 2;
				   // Equals top plus boxHeight up to rounding. For example, childHeight 300 and
				   // boxHeight 100 give top paddingTop+100 and bottom paddingTop+200.
				   final int bottom = (boxHeight + childHeight) / 2 + paddingTop;

					child.layout(left, top, right, bottom);
			   }
		   }
		}
		}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		
		// UNSPECIFIED lets each child report its natural size, which onLayout treats as the shape
		// to preserve; the group's size is passed only as a hint.
		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
		
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
	}
}
