/*
 * Slides a screen's header in from the top and, for tracks that have a footer, the footer in from
 * the bottom, using the slide_in_top and slide_in_bottom animation resources. Each view gets its
 * own end listener, which clears its animation, redraws it and leaves it VISIBLE. The track number
 * chooses whether a footer animates and which view types the casts expect.
 */
package com.dalnevia.forgetpassword.utility;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalnevia.forgetpassword.R;

/**
 * The listener methods implemented here are empty; animationOnStart is static and attaches its own
 * anonymous listeners instead.
 */
public class HeaderFooterAnimation implements Animation.AnimationListener
{	
	public static enum activity {HOME, ADD_FIELD, CHANGE_CODE, UPDATE_ACCOUNT, HELP, QUICK_START };
	
	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation){
	}
	public static void animationOnStart(final Context context, final View mHeader, final View mFooter, int track) {
			// Each end listener keeps its own call's view, so a second call before the first
			// animation ends leaves the first call's views alone.
			View headerView = null, footerView = null;

			// Track 0 expects a Button footer, 1 to 3 a LinearLayout footer, and 4 and 5 no
			// footer. A mismatched type throws ClassCastException, and any other value animates the
			// header alone.
			switch(track) 
			{
			case 0:
				headerView = (LinearLayout) mHeader;
				footerView = (Button) mFooter;
				break;
			case 1:
				headerView = (LinearLayout) mHeader;
				footerView = (LinearLayout) mFooter;
				break;
			case 2:
				headerView = (LinearLayout) mHeader;
				footerView = (LinearLayout) mFooter;
				break;
			case 3:
				headerView = (LinearLayout) mHeader;
				footerView = (LinearLayout) mFooter;
				break;
			case 4:
				headerView = mHeader;
				footerView = null;
				break;
			case 5:
				headerView = mHeader;
				footerView = null;
				break;
			}
			// Both animations are loaded on every call, even when the track has no footer.
			Animation top_anim, bottom_anim;
			top_anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
			bottom_anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
			
			top_anim.setAnimationListener(new Animation.AnimationListener(){

				// Clearing the animation and setting VISIBLE keeps the header shown after the
				// slide finishes.
				public void onAnimationEnd(Animation animation) {
					mHeader.clearAnimation();
		            mHeader.invalidate();
		            mHeader.setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			// footerView only decides whether the footer animates; the animation runs on mFooter
			// itself. Tracks 4, 5 and any unlisted value leave the footer untouched.
			if(footerView != null) {
				bottom_anim.setAnimationListener(new Animation.AnimationListener(){

					public void onAnimationEnd(Animation animation) {
						mFooter.clearAnimation();
						mFooter.invalidate();
						mFooter.setVisibility(View.VISIBLE);
					}
					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});
				mFooter.startAnimation(bottom_anim);
			}
			// The header starts after the footer, so on two-view tracks both slide in together.
			mHeader.startAnimation(top_anim);
		}
	}
