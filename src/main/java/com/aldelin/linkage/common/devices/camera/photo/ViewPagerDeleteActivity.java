/*
 * Shows the photos passed in the starting intent in a swipeable pager and, when the caller allows
 * it, lets the user delete local photos one at a time. Each delete shrinks two lists together: the
 * PhotoItem list and a parallel list of each photo's original position. The pager's adapter is
 * then rebuilt from the shorter list. Leaving through back, or by deleting the last photo, goes
 * through finish(), which hands back the removed original positions and the remaining items.
 * Remote photos, whose paths start with "http", come from the shared image loader and cannot be
 * deleted; local ones are decoded once and cached by path.
 */
package com.aldelin.linkage.common.devices.camera.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.aldelin.linkage.R;
import com.aldelin.linkage.common.devices.photoviewlibs.PhotoView;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.view.widget.util.BitmapUtil;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewPagerDeleteActivity extends UmBaseFragmentActivity {

    /**
     * Intent extra keys. FILES carries an ArrayList of PhotoItem in both directions, CURRENT_INDEX
     * gives the page to open on, and CANDELETE says whether the delete menu item is shown.
     */
    public static final String FILES = "files";
    public static final String CURRENT_INDEX = "currentIndex";
    public static final String CANDELETE = "CANDELETE";
    private ViewPager mViewPager;
    /**
     * Current photos in pager order; onCreate replaces this list with the one from the intent, and
     * each delete shrinks it.
     */
    public ArrayList<PhotoItem> files = new ArrayList<PhotoItem>();
    /**
     * Page shown first, taken from CURRENT_INDEX, defaulting to 0.
     */
    public int index;
    //元素个数
    private static int iniSize = 0;
    //删除图片的下标
    private ArrayList<Integer> deleteIndexs = new ArrayList<Integer>();
    //0-->n中剩余的 元素集合
    private ArrayList<Integer> remainIndexs = new ArrayList<Integer>();
    /**
     * Copied from CANDELETE; when false, onPrepareOptionsMenu hides the delete item.
     */
    private boolean canDelete = false;
    /**
     * Decoded local bitmaps keyed by photo path, filled by the adapter so a page built again after
     * swiping back or after a delete is not decoded a second time; deleting a photo does not
     * remove its entry.
     */
    private Map<String,Bitmap> cacheBitmap = new HashMap<String,Bitmap>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_delete);
        setTitle(getString(R.string.photo));
        onBack();
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        // The caller must put a serializable ArrayList of PhotoItem under FILES; without it, files
        // is null and files.size() below throws.
        files = (ArrayList<PhotoItem>) getIntent().getSerializableExtra(FILES);
        index = getIntent().getIntExtra(CURRENT_INDEX, 0);
        canDelete = getIntent().getBooleanExtra(CANDELETE, false);
        //给出0--iniSize的集合
        iniSize = files.size();
        // remainIndexs starts as 0..n-1, one original position per entry of files, and stays
        // index-for-index parallel to files after every delete.
        for (int i = 0; i < iniSize; i++) {
            remainIndexs.add(i);
        }
        ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
        for( PhotoItem p : files ){
            if( p.getPhotoPath().startsWith("http") ){list.add(p);}
        }
        SamplePagerAdapter spAdapter = new SamplePagerAdapter();
        mViewPager.setAdapter(spAdapter);
        mViewPager.setCurrentItem(index);
    }

    /**
     * 剩余多少需要删除多少
     */
    public void remainToDelete() {
        // Rebuilds deleteIndexs as every original position from 0 to iniSize-1 that no longer
        // appears in remainIndexs, in ascending order; for example, iniSize 4 with remainIndexs
        // [0, 3] gives deleteIndexs [1, 2].
        deleteIndexs.clear();
        for (int i = 0; i < iniSize; i++) {
            boolean flag = false;
            if (remainIndexs.size() > 0) {
                for (int j = 0; j < remainIndexs.size(); j++) {
                    if (i == remainIndexs.get(j)) {
                        flag = true;
                    }
                }
                if (!flag) {
                    deleteIndexs.add(i);
                }
            } else {
                // With nothing left in remainIndexs, every original position counts as deleted.
                deleteIndexs.add(i);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown, so the delete item's visibility follows canDelete.
        menu.findItem(R.id.menu_id_delete).setVisible(canDelete);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_id_delete) {
            // The page being viewed is the one to delete, and its index is also its index in files
            // and in remainIndexs.
            int position = mViewPager.getCurrentItem();
            try {
                PhotoItem file = files.get(position);
                // Remote photos stop here with a tip, leaving both lists unchanged.
                if( file.getPhotoPath().startsWith("http") ){
                   //网络图片删除不了
                    ActivityUtils.showTip("无法删除服务器上的已有图片！",false);
                    return true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // delete file locate
            if (files.size() > 1) {
                files.remove(position);
                remainIndexs.remove(position);
            } else {
                files.remove(0);
                remainIndexs.remove(0);
            }
            // A new adapter makes the pager build every page again from the shortened list.
            // SamplePagerAdapter does not override getItemPosition, so notifyDataSetChanged alone
            // would keep the old pages.
            mViewPager.setAdapter(new SamplePagerAdapter());
            if (files.size() > 0) {
                // If the deleted page was the last one, the new last page is shown. Example: with
                // three photos, deleting page 2 leaves a size of 2, so page 1 is shown. Otherwise
                // the photo that moved into the deleted slot is shown.
                if (position == files.size()) {
                    mViewPager.setCurrentItem(position - 1);
                } else {
                    mViewPager.setCurrentItem(position);
                }
            } else {
                // The last photo is gone, so every original position is reported as deleted and
                // the activity closes. finish() then runs goback(), which sets the result again
                // with the same indexes plus the now empty file list.
                Intent intent = new Intent();
                remainToDelete();
                intent.putIntegerArrayListExtra("deleteIndexs", deleteIndexs);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the result before the activity closes, so each call to finish(), including those from
     * back and from deleting the last photo, returns the deletions to the caller.
     */
    @Override
    public void finish() {
        goback();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the overridden finish(), so the result is set before the superclass
        // closes the activity.
        finish();
        super.onBackPressed();
    }

    /**
     * Puts the removed original positions under "deleteIndexs" and the remaining PhotoItem list
     * under FILES, with RESULT_OK even when nothing was deleted.
     */
    private void goback() {
        Intent intent = new Intent();
        remainToDelete();
        intent.putIntegerArrayListExtra("deleteIndexs", deleteIndexs);
        intent.putExtra(FILES, files);
        setResult(RESULT_OK, intent);
    }

    /**
     * Builds one PhotoView per entry of the outer files list, which it reads directly; after files
     * changes, the adapter must be replaced.
     */
    class SamplePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = null;
            PhotoItem photoItem = files.get(position);
            // Remote photo: loaded through the shared image loader, showing a loading placeholder
            // first and an error image on failure.
            if( photoItem.getPhotoPath().startsWith("http") ){
                photoView = new PhotoView(container.getContext());
                photoView.setDefaultImageResId(R.drawable.url_image_loading);
                photoView.setErrorImageResId(R.drawable.dialog_close_press);
                photoView.setImageUrl(photoItem.getPhotoPath(), RequestManager.getImageLoader());
                // Now just add PhotoView to ViewPager and return it
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }else{
                photoView = new PhotoView(container.getContext());
                Bitmap bitmap ;
                // Local photo. On first display the file goes through BitmapUtil.compressBitmap
                // with 500f by 500f, is rotated by the value getCameraPhotoOrientation returns for
                // the path, and is cached under that path. Later displays reuse the cached bitmap.
                if(cacheBitmap.get(files.get(position).getPhotoPath()) == null){
                    Bitmap bitmapInit = BitmapUtil.compressBitmap(files.get(position).getPhotoPath(),500f,500f);
                    int digree = BitmapUtil.getCameraPhotoOrientation(files.get(position).getPhotoPath());
                    bitmap = BitmapUtil.rotateBitmap(bitmapInit,digree);
                    cacheBitmap.put(files.get(position).getPhotoPath(),bitmap);
                    photoView.setLocalImageBitmap(bitmap);
                }else{
                    bitmap = cacheBitmap.get(files.get(position).getPhotoPath());
                    photoView.setLocalImageBitmap(bitmap);
                }
                // Now just add PhotoView to ViewPager and return it
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; its bitmap stays in cacheBitmap.
            container.removeView((View) object);
        }


    }
}
