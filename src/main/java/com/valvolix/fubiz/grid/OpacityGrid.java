/*
 * Shows one post passed in the launching intent under "POST" as a panel over a fading backdrop.
 * The panel shows the title, an HTML description with tappable links, author and date, up to three
 * categories, and a swipeable pager of attachment images. setContentPost must fill list_img before
 * the pager adapter is created, because the adapter reads that list directly. Image taps and the
 * lightbox button open LightboxGrid, and the video button opens FullScreenVideo. The share footer
 * slides open and shut, and Facebook like results come back through the ListenerLikeFb callbacks,
 * which restore the Facebook button.
 */
package com.valvolix.fubiz.grid;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.valvolix.fubiz.MyApplication;
import com.valvolix.fubiz.R;
import com.valvolix.fubiz.Util;
import com.valvolix.fubiz.asynctask.IT_LikeFacebookRequest;
import com.valvolix.fubiz.customadapter.BaseAdapter_Menu;
import com.valvolix.fubiz.jsonobject.Attachment;
import com.valvolix.fubiz.jsonobject.Category;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.manager.Facebook;
import com.valvolix.fubiz.manager.HttpProtocol;
import com.valvolix.fubiz.manager.Twitter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************
 * This activity is displayed when you want to see details of item 
 ***************************************************************************/
public class OpacityGrid extends Activity implements IT_LikeFacebookRequest.ListenerLikeFb {
	/**
	 * Read once in onCreate and never replaced; onLikeFinished writes post_facebook on this same
	 * instance, which is the one put into later lightbox intents.
	 */
	private Post current_post;
	/**
	 * Attachment URLs in attachment order, filled once by setContentPost; the pager's page count
	 * and each page's image come from this list.
	 */
	private List<String> list_img = new ArrayList<String>();
	private Twitter twitterManager;
	private Facebook facebookManager;
	/**
	 * Each of these two codes marks a result that onActivityResult drops; any other code goes to
	 * the active Facebook session.
	 */
	private static final int REQUEST_CODE_VIDEO_GRID = 50;
	private static final int REQUEST_CODE_LIGHTBOX_GRID = 51;
	/**
	 * The footer that slides along X when sharing opens or closes.
	 */
	private RelativeLayout footerShareDetails;
	/**
	 * Made visible before the opening slide and hidden only after the closing slide has finished.
	 */
	private RelativeLayout footerShare;
	private ImageButton btn_cross_opengrid;
	/**
	 * A new animator is built on each share tap; the field keeps only the latest one.
	 */
	private ObjectAnimator animation_share_btn;
	/**
	 * Flipped only when a slide ends, so while a slide runs it still describes the state before
	 * the tap.
	 */
	private boolean isShareOpen = false;

	/************************************************************************
	* Initialize variables
	*************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.opacity_grid_view);

		footerShareDetails = (RelativeLayout) findViewById(R.id.footer_colomn);
		footerShare = (RelativeLayout) findViewById(R.id.footer_share);
		btn_cross_opengrid = (ImageButton) findViewById(R.id.btn_cross_opengrid);
		
		// Throws if the intent carries no extras, because getExtras then returns null.
		current_post = (Post) getIntent().getExtras().get("POST");

		// Runs before the adapter is built at the ViewPager step so that list_img already holds
		// every image URL.
		setContentPost(current_post);
		
		// The video area's colour depends on a static flag held by BaseAdapter_Menu.
		if(BaseAdapter_Menu.isFubizTv){
			findViewById(R.id.video_img).setBackgroundResource(R.color.fubiz_tv);
		}
		else{
			findViewById(R.id.video_img).setBackgroundResource(R.color.video_grid);
		}

		// A null, empty or whitespace-only video link collapses the video view to zero size;
		// video_click uses the same test to ignore taps.
		if (current_post.post_video == null || current_post.post_video.trim().equals("")) {
			// getting layout parameters
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.video_img).getLayoutParams();
			lp.width = 0;
			lp.height = 0;
			findViewById(R.id.video_img).setLayoutParams(lp);
		}

		twitterManager = new Twitter(this);
		facebookManager = new Facebook(this);

		// We close the activity when we click on the background 
		RelativeLayout parentview_to_close = (RelativeLayout) findViewById(R.id.parentview_to_close);
		// Tapping the dimmed backdrop closes the activity.
		parentview_to_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.parentview_to_close) // background only
					finish();
			}
		});

		// We do nothing when we click on area white but if we don't we close the activity
		RelativeLayout colomn = (RelativeLayout) findViewById(R.id.colomn);
		// The empty listener makes the panel clickable, so taps on it are consumed instead of
		// reaching the backdrop listener that finishes the activity.
		colomn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		
		// here you don't need call notifyDataSetChanged because we will use a new Adapter
		ImagePagerAdapter adapter = new ImagePagerAdapter();
		// With no attachments the adapter reports zero pages and the pager stays empty.
		viewPager.setAdapter(adapter);
		
		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator_view_pager);
		// Attached after setAdapter so the indicator reads the adapter's page count.
		circlePageIndicator.setViewPager(viewPager);
		
		
		// Also sizes and positions the panel; the panel and the cross button only become visible
		// when the fade ends.
		animateOpacity();
	}

	/************************************************************************
	* Launch the lightbox activity
	*************************************************************************/
	public void lightbox_click(View v) {
		// Carries no POSITION extra, unlike openLightbox.
		Intent intent = new Intent(this, LightboxGrid.class);
		intent.putExtra("POST", current_post);
		startActivityForResult(intent, REQUEST_CODE_LIGHTBOX_GRID);
	}
	
