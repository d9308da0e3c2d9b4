/*
 * Gallery that gives each child a 3D-looking matrix transform based on how far its center lies
 * from the gallery's center. Every constructor enables static transformations so
 * getChildStaticTransformation runs for each child; it computes an offset clamped to -1..1, and
 * transformViewRoom turns that into a Camera matrix that shifts the child sideways and pushes it
 * back in depth. A single tap also runs onDown after the normal tap handling, and the tap's result
 * is returned.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class GalleryView extends Gallery {
    
    public GalleryView(Context context) {  
        super(context);      
        setStaticTransformationsEnabled(true);  
    }   
        
    public GalleryView(Context context, AttributeSet attrs) {       
        super(context, attrs);   
        setStaticTransformationsEnabled(true);  
    }  
        
    public GalleryView(Context context, AttributeSet attrs, int defStyle) {   
            super(context, attrs, defStyle);  
            setStaticTransformationsEnabled(true);  
    }  
        
    @Override  
    public boolean onSingleTapUp(MotionEvent e) {          
            boolean handled = super.onSingleTapUp(e);   
            onDown(e);    
            return handled;  
    } 
    
    @Override  
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
    		super.onSizeChanged (w, h, oldw, oldh);  
    }

    @Override   
    protected boolean getChildStaticTransformation(View child, Transformation trans) {      
            trans.clear();   
            // Matrix type applies only the matrix; alpha is left unchanged.
            trans.setTransformationType(Transformation.TYPE_MATRIX);  
                
            // 获取到当前child的在Gallery所占的百分比  
            float offset = calculateOffsetOfCenter(child);   
            transformViewRoom(child, trans, offset);      
            return true;  
    }   
    
    protected int getCenterOfCoverflow() { 
		// Center of the content area: width 500 with 20 padding on each side gives (460 >> 1) + 20
		// = 250.
		return ((getWidth() - getPaddingLeft() - getPaddingRight()) >> 1) + getPaddingLeft(); 
    }
    protected int getCenterOfView(View view) { 
    	return view.getLeft() + (view.getWidth() >> 1); 
    }
    
    // 计算中心点的百分比  
    protected float calculateOffsetOfCenter(View view) {  
            // 参考Coverflow的中心点  
            int pCenter = getCenterOfCoverflow();  
            // 获取child的中心点  
            int cCenter = getCenterOfView(view);  
                
            // Distance in units of the center coordinate: with pCenter 250, a child centered at
            // 375 gives 0.5, and one at 600 gives 1.4, clamped to 1.
            float offset = (cCenter - pCenter) / (pCenter * 1.0f);  
                
            return Math.max(Math.min(offset, 1.0f), -1.0f);  
    }
    
    private Camera mCamera = new Camera();
    
    void transformViewRoom(View child, Transformation t, float race) { 
    	Camera mCamera = new Camera();
        mCamera.save();   
        final Matrix matrix = t.getMatrix();   
        final int height = child.getMeasuredHeight();   
        final int width = child.getMeasuredWidth();   
        // At race 1 the child moves 50 left and 200 back in depth; at race 0 it is not moved.
        mCamera.translate(-race*50f, 0, Math.abs(race)*200f);      
        mCamera.getMatrix(matrix);      
        // Translating by half the size before and after makes the camera transform act about the
        // child's center instead of its top-left corner.
        matrix.preTranslate(-(width>>1), -(height>>1));   
        matrix.postTranslate((width>>1), (height>>1));   
        // Pairs with save above to drop the camera translation.
        mCamera.restore();
	}
}
