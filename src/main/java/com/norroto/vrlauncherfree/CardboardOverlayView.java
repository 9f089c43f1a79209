/*
 * Draws a side-by-side overlay for a stereo viewer: a horizontal layout holds two equal-width eye
 * views, and the private setters pass every change to both, so the left and right eye show the
 * same reticle, text and icon. Each eye view places the reticle near its centre, shifted by an
 * opposite depth offset per eye, and lays the text across the top. Each toast call cancels any
 * pending hide, sets and shows the text, then posts a hide for 5.5 seconds later on the shared
 * handler. When a long enough ad unit id is given, a banner is added, and its load results also
 * trigger toast messages.
 */
package com.norroto.vrlauncherfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Stereo overlay drawn over the scene: one view per eye showing a reticle and 3D toast text,
 * plus an optional banner ad.
 */
public class CardboardOverlayView extends FrameLayout {
    private boolean waitingShowing = false;
    /**
     * Created on the thread that builds the view, so the delayed hide runs on that thread's
     * looper; the same instance both posts and cancels it.
     */
    private Handler handler = new Handler();
    private AdView mAdView = null;
    /**
     * Counts successful banner loads; the second load takes the banner off screen (see
     * onAdLoaded).
     */
    private int adViewCount = 0;
    /**
     * One shared hide task, so removeCallbacks can cancel a pending hide before a new toast posts
     * it again.
     */
    private Runnable runnableHideToast = new Runnable() {
        @Override
        public void run() {
            leftView.hideTextView();
            rightView.hideTextView();
        }
    };
  private final CardboardOverlayEyeView leftView;
  public final  CardboardOverlayEyeView rightView;

  /**
   * Builds the side-by-side eye views and shows ads when a valid ad unit id is given.
   *
   * @param context  Context used to create the child views.
   * @param attrs    View attributes passed on to the child views.
   * @param adUnitID Ad unit id; ads are only shown when it is longer than 10 characters.
   */
  public CardboardOverlayView(Context context, AttributeSet attrs,String adUnitID) {
  super(context, attrs);

  LinearLayout bino = new LinearLayout(context);
  bino.setOrientation(LinearLayout.HORIZONTAL);
  // Weight 1 on both eye views splits the row evenly; one params object is shared by both eyes, so
  // a change to it affects both.
  LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT,1f);
  bino.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
  params.setMargins(0, 0, 0, 0);

