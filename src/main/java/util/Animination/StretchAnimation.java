/*
 * Shrinks a view's height linearly from its height at construction time to zero over the
 * animation. Each frame writes the new height into the view's layout params and requests a layout.
 */
package util.Animination;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class StretchAnimation extends Animation {
 
    View mView;
    int mFromHeight;
    int offset;
    public StretchAnimation(View v, int _offset) {
        mView = v;
		mFromHeight = v.getHeight();
		offset = _offset;
    }
 
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	// The remaining fraction of the starting height is kept. For example, with a starting
    	// height of 200 and an interpolatedTime of 0.25, the height is 150. At the end it is 0. If
    	// the view had not been laid out when the animation was built, the starting height is 0
    	// throughout.
    	float h = mFromHeight * (1- interpolatedTime);
    	int newHeight = (int) h;
        ViewGroup.LayoutParams lparam = mView.getLayoutParams();
        lparam.height = offset;
        mView.getLayoutParams().height = newHeight;
        mView.setLayoutParams(lparam);
        mView.requestLayout();
    }
 
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
 
    /**
     * Returning true tells the animation framework that this animation changes the view's bounds.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
 
}
