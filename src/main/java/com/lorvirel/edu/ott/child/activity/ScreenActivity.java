/*
 * Shows a full-screen image slideshow. A bundled default image is decoded at once, and cached
 * screen images are loaded on a background task and appended to the adapter. A Runnable on the
 * main Handler reposts itself and advances the ScrollerBox while the auto flag is set. The timer
 * starts only after the background load succeeds. onDestroy clears the flag, cancels the Runnable,
 * recycles every bitmap in the list and nulls the fields, which is why the task's completion
 * callback checks them for null first.
 */
package com.lorvirel.edu.ott.child.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.adapter.CommonAdapter;
import com.lorvirel.edu.ott.child.api.ScrollerBox;
import com.lorvirel.edu.ott.child.util.AsyncImageLoader;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;

import java.util.ArrayList;
import java.util.List;

import tv.huan.sdk.tj.external.TVProbe;

public class ScreenActivity extends BaseActivity {
  private static final String TAG=ScreenActivity.class.getSimpleName();

  private ScrollerBox scrollView;
  private CommonAdapter<Bitmap> adapter;
  private int position = 0;
  /**
   * Gates both auto-advance and the background load; it is cleared in onDestroy so a pending
   * Runnable or task does nothing.
   */
  private boolean auto = true;
  private Handler handler = new Handler();
  private List<Bitmap> list = new ArrayList<Bitmap>();
  private Runnable runnable = null;
  /**
   * Delay between slides, in milliseconds, and also the delay before the first advance.
   */
  private long scrollDurationMillis=5000;
  private AsyncImageLoader asyncImageLoader;
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(TAG, "onCreate...");
    
    GlobalMethod.addActivity(this);
    setContentView(R.layout.activity_screen);
    scrollView = (ScrollerBox) findViewById(R.id.scrollView);
    asyncImageLoader = AsyncImageLoader.getInstance(mContext);

    // Reposts itself after each run, so once posted it keeps ticking until onDestroy removes it;
    // when auto is false it skips the advance but still reposts.
    runnable = new Runnable() {

      @Override
      public void run() {
        if (auto) {
          scrollView.next();
        }
        handler.postDelayed(runnable, scrollDurationMillis);
      }
    };
    
    adapter = new CommonAdapter<Bitmap>(this) {

      // Read once when the adapter is built, so every item view is sized to the whole display.
      int height = ScreenActivity.this.getWindowManager().getDefaultDisplay().getHeight();
      int width = ScreenActivity.this.getWindowManager().getDefaultDisplay().getWidth();

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scroll_gridview_item, null);
        }
        ImageView imgView = (ImageView) convertView.findViewById(R.id.ttt);
        ViewGroup.LayoutParams params=imgView.getLayoutParams();
        params.height=height;
        params.width=width;
        imgView.setLayoutParams(params);
        imgView.setImageBitmap(getItem(position));
        return convertView;
      }

    };
    
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = false;
    // Decodes at half width and half height, so a quarter of the pixels; for example, 1920x1080
    // becomes 960x540.
    options.inSampleSize = 2;
    Bitmap b=BitmapFactory.decodeResource(getResources(),R.drawable.screen_de,options);
    if(b!=null) list.add(b);
    adapter.setData(list);
    adapter.setAutoPaging(false);
    scrollView.setAdapter(adapter);
    scrollView.setup(this);
    
    
    
    new AsyncTask<Void, Void, Boolean>(){
      List<Bitmap> tempList=null;
      @Override
      protected void onPreExecute() {
      }

      @Override
      protected Boolean doInBackground(Void... params) {
        boolean b;
        // The result is true only for a non-empty cached list; null or empty leaves just the
        // default image and no timer.
        if(!auto) b=false;
        else{
           tempList=asyncImageLoader.getCacheScreenImgs();
           b=tempList!=null&&!tempList.isEmpty()?true:false;
        }
        
        return b;

      }

      @Override
      protected void onPostExecute(Boolean result) {
        // These null checks guard against onDestroy having already run by the time the task
        // finishes.
        if(auto&&result&&adapter!=null&&tempList!=null&&runnable!=null&&scrollView!=null&&handler!=null){
          adapter.append(tempList);
          scrollView.setup(ScreenActivity.this);
          // Schedules the timer only when the list field holds more than one bitmap, since a
          // single slide has nothing to scroll to.
          if(handler!=null&&list!=null&&list.size()>1) handler.postDelayed(runnable, scrollDurationMillis);
          tempList.clear();
          tempList=null;
        }
      }

    }.execute();
  }

  @Override
  protected void onResume() {
    Log.i(TAG, "onResume...");
    if (ConstantUtil.HUAN_TVPROBE_OPEN) {
      TVProbe.onResume(this);
    }
    super.onResume();
  }

  @Override
  protected void onPause() {
    Log.i(TAG, "onPause...");
    if (ConstantUtil.HUAN_TVPROBE_OPEN) {
      TVProbe.onPause(this);
    }
    super.onPause();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "onDestroy...");
    auto=false;
    handler.removeCallbacks(runnable);
    handler = null;
    runnable = null;
    // Bitmaps are recycled before the list is dropped, freeing their pixel memory rather than
    // waiting for collection.
    for(Bitmap b:list){
      if(!b.isRecycled()) b.recycle();
    }
    list.clear();
    list = null;
    adapter = null;
    scrollView=null;
    asyncImageLoader=null;
    sendBroadcast(new Intent(ConstantUtil.BROADCAST_RETIMING));
    GlobalMethod.getActivities().remove(this);
  }

}