  leftView = new CardboardOverlayEyeView(context, attrs);
  leftView.setLayoutParams(params);
  bino.addView(leftView);
  rightView = new CardboardOverlayEyeView(context, attrs);
  rightView.setLayoutParams(params);
  bino.addView(rightView);
  addView(bino);
  // Opposite offsets per eye: with 0.01, the left reticle moves right and the right one moves left
  // (see onLayout).
  setDepthOffset(0.01f);
  setColor(Color.rgb(150, 255, 180));
  this.setVisibility(View.VISIBLE);
  fadeAnimation = new AlphaAnimation(1f, 0f);
  fadeAnimation.setDuration(500);
  // adUnitID must not be null; the activity passes "0" when the paid app is installed, whose
  // length of 1 skips ads.
  if(adUnitID.length()>10){
  	showAds(context, adUnitID);
  }
}
  /**
   * Only the first call creates and loads a banner; later calls do nothing while mAdView is set,
   * which stays true even after the banner is removed.
   */
  public void showAds(Context appContext,String adUnitid){
      if(mAdView==null) {
          mAdView = new AdView(appContext);
          mAdView.setAdSize(AdSize.BANNER);
          mAdView.setAdUnitId(adUnitid);
          RelativeLayout.LayoutParams adViewParams =
                  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                          RelativeLayout.LayoutParams.WRAP_CONTENT);
          adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          adViewParams.addRule(RelativeLayout.ALIGN_PARENT_END);
          addView(mAdView, adViewParams);
          AdRequest adRequest = new AdRequest.Builder().build();
          mAdView.loadAd(adRequest);
          mAdView.setAdListener(new AdListener() {
              @Override
              public void onAdFailedToLoad(int i) {
                  Log.e("VR LAUNCHER", "AD ERROR: " + i);
                  // A failed load shows the purchase notice in place of the banner.
                  show3DToast("You are using a free version of VR 3D Launcher, consider purchasing the paid version from Google Play", R.mipmap.ic_launcher);
                  super.onAdFailedToLoad(i);
              }

              @Override
              public void onAdLoaded() {
                  Log.e("VR LAUNCHER", "AD LOADDED: SUCCESS");
                  // The first load shows the free-use notice; on the second load (adViewCount 2)
                  // the banner is removed and gaze help is shown instead. Any other count shows
                  // the free-use notice.
                  adViewCount++;
                  if(adViewCount==2) {
                      removeView(mAdView);
                      show3DToast("Short gazes stop rotation\nLong gazes open the app\n\n" +
                                      "If you look at " +
                                      "the globe in the back of the scene it will rotate through wallpapers"
                              , R.mipmap.ic_launcher);
                  }else{
                      show3DToast("\n\nThis app is FREE to use and distribute\n" +
                                      "You will only see one ad per session"
                              , R.mipmap.ic_launcher);
                  }
                  super.onAdLoaded();
              }
          });
      }
  }
  /**
   * Displays a short text 3d over the current scene.
   *
   * @param text     String to be displayed
   * @param textIcon Optional icon to be displayed along with the text
   */
  public void show3DToast(String text, Drawable textIcon) {
    //disable to toast timeout
      handler.removeCallbacks(runnableHideToast);
    // Set data in the views.
    setText(text);
    // Full opacity undoes any alpha left by an earlier setTextAlpha call.
    setTextAlpha(1);
    show3DToast();
    setTextIcon(textIcon);
    // Posts the 5.5-second hide; since the pending one was removed above, repeated toasts each get
    // the full delay from the latest call.
    hide3DToast();
  }
    /**
     * Same sequence as the single-icon version, but the icons go around the text; left, top and
     * bottom must be BitmapDrawable or null, since the eye view scales them by casting.
     */
    public void show3DToast(String text, Drawable textIconLeft,Drawable textIconRight,Drawable textIconTop,Drawable textIconBottom) {
        //disable to toast timeout
        handler.removeCallbacks(runnableHideToast);
        // Set data in the views.
        setText(text);
        setTextAlpha(1);
        show3DToast();
        setTextIcon(textIconLeft,textIconRight,textIconTop,textIconBottom);
        hide3DToast();
    }
  /**
   * Resource-id variant; the icon goes above the text, and an id of 0 clears it.
   */
  public void show3DToast(String text, Integer id) {
    //disable to toast timeout
      handler.removeCallbacks(runnableHideToast);
    show3DToast();
    setText(text);
    setTextAlpha(1);
    setTextIcon(id);
    hide3DToast();
  }
  private void show3DToast(){
    leftView.showTextView();
    rightView.showTextView();
  }
  /**
   * Called last by each toast; it only schedules the hide, while hide3DToastNow is the immediate
   * variant used when the text is clicked.
   */
  private void hide3DToast(){
    // Hide the toast text after a delay.
    handler.postDelayed(runnableHideToast, 5500L);
  }

    /**
     * Hides at once without cancelling the posted hide, which then runs later on views that are
     * already hidden.
     */
    private void hide3DToastNow(){
        leftView.hideTextView();
        rightView.hideTextView();
    }
  public boolean isWaiting(){
    return waitingShowing;
  }
  public void setTextIcon(Drawable icon){
    leftView.setTextImage(icon);
    rightView.setTextImage(icon);
  }
    public void setTextIcon(Drawable leftIcon,Drawable rightIcon,Drawable topIcon,Drawable bottomIcon){
        leftView.setTextImage(leftIcon,rightIcon,topIcon,bottomIcon);
        rightView.setTextImage(leftIcon,rightIcon,topIcon,bottomIcon);
    }
  public void setTextIcon(Integer id){
    leftView.setTextImage(id);
    rightView.setTextImage(id);
  }
  /**
   * Resets the reticle to the green image at full opacity, undoing earlier changeReticleImage or
   * setReticleAlpha calls.
   */
  public void showReticle(){
    setReticleImage(R.mipmap.ic_green_reticle);
    setReticleVisibility(View.VISIBLE);
    setReticleAlpha(1);
  }
  /**
   * Only visibility changes; the image and alpha stay as they were.
   */
  public void hideReticle(){
    setReticleVisibility(View.GONE);

  }
  public void changeReticleImage(Integer id){
    setReticleImage(id);
    setReticleVisibility(View.VISIBLE);
    setReticleAlpha(1);
  }
    public void changeReticleImage(Drawable drawable){
        setReticleImage(drawable);
        setReticleVisibility(View.VISIBLE);
        setReticleAlpha(1);
    }
  private void setDepthOffset(float offset) {
    leftView.setOffset(offset);
    rightView.setOffset(-offset);
  }
  private void setReticleImage(Integer id){
          leftView.setReticleImage(id);
          rightView.setReticleImage(id);
  }
    private void setReticleImage(Drawable drawable){
        leftView.setReticleImage(drawable);
        rightView.setReticleImage(drawable);
    }

    /**
     * The next changeReticleImage or showReticle call sets the alpha back to 1.
     */
    public void setReticleAlpha(float a){
      leftView.setReticleAlpha(a);
      rightView.setReticleAlpha(a);
  }
  private void setReticleVisibility(Integer visibility){
    leftView.setReticleVisibility(visibility);
    rightView.setReticleVisibility(visibility);
  }
  private void setText(String text){
    leftView.setText(text);
    rightView.setText(text);
  }
  private void setTextAlpha(float a){
    leftView.setTextViewAlpha(a);
    rightView.setTextViewAlpha(a);
  }

  /**
   * Tints the eye views' image through a color filter and sets the text colour; the reticle image
   * is not tinted.
   */
  private void setColor(int color) {
    leftView.setColor(color);
    rightView.setColor(color);
  }
  private AlphaAnimation fadeAnimation;
  /**
   * A simple View providing a render target for a single eye.
   */
  private class CardboardOverlayEyeView extends FrameLayout {
    private final ImageView imageView;
    private final ImageView reticleImageView;
    private final TextView textView;
    /**
     * Horizontal shift as a fraction of the eye width, positive for the left eye and negative for
     * the right; read only in onLayout.
     */
    private float offset;

    /**
     * Children are added image, reticle, text, so the text draws on top of the reticle and gets
     * touches first where they overlap.
     */
    public CardboardOverlayEyeView(Context context, AttributeSet attrs) {
      super(context, attrs);
      imageView = new ImageView(context, attrs);
      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      imageView.setAdjustViewBounds(true);
      addView(imageView);

      reticleImageView = new ImageView(context, attrs);
      reticleImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      reticleImageView.setAdjustViewBounds(true);
      reticleImageView.setBackgroundColor(Color.TRANSPARENT);
      addView(reticleImageView);


      textView = new TextView(context, attrs);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
      //layout on top of the image in the center.
      textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
      textView.setShadowLayer(3, 0, 0, Color.DKGRAY);
      textView.setPadding(20, 0, 20, 0);
      addView(textView);

        // Clicking the text dismisses the toast on both eyes at once.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide3DToastNow();
            }
        });
    }

    public void setColor(int color) {
      imageView.setColorFilter(color);
      textView.setTextColor(color);
    }

    public void setText(String text) {
      textView.setText(text);
    }
      /**
       * A single icon goes above the text at its intrinsic size; left, right and bottom are
       * cleared.
       */
      public void setTextImage(Drawable icon){
          textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

      }
      public void hideTextView(){
          textView.setVisibility(GONE);
      }
      public void showTextView(){
          textView.setVisibility(VISIBLE);
      }
      /**
       * Left, top and bottom icons are scaled to 60 by 60 pixels; the right icon is used at its
       * intrinsic size.
       */
      public void setTextImage(Drawable left,Drawable right,Drawable top,Drawable bottom){
          left = scaledImage(left, 60);
          top = scaledImage(top,60);
          bottom = scaledImage(bottom,60);
          textView.setCompoundDrawablesWithIntrinsicBounds(left,right,top,bottom);
      }
      /**
       * Returns null for null; any other input must be a BitmapDrawable, or the cast throws
       * ClassCastException. Scaling is filtered and ignores aspect ratio, so a 120 by 60 icon
       * becomes 60 by 60.
       */
      private Drawable scaledImage(Drawable image,Integer size){
          BitmapDrawable resizedimage;
          if(image==null){
              resizedimage=null;
          }else{
              Bitmap iconPixel = ((BitmapDrawable) image).getBitmap();
              resizedimage = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(iconPixel,
                      size, size, true));
          }
          return resizedimage;
      }
      public void setTextImage(Integer id){
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,id,0,0);
    }
      /**
       * Fades the text from opaque to transparent over 4 seconds; the animation's alpha is
       * separate from the view alpha, which onAnimationEnd sets back to 1.
       */
      public void animation(){
      Animation fade = new AlphaAnimation(1.0f, 0.0f);
      fade.setDuration(4000);
          textView.startAnimation(fade);
      fade.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
           textView.setAlpha(1.0f);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
      });
  }
      public void setTextViewAlpha(float a){
        textView.setAlpha(a);
      }
      public void setReticleImage(Integer id){
        reticleImageView.setImageResource(id);
    }
      public void setReticleImage(Drawable image){
          reticleImageView.setImageDrawable(image);
      }
      public void setReticleAlpha(float a){
        reticleImageView.setAlpha(a);
      }
      public void setReticleVisibility(Integer visibility){
        reticleImageView.setVisibility(visibility);
      }
      public void setOffset(float offset) {
      this.offset = offset;
    }

    /**
     * Puts the image and reticle in the same box, 10% of the eye's width and height, at 45% across
     * plus offset times scale and 38% down; eyes wider than 1000 px use scale 3.8. For a 1200 by
     * 1080 eye, the left view gets left = 1200 × (0.45 + 0.01 × 3.8) = 585, top 410, right 705,
     * bottom 518, while the right view's left is 1200 × 0.412 = 494.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      int width = right - left;
      int height = bottom - top;
      float scale;
      if(width>1000){
        scale = 3.8f;
      }else {
          scale = 1;
      }

      float marginFractionHorizontal = 0.45f;
      float iconSizeFractionHorizontal = 0.1f;

      float marginFractionVertical = 0.45F-0.07f;
      float iconSizeFractionVertical = 0.1f;


      float left1 = (int) (width * (marginFractionHorizontal+ offset * scale));
      float top1 = (int) (height * (marginFractionVertical));
      float right1 = (int) (left1 + (width * iconSizeFractionHorizontal));
      float bottom1 = (int) (top1 + (height * iconSizeFractionVertical));
      imageView.layout((int)left1,(int)top1,(int)right1,(int)bottom1);
      reticleImageView.layout((int)left1,(int)top1,(int)right1,(int)bottom1);

      //position the text field 5% from the top of the screen
      float textviewTopMargin = height * 0.05f;
      // The text box starts 10 px in and spans the eye's width, ending 10 px past its right edge;
      // for height 1080 it runs from 54 to 1026 + 54 = 1080.
      float textViewLeftRightMargin = 10;
      float textviewHeightFraction = 0.95f;
      left1 = textViewLeftRightMargin;
      top1 = (int) (textviewTopMargin);
      right1 = (int) (width+left1);
      bottom1 = (int) (height * textviewHeightFraction+textviewTopMargin);

      textView.layout((int)left1,(int)top1,(int)right1,(int)bottom1);
    }
  }
}