	/************************************************************************
	* Open the Lightbox by clicking on an image slide
	*************************************************************************/
	private void openLightbox(int position) {
		Intent intent = new Intent(this, LightboxGrid.class);
		intent.putExtra("POST", current_post);
		// The position is the tapped page's index, which equals the image's index in list_img.
		intent.putExtra("POSITION", position);
		startActivityForResult(intent, REQUEST_CODE_LIGHTBOX_GRID);
	}
	
	/***********************************************************************
	* Launch the fullscreenvideo activity
	************************************************************************/
	public void video_click(View v) {
		// A missing or blank video link makes the tap do nothing.
		if (current_post.post_video == null || current_post.post_video.trim().equals(""))
			return;
		Intent intent = new Intent(this, FullScreenVideo.class);
		intent.putExtra("VIDEO_LINK", current_post.post_video);
		startActivityForResult(intent, REQUEST_CODE_VIDEO_GRID);
	}
	
	/***********************************************************************
	* Show Share
	************************************************************************/
	public void share_button_click(final View  v) {

        // Width of footer item share
        int width_share_animation = getResources().getDimensionPixelOffset(R.dimen.width_share_animation);

        // Opening slides X from 0 to minus the dimension width, and closing slides it back from
        // there to 0. For example, with a width of 200 px, opening moves X from 0 to -200.
        if (!isShareOpen) {
            footerShare.setVisibility(View.VISIBLE);
            animation_share_btn = ObjectAnimator.ofFloat(footerShareDetails, "X", 0, -width_share_animation);
        } else {
            animation_share_btn = ObjectAnimator.ofFloat(footerShareDetails, "X", -width_share_animation, 0);
        }

        // The slide lasts 700 ms.
        animation_share_btn.setDuration(700);
        animation_share_btn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Disabling the button while the slide runs stops a second tap from starting an
                // overlapping slide before isShareOpen has flipped.
                v.setClickable(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // isShareOpen is still true here only when this slide was closing, so footerShare
                // is hidden after a closing slide and never after an opening one.
                if (isShareOpen) {
                    footerShare.setVisibility(View.INVISIBLE);
                }
                isShareOpen = !isShareOpen;
                // The button becomes tappable again only after the flag matches the new position.
                v.setClickable(true);
            }
        });
        animation_share_btn.start();
	}

    /***********************************************************************
	 * Tweet current post onclick twitter button
	 ************************************************************************/
	public void tweeter_btn_opengrid_click(View v) {
		// The current post is handed to the Twitter manager.
		twitterManager.tweet(current_post);
	}

	/***********************************************************************
	 * Share current post onclick facebook button
	 ************************************************************************/
	public void facebook_btn_opengrid_click(View v) {
		// The icon and text are swapped for a progress bar until onLikeFinished, onAlreadyLike or
		// onCancelLike restores them.
		findViewById(R.id.facebook_img_share).setVisibility(View.INVISIBLE);
		findViewById(R.id.facebook_txt_share).setVisibility(View.INVISIBLE);
		findViewById(R.id.progressbar_facebook).setVisibility(View.VISIBLE);
		facebookManager.like(current_post);
	}
	
	/***********************************************************************
	 * When the post is liked
	 ************************************************************************/
	@Override
	public void onLikeFinished(boolean like_fb) {
		findViewById(R.id.facebook_img_share).setVisibility(View.VISIBLE);
		findViewById(R.id.facebook_txt_share).setVisibility(View.VISIBLE);
		findViewById(R.id.progressbar_facebook).setVisibility(View.INVISIBLE);

		// A failed like shows a long toast; a successful one marks the in-memory post as liked.
		if (!like_fb) {
			Toast.makeText(this, getString(R.string.msg_pb_like_facebook), Toast.LENGTH_LONG).show();
		} else {
			current_post.post_facebook = 1;
		}
	}
	
	/***********************************************************************
	 * When the user hae already like current post
	 ************************************************************************/
	@Override
	public void onAlreadyLike() {
		findViewById(R.id.facebook_img_share).setVisibility(View.VISIBLE);
		findViewById(R.id.facebook_txt_share).setVisibility(View.VISIBLE);
		findViewById(R.id.progressbar_facebook).setVisibility(View.INVISIBLE);
		// Already-liked posts get a short toast and no change to the post.
		Toast.makeText(this, getString(R.string.already_like), Toast.LENGTH_SHORT).show();
	}

	/***********************************************************************
	 * If user cancel like
	 ************************************************************************/
	@Override
	public void onCancelLike() {
		findViewById(R.id.facebook_img_share).setVisibility(View.VISIBLE);
		findViewById(R.id.facebook_txt_share).setVisibility(View.VISIBLE);
		findViewById(R.id.progressbar_facebook).setVisibility(View.INVISIBLE);
	}
	
	 /***********************************************************************
	 * Listener back from fullscreenvideo 
	 ************************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass gets every result first, before any filtering.
		super.onActivityResult(requestCode, resultCode, data);

		// Results of these two activities are not passed to the facebook session
		if (requestCode == REQUEST_CODE_LIGHTBOX_GRID || requestCode == REQUEST_CODE_VIDEO_GRID)
			return;
		// Every request code other than the lightbox and video codes is forwarded to the active
		// Facebook session.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	/***********************************************************************
	 * Close the current activity
	 ************************************************************************/
	public void closeOpengrid(View v) {
		finish();
	}
	
	/*************************************************************************
	 * Launch opacity animation
	 **************************************************************************/
	private void animateOpacity() {

		final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.opacity_grid_view);
		final RelativeLayout colomn = (RelativeLayout) findViewById(R.id.colomn);

		// Set with and height of openGrid depending the type of this
		RelativeLayout.LayoutParams lp_colomn = (RelativeLayout.LayoutParams) colomn.getLayoutParams();
		// The panel's width and height come from the x and y of the opengrid_type value held by
		// the Layout singleton.
		lp_colomn.width = Layout.getInstance(this).opengrid_type.x;
		lp_colomn.height = Layout.getInstance(this).opengrid_type.y;
		colomn.setLayoutParams(lp_colomn);
		// Y_TOP gives the panel's vertical position; getInt yields 0 if the key is absent.
		colomn.setY(getIntent().getExtras().getInt("Y_TOP"));

		// Set position of btn_cross_opengrid
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the drawable's dimensions are decoded; no bitmap is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.btn_cross_opengrid, options);
		btn_cross_opengrid.setY(getIntent().getExtras().getInt("Y_TOP") - 25 - options.outHeight / 2);

		// Set width and height of header_colomn
		RelativeLayout header_colomn = (RelativeLayout) findViewById(R.id.header_colomn);
		RelativeLayout.LayoutParams lp_header_colomn = (RelativeLayout.LayoutParams) header_colomn.getLayoutParams();
		lp_header_colomn.width = Layout.getInstance(this).opengrid_header.x;
		lp_header_colomn.height = Layout.getInstance(this).opengrid_header.y;
		header_colomn.setLayoutParams(lp_header_colomn);

		// The fade goes from fully transparent to half opacity over one second.
		final Animation animation_opacity = new AlphaAnimation(0.0f, 0.5f);
		animation_opacity.setDuration(1000);
		// Without fillAfter the view would return to full opacity once the fade ended.
		animation_opacity.setFillAfter(true);

		animation_opacity.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel and cross button appear only after the fade, so they are not shown
				// while the backdrop is still fading.
				colomn.setVisibility(View.VISIBLE);
				btn_cross_opengrid.setVisibility(View.VISIBLE);

			}
		});

		// The fade is applied to the whole opacity_grid_view layout.
		relativeLayout.startAnimation(animation_opacity);

	}
	
	/*************************************************************************
	 * Set title and content to current post 
	 **************************************************************************/
	private void setContentPost(Post post) {
		TextView title_post = (TextView) findViewById(R.id.title_post);
		TextView description_post = (TextView) findViewById(R.id.description_post);
		TextView author_name = (TextView) findViewById(R.id.author_name);
		TextView post_date = (TextView) findViewById(R.id.author_date);
		TextView category1 = (TextView) findViewById(R.id.category1);
		TextView category2 = (TextView) findViewById(R.id.category2);
		TextView category3 = (TextView) findViewById(R.id.category3);
		// All three category labels start hidden and are revealed one by one as slots are filled,
		// so a post with fewer categories leaves the remaining labels hidden.
		category1.setVisibility(View.INVISIBLE);
		category2.setVisibility(View.INVISIBLE);
		category3.setVisibility(View.INVISIBLE);
		int index_category = 0;

		// A null attachment list would throw here, because an enhanced for loop dereferences it.
		for (Attachment attachment : post.post_attachments) {
			list_img.add(attachment.attachment_url);
		}
		// ****************************************************
		// ****************SET TITLE***************************
		// ****************************************************

		title_post.setText(MyApplication.getLangForKey(post.post_title_fr, post.post_title_en));
		// ****************************************************
		// *************SET DESCRIPTION POST*******************
		// ****************************************************

		description_post.setText(Html.fromHtml(MyApplication.getLangForKey(post.post_content_fr, post.post_content_en) + "<br />"));
		// LinkMovementMethod makes the links produced by Html.fromHtml respond to taps; the
		// appended "<br />" adds a trailing line break.
		description_post.setMovementMethod(LinkMovementMethod.getInstance());
		description_post.setLinksClickable(true);
		description_post.setLinkTextColor(getResources().getColor(R.color.pink));

		// ****************************************************
		// **********SET NAME AND DATE POST*******************
		// |****************************************************

		if (post.post_author != null && post.post_modified != null) {
			// Author and date are set only when both are present; otherwise the labels keep their
			// layout text.
			author_name.setText(post.post_author);
			// The formatted date is prefixed with the R.string.the text and a space.
			post_date.setText(getString(R.string.the) + " " + Util.longDate(post.post_modified));

		}

		// ****************************************************
		// ***************SET CATEGORIES POST******************
		// ****************************************************

		for (Category categorie : post.post_categories) {
			// Null entries are skipped without using a slot, and entries after the third are
			// ignored. For example, [null, A, B, C, D] puts A, B and C in slots one to three and
			// drops D.
			if (categorie != null) {
				if (index_category == 0) {
					category1.setText(categorie.category_title);
					category1.setVisibility(View.VISIBLE);
				} else if (index_category == 1) {
					category2.setText(categorie.category_title);
					category2.setVisibility(View.VISIBLE);
				} else if (index_category == 2) {
					category3.setText(categorie.category_title);
					category3.setVisibility(View.VISIBLE);
				}
				// The index advances only for non-null categories.
				index_category++;
			}
		}

	}

	// Analytics
	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and is stopped in onStop, matching the activity's visible
		// lifetime.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**************************************************************************************
	 * Class PagerAdapter to load images
	 **************************************************************************************/
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count is the number of attachment URLs collected by setContentPost.
			return list_img.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Context context = OpacityGrid.this;
			ImageView imageView = new ImageView(context);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured per page, so each image opens the lightbox at its own
					// index.
					openLightbox(position);
				}
			});
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The new view is inserted at child index 0 of the pager.
			container.addView(imageView, 0);
		
			// The URL at this page's index is loaded into the view through the shared HttpProtocol
			// instance, using the pager cache display options.
			HttpProtocol.getInstance().universalLoad(list_img.get(position), imageView, MyApplication.displayImageOptionsCache_viewPager, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the ImageView that instantiateItem returned for this page.
			container.removeView((ImageView) object);
		}
	}
}
