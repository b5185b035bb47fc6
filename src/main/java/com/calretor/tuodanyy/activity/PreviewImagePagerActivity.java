/*
 * Shows the pictures passed in the "Images" extra in a swipeable pager, starting at the "position"
 * extra, with each page a zoomable PhotoView filled through Glide. Confirming the delete dialog
 * removes the current picture from picList, rebuilds the pager and marks the list modified. The
 * updated list goes back to the caller in the received extras bundle. It is returned at once when
 * the last picture is deleted or when request 100 returns an "ImageUrl", and otherwise on back
 * only if something was deleted. The toolbar arrow and a single tap on a picture both go through
 * onKeyDown as a back press.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.PicInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.photoview.PhotoView;
import com.calretor.tuodanyy.view.photoview.PhotoViewAttacher.OnSingleTapListener;
import com.calretor.tuodanyy.view.viewpagerindicator.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PreviewImagePagerActivity extends BaseActivity {

    private PicPagerAdapter adapter;

    private HackyViewPager viewPager;
    private TextView pageCounter;
    private TextView titleView;
    private ImageView backView;
    private ImageView magicView;
    private ImageView deleteView;

    /**
     * Index of the page on screen, kept in step with the pager by the page listener and clamped at
     * 0 by updateCounter.
     */
    private int currentPosition = 0;
    /**
     * Set after a deletion that leaves pictures behind; decides whether back returns a result.
     */
    private boolean modified = false;

    private ArrayList<PicInfo> picList;
    /**
     * The launching intent's extras, reused as the result bundle, so every key the caller sent is
     * returned along with the rewritten "Images" list.
     */
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image_pager);

        // The right-hand toolbar text serves as the page counter; updateCounter overwrites its
        // delete label or hides the view.
        pageCounter = (TextView) findViewById(R.id.toolbar_tv_right);
        pageCounter.setTextColor(getResources().getColor(R.color.red));
        backView = (ImageView) findViewById(R.id.toolbar_iv_left);
        deleteView = (ImageView) findViewById(R.id.iv_delete);
        magicView = (ImageView) findViewById(R.id.iv_magic);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.edit);
        pageCounter.setText(R.string.delete);

        backView.setVisibility(View.VISIBLE);

        extras = getIntent().getExtras();
        picList = extras.getParcelableArrayList("Images");

        int position = extras.getInt("position", 0);

        pageCounter.setVisibility(View.VISIBLE);

        viewPager = (HackyViewPager) findViewById(R.id.pager);
        adapter = new PicPagerAdapter(picList, this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // Set directly because this setCurrentItem call happens before the page listener is
        // registered.
        currentPosition = position;
        updateCounter();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                currentPosition = pos;
                updateCounter();
            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setTitle(R.string.delete);
        builder.setMessage(getResources().getString(R.string.delete_confirm));
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 删除本地
                        picList.remove(currentPosition);
                        adapter.notifyDataSetChanged();
                        // Steps back one page. Deleting the first picture gives -1, which
                        // updateCounter clamps to 0, and deleting index 3 of 5 leaves 4 pictures
                        // with index 2 shown as 3/4.
                        currentPosition = currentPosition - 1;
                        updateCounter();

                        // An emptied list is returned at once with RESULT_OK and the screen
                        // closes.
                        if (picList.size() == 0) {
                            extras.putParcelableArrayList("Images", picList);
                            Intent intent = new Intent();
                            intent.putExtras(extras);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            modified = true;
                            // A new adapter rebuilds every page; PicPagerAdapter keeps the default
                            // getItemPosition, so notifyDataSetChanged alone would leave pages
                            // already created in place.
                            adapter = new PicPagerAdapter(picList, PreviewImagePagerActivity.this);
                            viewPager.setAdapter(adapter);
                            viewPager.setCurrentItem(currentPosition);
                        }

                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the one-based position over the total, such as 3/5 for index 2 of 5, and hides the
     * counter only when at index 0 with at most one picture.
     */
    private void updateCounter() {
        if (currentPosition <= 0) {
            currentPosition = 0;
            if (picList.size() <= 1) {
                pageCounter.setVisibility(View.GONE);
            } else {
                pageCounter.setVisibility(View.VISIBLE);
                pageCounter.setText("1/" + picList.size());
            }
        } else {
            pageCounter.setText((currentPosition + 1) + "/" + picList.size());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // A confirmed result with data replaces the current picture's path and closes the
                // screen, returning the list even if nothing was deleted.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String url = data.getStringExtra("ImageUrl");

                    picList.get(currentPosition).setPath(url);

                    extras.putParcelableArrayList("Images", picList);
                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats from a held key go to the superclass; the first press finishes the screen and
        // consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Without a deletion no result is set, so the caller gets the default canceled result.
            if (modified) {
                extras.putParcelableArrayList("Images", picList);
                Intent intent = new Intent();
                intent.putExtras(extras);
                setResult(Activity.RESULT_OK, intent);

            }
            finish();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    class PicPagerAdapter extends PagerAdapter implements
            OnSingleTapListener {

        /**
         * This is the activity's picList itself, so removals there change what getCount reports.
         */
        private List<PicInfo> items = null;

        private LayoutInflater inflater;

        public PicPagerAdapter(List<PicInfo> photo, Context context) {
            this.items = photo;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page as its key, so the view is compared with
            // the key directly.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View photoView = inflater.inflate(R.layout.pageritem_gesture_img, container, false);

            final PhotoView imageView = (PhotoView) photoView.findViewById(R.id.image);

            // No Glide request is started once the activity is finishing; the page is still added,
            // without an image.
            if (!isFinishing()) {
                Glide.with(mContext).load(items.get(position).getPath()).asBitmap()
                        .override(CommonUtils.getScreenWidth(mContext), CommonUtils.getScreenHeight(mContext)).dontAnimate().dontTransform()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // 计算超出比例
                                if ((float) CommonUtils.getScreenWidth(PreviewImagePagerActivity.this) / bitmap.getWidth()
                                        * bitmap.getHeight() > CommonUtils
                                        .getScreenHeight(PreviewImagePagerActivity.this)) {
                                    // Applies only when the bitmap, scaled to screen width, would
                                    // be taller than the screen, and the scale is that height over
                                    // the screen height. A 1000x4000 bitmap on a 1080x1920 screen
                                    // gives 4320 > 1920 and scale 1080*4000/(1000*1920) = 2.25, so
                                    // zoom runs from 2.25 to 6.75 with mid 3.9375 and starts at
                                    // 2.25.
                                    float scale = (float) (CommonUtils.getScreenWidth(PreviewImagePagerActivity.this)
                                            * bitmap.getHeight()) / (bitmap.getWidth()
                                            * CommonUtils.getScreenHeight(PreviewImagePagerActivity.this));
                                    imageView.setMaxScale(3 * scale);
                                    imageView.setMidScale(1.75f * scale);
                                    imageView.setMinScale(scale);
                                    imageView.setScale(scale, 0, 0);
                                }
                                // Pictures that fit the screen height at screen width keep the
                                // PhotoView's own scale limits.
                                imageView.setImageBitmap(bitmap);
                            }
                        });
            }

            ((ViewPager) container).addView(photoView, 0);

            // Every page forwards single taps to onViewTap.
            imageView.setOnSingleTapConfirmed(this);
            return photoView;
        }

        @Override
        public void onViewTap() {
            // A tap on the picture closes the viewer like a back press, returning the list if it
            // was modified.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            onKeyDown(KeyEvent.KEYCODE_BACK, event);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

}
